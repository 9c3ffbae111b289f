package com.brivedex.genzip.impl;

import com.google.common.base.Objects;

/**
 * One dependency of a section. Every attribute, build included, is kept as a string, and
 * dependencies form a singly linked list through next, with the head held by SectionInfo.
 */
public class DepInfo {

    private String name;
    private String version;
    private String build;
    private String type;
    private String onUpdate;
    /**
     * Null marks the last entry.
     */
    private DepInfo next;

    /**
     * Only the presence of a successor is printed, not the successor itself.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
            .add("name", getName())
            .add("version", getVersion())
            .add("build", getBuild())
            .add("type", getType())
            .add("onUpdate", getOnUpdate())
            .add("hasNext(calculated)", getNext() != null)
            .toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOnUpdate() {
        return onUpdate;
    }

    public void setOnUpdate(String onUpdate) {
        this.onUpdate = onUpdate;
    }

    public DepInfo getNext() {
        return next;
    }

    public void setNext(DepInfo next) {
        this.next = next;
    }
}

package com.brivedex.genzip.impl;

import com.google.common.base.Objects;

/**
 * One environment entry of a section. Entries form a singly linked list through next, with the
 * head held by SectionInfo.
 */
public class EnvInfo {

    private String name;
    private String value;
    /**
     * Null marks the last entry.
     */
    private EnvInfo next;

    /**
     * Only the presence of a successor is printed, not the successor itself.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
            .add("name", getName())
            .add("value", getValue())
            .add("hasNext(calculated)", getNext() != null)
            .toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public EnvInfo getNext() {
        return next;
    }

    public void setNext(EnvInfo next) {
        this.next = next;
    }
}

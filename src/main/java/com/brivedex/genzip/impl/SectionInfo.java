/*
 * Mutable record for one section, itself a node in a singly linked chain of sections joined
 * through next. Besides its own text attributes it holds a reference to the head of its file chain
 * and its probe chain, and to an EnvInfo and a DepInfo. toString prints the nested objects but
 * only a flag for the next section.
 */
package com.brivedex.genzip.impl;

import com.google.common.base.Objects;

public class SectionInfo {

    private String name;
    private String type;
    private String sectionGroup;
    private String osType;
    private String os;
    /**
     * preInstall, postInstall and preRemove are stored as given, with no checks.
     */
    private String preInstall;
    private String postInstall;
    private String preRemove;
    /**
     * Holds the first FileInfo; further files hang off its next link, so this one field carries
     * the section's whole file chain.
     */
    private FileInfo file;
    /**
     * Same pattern for probes: the first ProbeInfo of the chain.
     */
    private ProbeInfo probe;
    private EnvInfo env;
    private DepInfo dep;
    /**
     * Null marks the last section.
     */
    private SectionInfo next;

    @Override
    public String toString() {
        // file and probe print through their own toString, which shows only a hasNext flag, so a
        // section's text shows the first file and probe of each chain but not the rest.
        return Objects.toStringHelper(this)
            .add("name", getName())
            .add("type", getType())
            .add("sectionGroup", getSectionGroup())
            .add("osType", getOsType())
            .add("os", getOs())
            .add("preInstall", getPreInstall())
            .add("postInstall", getPostInstall())
            .add("preRemove", getPreRemove())
            .add("file", getFile())
            .add("probe", getProbe())
            .add("env", getEnv())
            .add("dep", getDep())
            .add("hasNext(calculated)", getNext() != null)
            .toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSectionGroup() {
        return sectionGroup;
    }

    public void setSectionGroup(String sectionGroup) {
        this.sectionGroup = sectionGroup;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getPreInstall() {
        return preInstall;
    }

    public void setPreInstall(String preInstall) {
        this.preInstall = preInstall;
    }

    public String getPostInstall() {
        return postInstall;
    }

    public void setPostInstall(String postInstall) {
        this.postInstall = postInstall;
    }

    public String getPreRemove() {
        return preRemove;
    }

    public void setPreRemove(String preRemove) {
        this.preRemove = preRemove;
    }

    public FileInfo getFile() {
        return file;
    }

    public void setFile(FileInfo file) {
        this.file = file;
    }

    public ProbeInfo getProbe() {
        return probe;
    }

    public void setProbe(ProbeInfo probe) {
        this.probe = probe;
    }

    public EnvInfo getEnv() {
        return env;
    }

    public void setEnv(EnvInfo env) {
        this.env = env;
    }

    public DepInfo getDep() {
        return dep;
    }

    public void setDep(DepInfo dep) {
        this.dep = dep;
    }

    public SectionInfo getNext() {
        return next;
    }

    public void setNext(SectionInfo next) {
        this.next = next;
    }
}

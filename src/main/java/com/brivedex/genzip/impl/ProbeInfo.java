/*
 * Mutable record for one probe entry and a node in a singly linked chain of probes joined through
 * next. Every attribute is plain text with no validation, including those whose names suggest
 * flags or counts, so any parsing happens where they are read. toString gathers all attributes for
 * logging and reports the successor only as a flag.
 */
package com.brivedex.genzip.impl;

import com.google.common.base.Objects;

/**
 * All fields start null, so a new node has no successor and prints each attribute as null.
 */
public class ProbeInfo {

    private String name;
    private String description;
    private String group;
    /**
     * Kept as text, like preserveState and noShutdown, so null for unset is distinct from any
     * given value and the reader does its own parsing.
     */
    private String active;
    private String preserveState;
    private String type;
    private String timespec;
    private String workdir;
    /**
     * command and arguments are separate strings; nothing here joins or splits them.
     */
    private String command;
    private String arguments;
    private String config;
    private String logfile;
    private String datafile;
    private String security;
    /**
     * Text rather than a number; no range is checked here.
     */
    private String priorityLevel;
    private String tempDirectory;
    private String noShutdown;
    private String startAfter;
    /**
     * Text as well: "5" must be parsed by the reader, and a non-numeric value is stored without
     * complaint.
     */
    private String maxRestarts;
    /**
     * Null marks the last probe, so a walk continues while the current node is not null.
     */
    private ProbeInfo next;

    @Override
    public String toString() {
        // Printing only the hasNext(calculated) flag keeps one probe's text from nesting the rest
        // of the chain; a lone probe named cpu prints as ProbeInfo{name=cpu, description=null,
        // ..., hasNext(calculated)=false}.
        return Objects.toStringHelper(this)
            .add("name", getName())
            .add("description", getDescription())
            .add("group", getGroup())
            .add("active", getActive())
            .add("preserveState", getPreserveState())
            .add("type", getType())
            .add("timespec", getTimespec())
            .add("workdir", getWorkdir())
            .add("command", getCommand())
            .add("arguments", getArguments())
            .add("config", getConfig())
            .add("logfile", getLogfile())
            .add("datafile", getDatafile())
            .add("security", getSecurity())
            .add("priorityLevel", getPriorityLevel())
            .add("tempDirectory", getTempDirectory())
            .add("noShutdown", getNoShutdown())
            .add("startAfter", getStartAfter())
            .add("maxRestarts", getMaxRestarts())
            .add("hasNext(calculated)", getNext() != null)
            .toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getPreserveState() {
        return preserveState;
    }

    public void setPreserveState(String preserveState) {
        this.preserveState = preserveState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimespec() {
        return timespec;
    }

    public void setTimespec(String timespec) {
        this.timespec = timespec;
    }

    public String getWorkdir() {
        return workdir;
    }

    public void setWorkdir(String workdir) {
        this.workdir = workdir;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getLogfile() {
        return logfile;
    }

    public void setLogfile(String logfile) {
        this.logfile = logfile;
    }

    public String getDatafile() {
        return datafile;
    }

    public void setDatafile(String datafile) {
        this.datafile = datafile;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(String priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public String getTempDirectory() {
        return tempDirectory;
    }

    public void setTempDirectory(String tempDirectory) {
        this.tempDirectory = tempDirectory;
    }

    public String getNoShutdown() {
        return noShutdown;
    }

    public void setNoShutdown(String noShutdown) {
        this.noShutdown = noShutdown;
    }

    public String getStartAfter() {
        return startAfter;
    }

    public void setStartAfter(String startAfter) {
        this.startAfter = startAfter;
    }

    public String getMaxRestarts() {
        return maxRestarts;
    }

    public void setMaxRestarts(String maxRestarts) {
        this.maxRestarts = maxRestarts;
    }

    /**
     * Returns null for the last node.
     */
    public ProbeInfo getNext() {
        return next;
    }

    /**
     * Replaces any existing link, so to put B after A call B.setNext(A.getNext()) before
     * A.setNext(B); the reverse order drops the rest of the chain.
     */
    public void setNext(ProbeInfo next) {
        this.next = next;
    }
}

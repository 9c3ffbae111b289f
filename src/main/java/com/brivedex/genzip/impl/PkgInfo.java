/*
 * Holds the package info of a .pkg as plain, unvalidated strings, together with the head of its
 * section chain. JavaGenzip.readPkg fills it, and the sections are then walked from getSection
 * through each SectionInfo's getNext.
 */
package com.brivedex.genzip.impl;

/**
 * The package info of a .pkg and the head of its section chain. All attributes are plain strings
 * with no validation here.
 */
public class PkgInfo {

    /**
     * Any attribute that the package info section lacks stays null, as the tests show for group.
     */
    private String name;
    private String description;
    private String copyright;
    private String group;
    private String author;
    private String date;
    private String version;
    private String build;
    /**
     * Kept as the text read from the .pkg, with no conversion to a boolean, and the same holds for
     * noDrop.
     */
    private String licenseRequired;
    private String noDrop;
    /**
     * Head of the root sections in file order, and the "package info" section itself is the first
     * of them, so a walk over the package's other sections starts one link further on.
     */
    private SectionInfo section;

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

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getLicenseRequired() {
        return licenseRequired;
    }

    public void setLicenseRequired(String licenseRequired) {
        this.licenseRequired = licenseRequired;
    }

    public String getNoDrop() {
        return noDrop;
    }

    public void setNoDrop(String noDrop) {
        this.noDrop = noDrop;
    }

    public SectionInfo getSection() {
        return section;
    }

    public void setSection(SectionInfo section) {
        this.section = section;
    }
}

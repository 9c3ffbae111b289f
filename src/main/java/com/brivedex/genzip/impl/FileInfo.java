/*
 * Mutable record for one file entry, linked to the following entry through next to form a singly
 * linked chain. All attributes are plain strings except the fileCopied flag, and none are
 * validated. toString lists every attribute and reports the successor only as a flag.
 */
package com.brivedex.genzip.impl;

import com.google.common.base.Objects;

public class FileInfo {

    private String name;
    private String type;
    private String access;
    private String dir;
    private String check;
    private String keepBackup;
    private String crc;
    /**
     * Starts false until setFileCopied is called.
     */
    private boolean fileCopied;
    /**
     * Null marks the last entry of the chain.
     */
    private FileInfo next;

    @Override
    public String toString() {
        // Printing only hasNext(calculated) keeps one entry's text from nesting the whole
        // remaining chain; a lone file named a.txt prints as FileInfo{name=a.txt, type=null, ...,
        // fileCopied=false, hasNext(calculated)=false}.
        return Objects.toStringHelper(this)
            .add("name", getName())
            .add("type", getType())
            .add("access", getAccess())
            .add("dir", getDir())
            .add("check", getCheck())
            .add("keepBackup", getKeepBackup())
            .add("crc", getCrc())
            .add("fileCopied", isFileCopied())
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

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getKeepBackup() {
        return keepBackup;
    }

    public void setKeepBackup(String keepBackup) {
        this.keepBackup = keepBackup;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public boolean isFileCopied() {
        return fileCopied;
    }

    public void setFileCopied(boolean fileCopied) {
        this.fileCopied = fileCopied;
    }

    public FileInfo getNext() {
        return next;
    }

    public void setNext(FileInfo next) {
        this.next = next;
    }
}

/*
 * Describes one found file. Its path is registered in the shared static DATA table and kept only
 * as an ID, while size and modification date are stored directly. Group, inResult and source are
 * mutable tags filled in later by the duplicate methods and the search pipeline. Path, folder and
 * file name are all resolved from DATA through that ID, and the extension is derived from the file
 * name.
 */
package com.tordarix.fileutils;

import com.tordarix.fileutils.diverse.FileUtils;

import java.io.Serializable;
import java.util.Date;

public class CLFile implements Serializable {
    private static final long serialVersionUID = 1L;
    public final static short SOURCE_FILE = 0;
    public final static short SOURCE_ITUNES = 1;
    /**
     * Shared by every instance; the public constructor registers each path here, and the path
     * getters resolve through it, so an id only has meaning against this table.
     */
    public static FileNamesData DATA = new FileNamesData();

    private FileNamesData.ID id;
    private long size;
    /**
     * -1 means the file is not yet in a duplicate group; DMSimilarImage counts any value of 0 or
     * more as grouped.
     */
    private int group = -1;
    private Date lastModified;
    private boolean inResult = false;
    private short source = SOURCE_FILE;

    /**
     * Leaves id unset, so nothing is registered in DATA for this instance.
     */
    protected CLFile() {
    }

    public CLFile(String fullPath, long size, Date lastModified) {
        this.id = DATA.set(fullPath);
        this.size = size;
        this.lastModified = lastModified;
    }

    public String getFullPath() {
        return DATA.getFullPath(this.id);
    }

    public long getSize() {
        return size;
    }

    public String getFolder() {
        return DATA.getFolder(this.id);
    }

    public String getFileName() {
        return DATA.getFileName(this.id);
    }

    public String getExt() {
        return FileUtils.getExt(this.getFileName());
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public boolean isInResult() {
        return inResult;
    }

    public void setInResult(boolean inResult) {
        this.inResult = inResult;
    }

    public short getSource() {
        return source;
    }

    public void setSource(short source) {
        this.source = source;
    }

}

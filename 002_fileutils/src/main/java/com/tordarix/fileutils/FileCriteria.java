/*
 * Holds a search's inputs and answers its filter questions per folder and per file. Excluded
 * folders are stored as absolute paths and masks as case-insensitive regexes. The sizes form an
 * inclusive range that by default lets every file through.
 */
package com.tordarix.fileutils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * What a search looks at: the folders to search, the folders to leave out, the file name masks
 * and the size bounds, and the iTunes files taken before the walk.
 */
public class FileCriteria {
    private List<String> paths = new ArrayList<>();
    private List<String> pathsMinus = new ArrayList<>();
    private List<Pattern> masks = new ArrayList<>();
    private List<String> iTunesFiles = new ArrayList<>();
    private long minSize = 0;
    private long maxSize = Long.MAX_VALUE;

    public void addPath(String path) {
        this.paths.add(path);
    }

    public List<String> getPaths() {
        return this.paths;
    }

    public void addPathMinus(String path) {
        // Stored absolute so that the prefix check below compares like with like; the folder given
        // to that check has to be absolute too.
        this.pathsMinus.add(new File(path).getAbsolutePath());
    }

    /**
     * A wildcard mask such as "*.jpg": "*" stands for any text and "?" for one character.
     */
    public void addMask(String mask) {
        // Quoting makes the whole mask literal, then each wildcard closes the quote, inserts its
        // regex and reopens it: "*.jpg" becomes \Q\E.*\Q.jpg\E.
        String regex = Pattern.quote(mask).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        this.masks.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE));
    }

    public void setMinSize(long minSize) {
        this.minSize = minSize;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public List<String> getITunesFiles() {
        return this.iTunesFiles;
    }

    /**
     * False for an excluded folder and everything under it.
     */
    public boolean isPathsMinusCheck(String folder) {
        for (String minus : this.pathsMinus) {
            // The appended separator stops "/a/bc" from matching an exclusion of "/a/b".
            if (folder.equals(minus) || folder.startsWith(minus + File.separator)) return false;
        }
        return true;
    }

    public boolean isMasksCheck(String fileName) {
        // With no masks, every name passes.
        if (this.masks.isEmpty()) return true;
        for (Pattern mask : this.masks) {
            // matches() requires the whole name to fit, so "*.jpg" rejects "a.jpg.bak".
            if (mask.matcher(fileName).matches()) return true;
        }
        return false;
    }

    public boolean isSizeCheck(long length) {
        return length >= this.minSize && length <= this.maxSize;
    }
}

/*
 * Splits each path into a folder prefix and a file name, and keeps one String per folder in the
 * map so that all files of a folder share it. The ID pair rebuilds the full path, the folder or
 * the name on demand.
 */
package com.tordarix.fileutils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the paths of all files: each folder path is stored once and shared by all files of it.
 */
public class FileNamesData {
    private Map<String, String> folders = new HashMap<>();

    public static class ID implements Serializable {
        private static final long serialVersionUID = 1L;
        private String folder;
        private String fileName;
    }

    public synchronized ID set(String fullPath) {
        int index = fullPath.lastIndexOf(File.separatorChar);
        // The folder keeps its trailing separator, so the full path is a plain concatenation; a
        // path without a separator gives index -1, an empty folder and the whole path as the name.
        String folder = fullPath.substring(0, index + 1);
        String shared = this.folders.get(folder);
        if (shared == null) {
            shared = folder;
            this.folders.put(folder, shared);
        }
        ID id = new ID();
        id.folder = shared;
        id.fileName = fullPath.substring(index + 1);
        return id;
    }

    public String getFullPath(ID id) {
        return id.folder + id.fileName;
    }

    public String getFolder(ID id) {
        return id.folder.isEmpty() ? "" : id.folder.substring(0, id.folder.length() - 1);
    }

    public String getFileName(ID id) {
        return id.fileName;
    }
}

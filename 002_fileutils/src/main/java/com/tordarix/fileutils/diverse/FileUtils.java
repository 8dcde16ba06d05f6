/*
 * Path-string helpers: getExt takes the text after the last dot, so "a.tar.gz" gives "gz".
 */
package com.tordarix.fileutils.diverse;

public class FileUtils {

    /**
     * The part after the last dot, "" where there is none.
     */
    public static String getExt(String fileName) {
        int index = fileName.lastIndexOf('.');
        return index < 0 ? "" : fileName.substring(index + 1);
    }
}

/*
 * Static helpers for splitting folder paths and formatting sizes.
 */
package com.tordarix.fileutils.diverse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	/**
	 * The folder's path split into its segments from the root, empty segments dropped: "C:\a" gives
	 * "C:", "a" and "/home/u" gives "home", "u".
	 */
	public static List<String> getFolderList(String folder) {
		List<String> result = new ArrayList<String>();
		// Splits on either a backslash or a slash; a leading separator gives an empty first
		// segment, which is dropped.
		for (String segment : folder.split("[\\\\/]")) {
			if (!segment.isEmpty()) {
				result.add(segment);
			}
		}
		return result;
	}

	/**
	 * A short size in steps of 1024, such as "512 B", "1.5 KB" or "2 MB".
	 */
	public static String readableFileSize(long size) {
		int unit = 0;
		double value = size;
		// The loop stops at EB, so the index stays inside UNITS; 1536 divides once to 1.5, which
		// prints as "1.5 KB".
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.#").format(value) + " " + UNITS[unit];
	}
}

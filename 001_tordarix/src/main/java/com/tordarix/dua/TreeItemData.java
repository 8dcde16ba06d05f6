/*
 * addToList grows the own and the total figures together, and the setters can overwrite the totals
 * without touching the own size.
 */
package com.tordarix.dua;

import com.tordarix.fileutils.CLFile;

import java.util.List;

/**
 * The sizes of one folder of the tree: its own files alone, and the totals with all subfolders.
 */
public class TreeItemData {
	private long size = 0;
	private long totalSize = 0;
	private int totalCount = 0;

	public TreeItemData(String folder) {
	}

	/**
	 * Files of 100 and 50 bytes add 150 to both size and totalSize and 2 to totalCount; there is
	 * no separate own count.
	 */
	public void addToList(List<CLFile> files) {
		for (CLFile f : files) {
			size += f.getSize();
			totalSize += f.getSize();
		}
		totalCount += files.size();
	}

	public long getSize() {
		return size;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}

/*
 * Holds one found file: its absolute path, size and modification date, plus fields filled in
 * later, which are an MD5 hex digest, a duplicate group number (-1 means none) and whether the
 * file is already shown in the results.
 */
package com.tordarix.fileutils;

import java.io.File;
import java.util.Date;

public class CLFile {

	private String fullPath;
	private long size;
	private String md5 = null;
	private int group = -1;
	private Date lastModified;
	private boolean inResult = false;
	
	public CLFile(String fullPath, long size, Date lastModified) {
		super();
		this.fullPath = fullPath;
		this.size = size;
		this.lastModified = lastModified;
	}

	public String getPath() {
		return fullPath;
	}

	public long getSize() {
		return size;
	}
	
	public String getMd5() {
		return md5;
	}
	
	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Takes the text before the last separator, so "/home/u/a.txt" gives "/home/u", and
	 * getFileName below gives "a.txt".
	 */
	public String getFolder() {
		return fullPath.substring(0, fullPath.lastIndexOf(File.separator));
	}
	
	public String getFileName() {
		return fullPath.substring(fullPath.lastIndexOf(File.separator) + 1);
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
	
}

/*
 * Collects the root folders for a search; getPaths hands out the live list, not a copy.
 */
package com.tordarix.fileutils;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders a search walks.
 */
public class FileCriteria {
	private List<String> paths = new ArrayList<String>();

	public void addPath(String path) {
		paths.add(path);
	}

	public List<String> getPaths() {
		return paths;
	}
}

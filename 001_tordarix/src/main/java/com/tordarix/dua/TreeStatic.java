/*
 * One static, unsynchronized map serves the whole program; clear empties it when a new tree is
 * built.
 */
package com.tordarix.dua;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.TreeItem;

/**
 * The tree item of each folder shown, keyed by its path ending with the separator.
 */
public class TreeStatic {
	public static Map<String, TreeItem> mapTree = new HashMap<String, TreeItem>();

	public static void clear() {
		mapTree.clear();
	}
}

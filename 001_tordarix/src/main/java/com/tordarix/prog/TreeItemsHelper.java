/*
 * Flattens a tree into a list in depth-first pre-order: each item comes before its children, and
 * siblings keep their order; e.g. A(B,C),D gives A,B,C,D.
 */
package com.tordarix.prog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeItemsHelper {

	public static List<TreeItem> getAllItems(Tree tree) {
		return getAllItems(tree.getItems());
	}

	private static List<TreeItem> getAllItems(TreeItem[] treeItems) {
		List<TreeItem> result = new ArrayList<>();
		for (TreeItem ti : treeItems) {
			result.add(ti);
			result.addAll(getAllItems(ti.getItems()));
		}
		return result;
	}

}

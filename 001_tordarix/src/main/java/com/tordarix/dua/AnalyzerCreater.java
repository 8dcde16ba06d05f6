/*
 * Builds the analyzer tab, with a folder field, a browse button and a start/stop button above a
 * four-column folder tree. Start launches a FileSearchThread over the chosen folder, and the
 * status bar's visibility serves as the running flag, so the same button stops a search while the
 * bar is shown. Batches of found files reach addFiles, which groups them by folder, creates any
 * missing nodes along each folder path and adds their size and count to every ancestor. Tree nodes
 * are also indexed in TreeStatic.mapTree by folder path ending in a separator, so a new start
 * resets the tree and that map together.
 */
package com.tordarix.dua;

import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.FileCriteria;
import com.tordarix.fileutils.FileSearchThread;
import com.tordarix.fileutils.Function;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.fileutils.diverse.StringUtils;
import com.tordarix.fileutils.diverse.TimeLog;
import com.tordarix.prog.ProgressLog;
import com.tordarix.swt.MFDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class AnalyzerCreater {
	/**
	 * The widgets and the running search are static, so the class holds a single analyzer view,
	 * and the listeners and other classes in the package reach them directly.
	 */
	static Text folderText;
	public static FileSearchThread fileSearchThread;
	static Button startButton;
	static Tree tree;
	
	/**
	 * Stacks the toolbar, which fills the width at its natural height, over the result tree, which
	 * takes all the remaining space.
	 */
	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);
		
		Composite compToolbar = createToolbar(comp);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		compToolbar.setLayoutData(gd);
		
		Composite compTableResult = createTableResult(comp);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		compTableResult.setLayoutData(gd);
		
		return comp;
	}

	private static Composite createToolbar(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);

		RowLayout rl = new RowLayout();
		rl.marginBottom = 0;
		comp.setLayout(rl);

		folderText = new Text(comp, SWT.SINGLE | SWT.BORDER);
		// The field is 150 pixels wide, and -1 keeps its default height.
		folderText.setLayoutData(new RowData(150, -1));

		Button addButton = new Button(comp, SWT.PUSH);
		addButton.setText("Browse...");

		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dd = new DirectoryDialog(folderText.getShell());
				dd.setMessage("Select a folder");
				String dir = dd.open();
				// open returns null when the dialog is cancelled, so the field keeps its previous
				// text.
				if (dir != null) {
					folderText.setText(dir);
				}
			}
		});

		startButton = new Button(comp, SWT.PUSH);
		startButton.setText("Start analyze");
		startButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// A visible status bar means a search is in progress, so this click stops it; in
				// this class the bar is shown only by the start branch, which also assigns
				// fileSearchThread.
				if (ProgressLog.statusBar.isVisible()) {
					fileSearchThread.stop();
					ProgressLog.statusBar.setVisible(false);
					startButton.setText("Start analyze");
					System.out.println("Stop button");
				} else {
					System.out.println("Start button");
					if (StringUtils.isEmpty(folderText.getText())) {
						MFDialog.inform(folderText.getShell(), "You need to browse a folder");
					} else {
						ProgressLog.statusBar.setVisible(true);
						startButton.setText("Stop");
						// The tree and TreeStatic's node map are reset together, so no path lookup
						// can return an item from the previous run.
						tree.removeAll();
						TreeStatic.clear();
						// Here this is the listener instance, and both callbacks receive it.
						Function goodFinish = new SearchDoneFunction(this);
						AListFileAction addToResult = new AddToResultAction(this); 
						fileSearchThread = new FileSearchThread(addToResult, goodFinish);
						FileCriteria fileCriteria = new FileCriteria();
						fileCriteria.addPath(folderText.getText());
						fileSearchThread.start(fileCriteria);
					}
				}
			}
		});
		return comp;
	}
	
	private static Composite createTableResult(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);

		// Its four columns are filled by addFiles and setNodeText: the folder name, the total size
		// including subfolders, the size of the folder itself and the file count.
		tree = new Tree(comp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tree.setLayoutData(gd);
		tree.setHeaderVisible(true);
		
		TreeColumn column = new TreeColumn(tree, SWT.NULL);
		column.setWidth(300);
		column.setText("Folder");

		column = new TreeColumn(tree, SWT.NULL);
		column.setWidth(100);
		column.setText("Size");
		column = new TreeColumn(tree, SWT.NULL);
		column.setWidth(150);
		column.setText("Size (only this folder)");
		column = new TreeColumn(tree, SWT.NULL);
		column.setWidth(80);
		column.setText("File count");
		
		tree.addListener(SWT.Selection, new Listener() { 
			public void handleEvent(Event event) {
			}
		});

		return comp;
	}

	/**
	 * Merges one batch of files into the tree, and because it changes widgets it must run on the
	 * SWT display thread. Each file is flagged inResult, so FileSearchThread.suspendFiles leaves
	 * it out of later batches.
	 */
	static void addFiles(List<CLFile> sourceList) {
		// Redraw stays off for the whole batch and is restored in finally even if an exception is
		// thrown.
		tree.setRedraw(false);
		try {
			TimeLog timeLog = new TimeLog();
			timeLog.start("all");
			timeLog.start("map1");
			// Grouping the batch by parent folder means each folder path is walked once per batch,
			// however many files it holds.
			Map<String, List<CLFile>> map = new HashMap<String, List<CLFile>>();
			for (CLFile f : sourceList) {
				f.setInResult(true);
				List<CLFile> list = map.get(f.getFolder());
				if (list == null) {
					list = new ArrayList<CLFile>();
					map.put(f.getFolder(), list);
				}
				list.add(f);
			}
			timeLog.stop("map1");
			
			timeLog.start("putToTree");
			for (Map.Entry<String, List<CLFile>> entry : map.entrySet()) {
				
				timeLog.start("getFolderlist");
				List<String> folderList = FileUtils.getFolderList(entry.getKey());
				timeLog.stop("getFolderlist");
				
				TreeItem treeItem = null;
				StringBuilder sb = new StringBuilder();
				// The segments are joined with separators into cumulative prefixes, so segments a
				// and b give the keys a/ and then a/b/. The first missing prefix becomes a root
				// item, and each later one nests under the item before it.
				for (String folder : folderList) {
					sb.append(folder).append(File.separatorChar);
					String fullFolder = sb.toString();

					if (TreeStatic.mapTree.get(fullFolder) == null) {
						timeLog.start("new TreeItem");
						if (treeItem == null) {
							treeItem = new TreeItem(tree, 0);
						} else {
							treeItem = new TreeItem(treeItem, 0);
						}
						timeLog.stop("new TreeItem");
						treeItem.setText(0, folder);
						treeItem.setData(new TreeItemData(fullFolder));
						
						TreeStatic.mapTree.put(fullFolder, treeItem);
					} else {
						treeItem = TreeStatic.mapTree.get(fullFolder);
					}
				}
				// After the loop treeItem is the node for the whole folder, and the batch's files
				// are appended to its own data.
				TreeItemData data = treeItem.getData() == null ? 
						new TreeItemData(entry.getKey()) : (TreeItemData)treeItem.getData();
				data.addToList(entry.getValue());
				treeItem.setData(data);
				

				//update parent
				timeLog.start("parentRecalc");
				// The batch's bytes are summed once and pushed up through every ancestor. For
				// example, three files of 10, 20 and 30 bytes in a/b/ add 60 bytes and a count of
				// 3 to a/.
				long addSize = 0;
				for (CLFile f : entry.getValue()) {
					addSize += f.getSize();
				}
				TreeItem parentItem = treeItem.getParentItem();
				while (parentItem != null) {
					TreeItemData parentData = (TreeItemData)parentItem.getData();
					parentData.setTotalSize(parentData.getTotalSize() + addSize);
					parentData.setTotalCount(parentData.getTotalCount() + entry.getValue().size());
					
					setNodeText(parentItem);
					
					parentItem = parentItem.getParentItem();
				}
				timeLog.stop("parentRecalc");
				
				setNodeText(treeItem);
			}
			timeLog.stop("putToTree");
			
			timeLog.stop("all");
		} finally {
			tree.setRedraw(true);
		}
	}
	
	/**
	 * Refreshes the three numeric columns from the item's TreeItemData, formatting both sizes as
	 * readable text.
	 */
	private static void setNodeText(TreeItem treeItem) {
		TreeItemData data = (TreeItemData)treeItem.getData();
		treeItem.setText(1, FileUtils.readableFileSize(data.getTotalSize()));
		treeItem.setText(2, FileUtils.readableFileSize(data.getSize()));
		treeItem.setText(3, "" + data.getTotalCount());
	}
}

/*
 * Runs on the search thread, and syncExec blocks that thread until addFiles has finished, so
 * batches reach the tree one at a time and in the order they were found.
 */
package com.tordarix.dua;

import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Hands each batch of found files to the tree on the UI thread and waits for it, so the next poll
 * sees them marked inResult. Once the window is gone it does nothing.
 */
class AddToResultAction extends AListFileAction {
	private final Display display;

	AddToResultAction(SelectionAdapter o) {
		// Display.getCurrent() only gives a display on a thread that runs one, so this action has
		// to be created on the UI thread.
		this.display = Display.getCurrent();
	}

	@Override
	public void action(final List<CLFile> list) {
		if (display.isDisposed()) {
			return;
		}
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				if (!AnalyzerCreater.tree.isDisposed()) {
					AnalyzerCreater.addFiles(list);
				}
			}
		});
	}

}

/*
 * Runs on the search thread, while the reset itself happens later on the UI thread; it is skipped
 * when the display is already gone.
 */
package com.tordarix.dua;

import com.tordarix.fileutils.Function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Called by the search thread when the search ends; puts the toolbar back in the idle state on the
 * UI thread.
 */
class SearchDoneFunction implements Function {
	private final Display display;

	SearchDoneFunction(SelectionAdapter o) {
		// The display is captured here, so this object has to be created on the UI thread.
		this.display = Display.getCurrent();
	}

	@Override
	public void execute() {
		if (!display.isDisposed()) {
			// asyncExec returns at once, so the search thread never waits for the UI.
			display.asyncExec(new ResetSearchControls(this));
		}
	}

}

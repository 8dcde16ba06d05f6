/*
 * Returns the analyzer toolbar to idle by hiding the status bar and relabelling the button to
 * start.
 */
package com.tordarix.dua;

import com.tordarix.prog.ProgressLog;

class ResetSearchControls implements Runnable {
	private final SearchDoneFunction owner;
	ResetSearchControls(SearchDoneFunction o) {
		this.owner = o;
	}
	
	@Override
	public void run() {
		// The update is skipped once the button is disposed, for example after the window has been
		// closed.
		if (!AnalyzerCreater.startButton.isDisposed()) {
			ProgressLog.statusBar.setVisible(false);
			AnalyzerCreater.startButton.setText("Start analyze");
		}
	}

}

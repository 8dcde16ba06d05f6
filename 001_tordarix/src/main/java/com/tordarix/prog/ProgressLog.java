/*
 * Builds a hidden status bar holding a progress bar and a label, keeps all three in static fields,
 * and starts two update paths. Text sent to EventLog.OUT is posted to the UI thread and shown in
 * the label, while a background thread keeps cycling the bar. createProgressBar must run on the UI
 * thread before either path is used, since both read the static widgets.
 */
package com.tordarix.prog;

import com.tordarix.fileutils.EventLog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class ProgressLog {

	public static ProgressBar progressBar;
	public static Label statusLabel;
	public static Composite statusBar;  

	public static Composite createProgressBar(Composite parent) {
		statusBar = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		statusBar.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.END, true, false);
		gd.horizontalSpan = 0;
		gd.verticalSpan = 0;
		statusBar.setLayoutData(gd);

		progressBar = new ProgressBar(statusBar, SWT.NULL | SWT.SMOOTH);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalSpan = 0;
		gd.verticalSpan = 0;
		progressBar.setLayoutData(gd);
		progressBar.setMaximum(100);

		statusLabel = new Label(statusBar, SWT.NONE);
		statusLabel.setText("Some status message message");
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 0;
		gd.verticalSpan = 0;
		gd.horizontalIndent = 10;
		statusLabel.setLayoutData(gd);

		// The bar starts hidden, and nothing in this class shows it again; a caller must call
		// setVisible(true).
		statusBar.setVisible(false);
		
		startProgress();
		
		return statusBar;
	}

	private static void startProgress() {
		// throttles status updates to at most one every 100 ms
		EventLog.OUT = new EventLog() {
			private long lastTime = 0;
			
			@Override
			public void log(final String event) {
				final long t = System.currentTimeMillis();
				// An event arriving within 100 ms of the last shown one is dropped, not queued, so
				// the label can lag behind the latest event.
				if (t - lastTime > 100) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The posted runnable may run after the window has closed, so it
							// checks disposal before touching the label.
							if (statusLabel.isDisposed()) return;
							statusLabel.setText(event);
						}
					});
					// The time is updated only when an event is shown, so dropped events never
					// push the window forward.
					lastTime = t;
				}
			}
		};
		// Cycles the bar 0 to 99 every ~1 s until the window is closed; it ignores interrupts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int n = 0;
				while (!progressBar.isDisposed()) {
					final int selection = n;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (progressBar.isDisposed()) return;
							progressBar.setSelection(selection);
						}
					});
					n = (n + 1) % 100;
					try { Thread.sleep(10); } catch (InterruptedException e) { }
				}
			}
		}).start();

	}

}

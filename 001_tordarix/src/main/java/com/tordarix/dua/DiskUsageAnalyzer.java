/*
 * Starts the desktop application by creating the SWT display and a 900 by 700 shell with an icon.
 * It fills the shell with an Analyzer tab, an About tab and a progress bar, then runs the event
 * loop until the shell is closed. Once the display is disposed it stops any running search, so its
 * worker threads do not keep scanning.
 */
package com.tordarix.dua;

import com.tordarix.dua.img.IImgDUA;
import com.tordarix.prog.AboutCreater;
import com.tordarix.prog.ProgressLog;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DiskUsageAnalyzer {
	public static Shell shell;
	public static TabItem tabSearch, tabAbout;
	
	public static void main(String[] args) {
		Display display = new Display();
		shell = new Shell(display);
		shell.setSize(900, 700);
		try (InputStream icon = IImgDUA.class.getResourceAsStream("dua.ico")) {
			shell.setImage(new Image(display, icon));
		} catch (IOException e) {
			// only closing the stream throws this, after the image is read
		}
		create(shell);
		shell.open();
		// readAndDispatch returns false when the event queue is empty, and the thread then sleeps
		// until the next event arrives.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		
		// fileSearchThread stays null if Start was never clicked.
		if (AnalyzerCreater.fileSearchThread != null) {
			AnalyzerCreater.fileSearchThread.stop();
		}
		
	}

	private static void create(Shell shell) {
		shell.setText(DUAConst.progInfo.getFullName());
		GridLayout gl = new GridLayout(1, false);
		shell.setLayout(gl);
		
		TabFolder mainFolder = new TabFolder(shell, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainFolder.setLayoutData(gd);
		tabSearch = new TabItem(mainFolder, SWT.NONE);
		tabSearch.setText("Analyzer");
		tabSearch.setControl(AnalyzerCreater.create(mainFolder));
		
		tabAbout = new TabItem(mainFolder, SWT.NONE);
		tabAbout.setText("About");
		tabAbout.setControl(AboutCreater.create(mainFolder, DUAConst.progInfo));
		
		// The single-column grid places the bar below the tabs, where it fills the width but keeps
		// its own height.
		Composite bar = ProgressLog.createProgressBar(shell);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		bar.setLayoutData(gd);
	}

}

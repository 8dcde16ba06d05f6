/*
 * Drives the real program end to end: a background thread runs main, and the tests wait for its
 * shell. They then touch widgets only through syncCall on that display and assert on the test
 * thread. All files go under one class-wide temporary folder, so each test picks its own folder
 * names. Because every test shares one window, each has to leave it idle, and the class teardown
 * closes that window in the middle of an analyze.
 */
package com.tordarix.dua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordarix.fileutils.CLFile;
import com.tordarix.prog.ProgressLog;
import com.tordarix.prog.TreeItemsHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program's own main and works its window from the test thread; widgets are touched on
 * the UI thread, and asserted on here.
 */
public class DiskUsageAnalyzerTest {
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();
	private static Thread mainThread;
	private static Display display;

	@BeforeClass
	public static void startProgram() throws Exception {
		// main keeps running until its window closes, so it runs on its own thread and the test
		// thread stays free.
		mainThread = new Thread(() -> DiskUsageAnalyzer.main(new String[0]));
		mainThread.start();
		waitFor(30000, () -> DiskUsageAnalyzer.shell != null);
		display = DiskUsageAnalyzer.shell.getDisplay();
	}

	/**
	 * Closing the window in the middle of an analyze ends main, and with it every thread of the
	 * program.
	 */
	@AfterClass
	public static void closingTheWindowEndsTheProgram() throws Exception {
		manyFolders("close");
		assertTrue(ui(() -> startAnalyze("close", 10)));
		Thread.sleep(300);
		ui(() -> {
			DiskUsageAnalyzer.shell.close();
			return null;
		});
		// Waits up to 20 s for main to return after the close.
		mainThread.join(20000);
		assertFalse(mainThread.isAlive());
		waitFor(2000, () -> !programRunning("com.tordarix."));
	}

	private static <T> T ui(Callable<T> callable) throws Exception {
		// syncCall runs the callable on the UI thread and passes its result or its exception back
		// to the caller.
		return display.syncCall(callable::call);
	}

	private static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked first, so one that is already true returns at once; otherwise
		// it is polled every 50 ms and fails with "timed out" after millis.
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/**
	 * True while some thread runs code of the given package, other than this test's.
	 */
	private static boolean programRunning(String packagePrefix) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement element : stack) {
				String name = element.getClassName();
				// The test class is excluded because its frames, its lambdas included, are on the
				// calling thread's own stack.
				if (name.startsWith(packagePrefix) && !name.startsWith(DiskUsageAnalyzerTest.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A tree whose walk takes a moment, so the search is still working when the test goes on.
	 */
	private static void manyFolders(String folder) throws Exception {
		for (int i = 0; i < 300; i++) {
			writeFile(folder + File.separator + i, 1);
		}
	}

	/**
	 * Writes the file "f" of the given size in the folder, under the temporary root.
	 */
	private static void writeFile(String folder, int size) throws Exception {
		// mkdirs creates the whole parent chain, so nested names such as "root/a/b" work, and
		// Files.write overwrites an existing file.
		File f = new File(temp.getRoot(), folder + File.separator + "f");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
	}

	/**
	 * On the UI thread: makes the folder with one file, types it and presses Start analyze; true
	 * when the window then shows a running analyze.
	 */
	private static boolean startAnalyze(String folder, int size) throws Exception {
		writeFile(folder, size);
		AnalyzerCreater.folderText.setText(new File(temp.getRoot(), folder).getPath());
		// Fires the same Selection listeners that a click would, and the check below runs right
		// after it, still on the UI thread.
		AnalyzerCreater.startButton.notifyListeners(SWT.Selection, new Event());
		return ProgressLog.statusBar.isVisible() && "Stop".equals(AnalyzerCreater.startButton.getText());
	}

	private static void waitForIdle() throws Exception {
		waitFor(30000, () -> ui(() -> !ProgressLog.statusBar.isVisible()));
		assertEquals("Start analyze", ui(AnalyzerCreater.startButton::getText));
	}

	private static List<String> row(String name) throws Exception {
		return ui(() -> {
			for (TreeItem item : TreeItemsHelper.getAllItems(AnalyzerCreater.tree)) {
				if (item.getText(0).equals(name)) {
					// Columns 1 to 3 hold the total size, the folder's own size and the file
					// count.
					return List.of(item.getText(1), item.getText(2), item.getText(3));
				}
			}
			return null;
		});
	}

	@Test
	public void startShowsTitleIconTabsAndAbout() throws Exception {
		assertEquals("Disk Usage Analyzer Free 1.0", ui(DiskUsageAnalyzer.shell::getText));
		assertNotNull(ui(DiskUsageAnalyzer.shell::getImage));
		assertEquals("Analyzer", ui(DiskUsageAnalyzer.tabSearch::getText));
		assertEquals("About", ui(DiskUsageAnalyzer.tabAbout::getText));
		assertFalse(ui(ProgressLog.statusBar::isVisible));
		assertEquals("Start analyze", ui(AnalyzerCreater.startButton::getText));

		List<String> about = ui(() -> {
			Composite group = (Composite) ((Composite) DiskUsageAnalyzer.tabAbout.getControl()).getChildren()[0];
			return List.of(((Label) group.getChildren()[0]).getText(), ((Label) group.getChildren()[1]).getText());
		});
		assertEquals(List.of("Disk Usage Analyzer Free 1.0", "http://progsite.example?from=dua"), about);
	}

	@Test
	public void analyzeFillsTheTreeWithSizesAndCounts() throws Exception {
		writeFile("root/a", 2048);
		writeFile("root/a/b", 512);
		writeFile("root/c", 100);
		assertTrue(ui(() -> startAnalyze("root", 1024)));
		waitForIdle();
		// root totals 1024+2048+512+100 = 3684 bytes, which is about 3.6 KB, over 4 files; its own
		// file is the 1 KB one that startAnalyze wrote.
		assertEquals(List.of("3.6 KB", "1 KB", "4"), row("root"));
		// a holds its own 2048 bytes plus b's 512, so 2560 bytes = 2.5 KB over 2 files.
		assertEquals(List.of("2.5 KB", "2 KB", "2"), row("a"));
		assertEquals(List.of("512 B", "512 B", "1"), row("b"));
		assertEquals(List.of("100 B", "100 B", "1"), row("c"));
		// The temporary root holds no file directly, yet it shows root's totals, so ancestors
		// above the searched folder appear in the tree too.
		assertEquals(List.of("3.6 KB", "0 B", "4"), row(temp.getRoot().getName()));

		// every item comes after its parent
		assertTrue(ui(() -> {
			List<TreeItem> items = TreeItemsHelper.getAllItems(AnalyzerCreater.tree);
			for (int i = 0; i < items.size(); i++) {
				TreeItem parent = items.get(i).getParentItem();
				// Only the first item may lack a parent, and every other item's parent must appear
				// earlier in the list.
				if (parent == null ? i != 0 : !items.subList(0, i).contains(parent)) {
					return false;
				}
			}
			return items.size() > 5;
		}));

		// a second analyze replaces the first result
		assertTrue(ui(() -> startAnalyze("root/a", 2048)));
		waitForIdle();
		// root now appears only as an ancestor, with a's 2.5 KB and 0 B of its own, and c is gone,
		// so the first result was cleared.
		assertEquals(List.of("2.5 KB", "0 B", "2"), row("root"));
		assertNull(row("c"));
	}

	@Test
	public void stopEndsTheSearch() throws Exception {
		manyFolders("stop");
		assertTrue(ui(() -> startAnalyze("stop", 10)));
		// 300 ms later, the walk of 300 folders is still expected to be running.
		Thread.sleep(300);
		assertTrue(ui(ProgressLog.statusBar::isVisible));
		ui(() -> {
			AnalyzerCreater.startButton.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		// This is checked right after the press returns, with no waiting, so stopping has to hide
		// the status bar at once.
		assertFalse(ui(ProgressLog.statusBar::isVisible));
		assertEquals("Start analyze", ui(AnalyzerCreater.startButton::getText));
		// The search threads run fileutils code, and they have 2 s to leave it.
		waitFor(2000, () -> !programRunning("com.tordarix.fileutils."));
	}

	/**
	 * Totals reach every ancestor, and a folder met again in a later batch adds only its new files.
	 */
	@Test
	public void laterBatchesAddOnlyTheirFilesToEveryAncestor() throws Exception {
		String r = File.separator + "r" + File.separator;
		ui(() -> {
			// Clears both the tree and the path map, so only the items added below exist.
			AnalyzerCreater.tree.removeAll();
			TreeStatic.clear();
			AnalyzerCreater.addFiles(List.of(new CLFile(r + "x" + File.separator + "f1", 100, new Date())));
			AnalyzerCreater.addFiles(List.of(new CLFile(r + "x" + File.separator + "f2", 50, new Date()),
					new CLFile(r + "x" + File.separator + "z" + File.separator + "f3", 10, new Date()),
					new CLFile(r + "y" + File.separator + "f4", 1, new Date())));
			return null;
		});
		// r gets 100+50+10+1 = 161 B over 4 files and has no file of its own.
		assertEquals(List.of("161 B", "0 B", "4"), row("r"));
		// x has 100+50 = 150 B of its own, and z's 10 B gives 160 B over 3 files, so f1 was
		// counted only once.
		assertEquals(List.of("160 B", "150 B", "3"), row("x"));
		assertEquals(List.of("10 B", "10 B", "1"), row("z"));
		assertEquals(List.of("1 B", "1 B", "1"), row("y"));
	}
}

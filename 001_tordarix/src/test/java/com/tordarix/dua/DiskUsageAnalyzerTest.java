package com.tordarix.dua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tordarix.fileutils.CLFile;
import com.tordarix.prog.ProgressLog;
import com.tordarix.prog.TreeItemsHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program's own main and works its window from the test thread, on the UI thread.
 */
public class DiskUsageAnalyzerTest {
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();
	private static Thread mainThread;
	private static Display display;

	@BeforeClass
	public static void startProgram() throws Exception {
		mainThread = new Thread(new Runnable() {
			@Override
			public void run() {
				DiskUsageAnalyzer.main(new String[0]);
			}
		});
		mainThread.start();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DiskUsageAnalyzer.shell != null;
			}
		});
		display = DiskUsageAnalyzer.shell.getDisplay();
	}

	/**
	 * Closing the window ends main, and with it every thread of the program, also in the middle of
	 * an analyze.
	 */
	@AfterClass
	public static void closingTheWindowEndsTheProgram() throws Exception {
		file("close/f", 10);
		ui(new Callable<Object>() {
			@Override
			public Object call() {
				AnalyzerCreater.folderText.setText(new File(temp.getRoot(), "close").getPath());
				return null;
			}
		});
		ui(new Callable<Object>() {
			@Override
			public Object call() {
				AnalyzerCreater.startButton.notifyListeners(SWT.Selection, new Event());
				assertTrue(ProgressLog.statusBar.isVisible());
				DiskUsageAnalyzer.shell.close();
				return null;
			}
		});
		mainThread.join(20000);
		assertFalse(mainThread.isAlive());
		waitFor(2000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !programRunning("com.tordarix.");
			}
		});
	}

	private static <T> T ui(Callable<T> callable) throws Exception {
		return display.syncCall(callable::call);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(30000, condition);
	}

	private static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/**
	 * True while some thread other than this test's runs code of the given package.
	 */
	private static boolean programRunning(String packagePrefix) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement element : stack) {
				if (element.getClassName().startsWith(packagePrefix) && !element.getClassName().endsWith("Test")
						&& !element.getClassName().contains("Test$")) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isRunning() throws Exception {
		return ui(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ProgressLog.statusBar.isVisible();
			}
		});
	}

	private static String[] row(final String name) throws Exception {
		return ui(new Callable<String[]>() {
			@Override
			public String[] call() {
				for (TreeItem item : TreeItemsHelper.getAllItems(AnalyzerCreater.tree)) {
					if (item.getText(0).equals(name)) {
						return new String[] { item.getText(1), item.getText(2), item.getText(3) };
					}
				}
				return null;
			}
		});
	}

	private static void file(String path, int size) throws Exception {
		File f = new File(temp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
	}

	@Test
	public void startShowsTitleIconTabsAndAbout() throws Exception {
		ui(new Callable<Object>() {
			@Override
			public Object call() {
				assertEquals("Disk Usage Analyzer Free 1.0", DiskUsageAnalyzer.shell.getText());
				assertNotNull(DiskUsageAnalyzer.shell.getImage());
				assertEquals("Analyzer", DiskUsageAnalyzer.tabSearch.getText());
				assertEquals("About", DiskUsageAnalyzer.tabAbout.getText());
				assertFalse(ProgressLog.statusBar.isVisible());
				assertEquals("Start analyze", AnalyzerCreater.startButton.getText());

				Group about = (Group) ((org.eclipse.swt.widgets.Composite) DiskUsageAnalyzer.tabAbout.getControl()).getChildren()[0];
				Control[] labels = about.getChildren();
				assertEquals("Disk Usage Analyzer Free 1.0", ((Label) labels[0]).getText());
				assertEquals("http://progsite.example?from=dua", ((Label) labels[1]).getText());
				return null;
			}
		});
	}

	@Test
	public void analyzeFillsTheTreeWithSizesAndCounts() throws Exception {
		file("root/f1", 1024);
		file("root/a/f2", 2048);
		file("root/a/b/f3", 512);
		file("root/c/f4", 100);
		ui(new Callable<Object>() {
			@Override
			public Object call() {
				AnalyzerCreater.folderText.setText(new File(temp.getRoot(), "root").getPath());
				AnalyzerCreater.startButton.notifyListeners(SWT.Selection, new Event());
				assertTrue(ProgressLog.statusBar.isVisible());
				assertEquals("Stop", AnalyzerCreater.startButton.getText());
				return null;
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !isRunning();
			}
		});
		assertEquals("Start analyze", ui(AnalyzerCreater.startButton::getText));
		assertEquals(List.of("3.6 KB", "1 KB", "4"), List.of(row("root")));
		assertEquals(List.of("2.5 KB", "2 KB", "2"), List.of(row("a")));
		assertEquals(List.of("512 B", "512 B", "1"), List.of(row("b")));
		assertEquals(List.of("100 B", "100 B", "1"), List.of(row("c")));
		assertEquals(List.of("3.6 KB", "0 B", "4"), List.of(row(temp.getRoot().getName())));

		// every parent comes before its children
		ui(new Callable<Object>() {
			@Override
			public Object call() {
				List<TreeItem> items = TreeItemsHelper.getAllItems(AnalyzerCreater.tree);
				assertEquals(AnalyzerCreater.tree.getItem(0), items.get(0));
				for (int i = 1; i < items.size(); i++) {
					assertTrue(items.subList(0, i).contains(items.get(i).getParentItem()));
				}
				return null;
			}
		});

		// a second analyze replaces the first result
		ui(new Callable<Object>() {
			@Override
			public Object call() {
				AnalyzerCreater.folderText.setText(new File(temp.getRoot(), "root/a").getPath());
				AnalyzerCreater.startButton.notifyListeners(SWT.Selection, new Event());
				return null;
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !isRunning();
			}
		});
		assertEquals(List.of("2.5 KB", "0 B", "2"), List.of(row("root")));
		assertEquals(null, row("c"));
	}

	@Test
	public void stopEndsTheSearch() throws Exception {
		file("stop/f", 10);
		ui(new Callable<Object>() {
			@Override
			public Object call() {
				AnalyzerCreater.folderText.setText(new File(temp.getRoot(), "stop").getPath());
				return null;
			}
		});
		ui(new Callable<Object>() {
			@Override
			public Object call() {
				AnalyzerCreater.startButton.notifyListeners(SWT.Selection, new Event());
				assertTrue(ProgressLog.statusBar.isVisible());
				AnalyzerCreater.startButton.notifyListeners(SWT.Selection, new Event());
				assertFalse(ProgressLog.statusBar.isVisible());
				assertEquals("Start analyze", AnalyzerCreater.startButton.getText());
				return null;
			}
		});
		waitFor(2000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !programRunning("com.tordarix.fileutils.");
			}
		});
	}

	/**
	 * Totals reach every ancestor, and a folder met again in a later batch adds only its new files.
	 */
	@Test
	public void laterBatchesAddOnlyTheirFilesToEveryAncestor() throws Exception {
		final String r = File.separator + "r" + File.separator;
		ui(new Callable<Object>() {
			@Override
			public Object call() {
				AnalyzerCreater.tree.removeAll();
				TreeStatic.clear();
				List<CLFile> batch = new ArrayList<CLFile>();
				batch.add(new CLFile(r + "x" + File.separator + "f1", 100, new Date()));
				AnalyzerCreater.addFiles(batch);
				batch = new ArrayList<CLFile>();
				batch.add(new CLFile(r + "x" + File.separator + "f2", 50, new Date()));
				batch.add(new CLFile(r + "x" + File.separator + "z" + File.separator + "f3", 10, new Date()));
				batch.add(new CLFile(r + "y" + File.separator + "f4", 1, new Date()));
				AnalyzerCreater.addFiles(batch);
				return null;
			}
		});
		assertEquals(List.of("161 B", "0 B", "4"), List.of(row("r")));
		assertEquals(List.of("160 B", "150 B", "3"), List.of(row("x")));
		assertEquals(List.of("10 B", "10 B", "1"), List.of(row("z")));
		assertEquals(List.of("1 B", "1 B", "1"), List.of(row("y")));
	}
}

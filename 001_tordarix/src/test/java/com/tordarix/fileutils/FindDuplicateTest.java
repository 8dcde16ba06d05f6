/*
 * Runs FindDuplicate and the FileSearch beneath it against real temporary files. The file callback
 * records each file's group under its bare name, and the finish callback releases a one-shot
 * latch. Tests wait on the latch, or on isWorkeNow for the plain search. EventLog.OUT is global,
 * so each test silences it first.
 */
package com.tordarix.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindDuplicateTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private final Map<String, Integer> groups = new HashMap<String, Integer>();
	private final CountDownLatch finished = new CountDownLatch(1);
	private FindDuplicate findDuplicate;

	@Before
	public void setUp() {
		// the window's status-bar logger may still be in place from another test
		EventLog.OUT = new EventLog() {
			@Override
			public void log(String event) {
			}
		};
		findDuplicate = new FindDuplicate(new AListFileAction() {
			@Override
			public void action(List<CLFile> list) {
				// The callback runs on search threads, so writes to the map are locked.
				synchronized (groups) {
					for (CLFile f : list) {
						// Entries are keyed by bare file name, so files in one test need names
						// that are unique across folders.
						groups.put(new File(f.getPath()).getName(), f.getGroup());
					}
				}
			}
		}, new Function() {
			@Override
			public void execute() {
				finished.countDown();
			}
		});
	}

	private FileCriteria criteria(String... files) throws Exception {
		for (String nameAndContent : files) {
			// Each argument is "path=content"; only the text between the first and second "=" is
			// written.
			String[] parts = nameAndContent.split("=");
			File f = new File(temp.getRoot(), parts[0]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), parts[1].getBytes());
		}
		FileCriteria fc = new FileCriteria();
		// The search always covers the whole temporary root, including files written by earlier
		// calls in the same test.
		fc.addPath(temp.getRoot().getPath());
		return fc;
	}

	/**
	 * Runs the file search underneath FindDuplicate alone; how often its done callback fired.
	 */
	private int searchDoneCount(FileCriteria fc) throws Exception {
		final AtomicInteger doneCount = new AtomicInteger();
		FileSearch fileSearch = new FileSearch();
		fileSearch.setDone(doneCount::incrementAndGet);
		fileSearch.searchAllFiles(fc);
		while (fileSearch.isWorkeNow()) {
			Thread.sleep(20);
		}
		return doneCount.get();
	}

	@Test
	public void fileSearchIsDoneOnceAfterTheWholeSearch() throws Exception {
		// no subfolder, so no helper thread
		assertEquals(1, searchDoneCount(criteria("a=x", "b=x")));
		// helper threads and folders walked inline
		assertEquals(1, searchDoneCount(criteria("c/1=x", "d/2=x", "e/f/3=x", "g/4=x", "g/h/5=x")));
	}

	@Test
	public void equalContentSharesOneGroupPerSet() throws Exception {
		findDuplicate.find(criteria("a1=aaaa", "sub/a2=aaaa", "b=bbbb", "c=cc", "d1=dddddd", "sub/deeper/d2=dddddd"));
		assertTrue(finished.await(40, TimeUnit.SECONDS));
		// Only a1, a2, d1 and d2 come back: b has a's size but not its content, and c has no
		// partner.
		assertEquals(4, groups.size());
		assertEquals(groups.get("a1"), groups.get("a2"));
		assertEquals(groups.get("d1"), groups.get("d2"));
		assertNotEquals(groups.get("a1"), groups.get("d1"));
		assertTrue(groups.get("a1") > 0);
	}

	@Test
	public void stopEndsWithoutFinish() throws Exception {
		// enough folders that the search still works when stop comes
		String[] files = new String[300];
		for (int i = 0; i < files.length; i++) {
			files[i] = i + "/a=aaaa";
		}
		findDuplicate.find(criteria(files));
		// Half a second lets the walk of 300 folders get under way before the stop.
		Thread.sleep(500);
		findDuplicate.stop();
		// Nine seconds pass with no finish call, and no group is reported at all.
		assertFalse(finished.await(9, TimeUnit.SECONDS));
		assertTrue(groups.isEmpty());
	}
}

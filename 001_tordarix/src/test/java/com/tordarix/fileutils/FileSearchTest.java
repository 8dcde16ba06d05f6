package com.tordarix.fileutils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSearchTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private int search(String... files) throws Exception {
		for (String path : files) {
			File f = new File(temp.getRoot(), path);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[3]);
		}
		FileCriteria fc = new FileCriteria();
		fc.addPath(temp.getRoot().getPath());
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
	public void doneFiresOnceAfterTheWholeSearch() throws Exception {
		// no subfolder, so no helper thread
		assertEquals(1, search("a", "b"));
		// helper threads and folders walked inline
		assertEquals(1, search("c/1", "d/2", "e/f/3", "g/4", "g/h/5"));
	}
}

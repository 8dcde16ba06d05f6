/*
 * Exercises file searching on a temporary folder tree. FileSearch takes a FileCriteria of roots,
 * masks, size bounds, excluded paths and extra iTunes files, then returns matches and finished
 * folders through lists that are emptied on read. FileSearchThread is tested directly with
 * callbacks for file batches, finished folders and completion. EventLog.OUT is a shared static
 * sink, so each test that swaps it gets it restored afterwards.
 */
package com.tordarix.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSearchTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Captured before any test replaces the static sink, so restoreLog can put it back and later
     * tests don't log into a stale list.
     */
    private EventLog defaultLog = EventLog.OUT;

    @After
    public void restoreLog() {
        EventLog.OUT = this.defaultLog;
    }

    /**
     * Writes size zero bytes, so the file length equals size, which the size-bound checks rely on.
     */
    private File file(String path, int size) throws Exception {
        File f = new File(this.temp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /**
     * Compares full paths as a set, so the order of background results doesn't matter.
     */
    private static Set<String> paths(List<CLFile> files) {
        Set<String> result = new HashSet<>();
        for (CLFile f : files) result.add(f.getFullPath());
        return result;
    }

    @Test
    public void searchAllFilesKeepsOnlyMatchingFilesAndReportsEachFolderOnce() throws Exception {
        File root = this.temp.getRoot();
        File jpg = this.file("a.jpg", 5);
        this.file("b.txt", 10);
        // Sizes straddle the bounds set below: 4 and 501 fall outside, while 5 and 500 are kept,
        // so both bounds are inclusive.
        this.file("big.jpg", 501);
        this.file("tiny.jpg", 4);
        File itunes = this.file("sub/c.JPG", 20);
        File deep = this.file("sub/deeper/e.jpg", 500);
        // Both files under skip are excluded, yet skipped/g.jpg shares that name prefix and must
        // still be found.
        this.file("skip/d.jpg", 10);
        this.file("skip/inner/f.jpg", 10);
        File sibling = this.file("skipped/g.jpg", 10);
        // Never created; it must yield a Permission Denied log event without stopping the search
        // of the other root.
        File missing = new File(root, "none");

        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        // Synchronized list, because events may arrive from search threads.
        EventLog.OUT = new EventLog() {
            @Override
            public void log(String event) {
                log.add(event);
            }
        };
        FileCriteria fc = new FileCriteria();
        fc.addPath(root.getPath());
        fc.addPath(missing.getPath());
        fc.addMask("*.jpg");
        fc.setMinSize(5);
        fc.setMaxSize(500);
        fc.addPathMinus(new File(root, "skip").getPath());
        fc.getITunesFiles().add(itunes.getPath());
        // gone.jpg doesn't exist on disk and must not appear in the results.
        fc.getITunesFiles().add(new File(root, "gone.jpg").getPath());

        AtomicInteger doneCount = new AtomicInteger();
        FileSearch search = new FileSearch(true);
        search.setDone(doneCount::incrementAndGet);
        search.searchAllFiles(fc);
        while (search.isWorkeNow()) Thread.sleep(20);

        // Expected are a.jpg, c.JPG, e.jpg and g.jpg; b.txt fails the mask, tiny.jpg and big.jpg
        // fail the sizes, and the skip files are excluded.
        List<CLFile> found = search.getForAnalize();
        assertEquals(4, found.size());
        assertEquals(new HashSet<>(List.of(jpg.getPath(), itunes.getPath(), deep.getPath(), sibling.getPath())), paths(found));
        for (CLFile f : found) {
            if (!f.getFullPath().equals(itunes.getPath())) continue;
            assertEquals(CLFile.SOURCE_ITUNES, f.getSource());
            assertEquals(itunes.getParent(), f.getFolder());
            assertEquals("c.JPG", f.getFileName());
            assertEquals("JPG", f.getExt());
            assertEquals(20, f.getSize());
        }
        // getForAnalize drains what it returns, so a second call is empty; getFoldersDone behaves
        // the same way.
        assertTrue(search.getForAnalize().isEmpty());

        List<String> done = search.getFoldersDone();
        assertTrue(done.containsAll(List.of(root.getPath(), new File(root, "sub").getPath(), new File(root, "sub/deeper").getPath())));
        // No folder may be reported twice.
        assertEquals(new HashSet<>(done).size(), done.size());
        assertTrue(search.getFoldersDone().isEmpty());
        assertTrue(log.contains("Permission Denied" + missing.getAbsoluteFile()));
        // Done fires once for the whole search, not once per root or per folder.
        assertEquals(1, doneCount.get());

        // a folder without subfolders starts no thread and is still reported done, once
        FileCriteria flat = new FileCriteria();
        flat.addPath(deep.getParent());
        FileSearch flatSearch = new FileSearch(true);
        flatSearch.setDone(doneCount::incrementAndGet);
        flatSearch.searchAllFiles(flat);
        assertEquals(2, doneCount.get());
    }

    @Test
    public void fileSearchThreadHandsOnEachFileOnceAndFinishesOnce() throws Exception {
        Set<String> expected = new HashSet<>();
        for (String path : List.of("a/1.bin", "a/b/2.bin", "c/3.bin", "4.bin")) {
            expected.add(this.file(path, 5).getPath());
        }
        final List<CLFile> handed = Collections.synchronizedList(new ArrayList<CLFile>());
        final Set<String> folders = Collections.synchronizedSet(new HashSet<String>());
        final CountDownLatch finished = new CountDownLatch(1);
        FileSearchThread thread = new FileSearchThread(new AListFileAction() {
            @Override
            public void action(List<CLFile> list) {
                handed.addAll(list);
            }
        }, finished::countDown, folders::addAll);
        FileCriteria fc = new FileCriteria();
        fc.addPath(this.temp.getRoot().getPath());
        // Runs asynchronously; waiting on the latch is how the test learns it finished.
        thread.start(fc);

        assertTrue(finished.await(30, TimeUnit.SECONDS));
        // All four files arrive exactly once, whatever batches they come in.
        assertEquals(4, handed.size());
        assertEquals(expected, paths(handed));
        assertTrue(folders.containsAll(List.of(this.temp.getRoot().getPath(), new File(this.temp.getRoot(), "a/b").getPath())));
    }

    @Test
    public void stoppedFileSearchThreadNeverFinishes() throws Exception {
        this.file("a/1.bin", 5);
        final CountDownLatch finished = new CountDownLatch(1);
        // Uses the two-argument form, with no folders callback.
        FileSearchThread thread = new FileSearchThread(new AListFileAction() {
            @Override
            public void action(List<CLFile> list) {
            }
        }, finished::countDown);
        FileCriteria fc = new FileCriteria();
        fc.addPath(this.temp.getRoot().getPath());
        thread.start(fc);
        // Stopping right after start must keep the finish callback from ever firing.
        thread.stop();
        assertFalse(finished.await(7, TimeUnit.SECONDS));
    }
}

/*
 * Walks the configured folders to collect matching files into the shared list all, while a
 * separate consumer polls for progress. searchAllFiles first adds the existing iTunes files, then
 * walks each root path. search recurses into subfolders and hands each one to a new thread while
 * fewer than MAX_THREAD extra threads run; otherwise it recurses inline. mapEnter and setDoneEnter
 * track which folders have finished along with all their subfolders, and getFoldersDone reports
 * each such folder once. All shared state is changed under the instance lock. The done callback
 * fires once both the top-level walk and every extra thread have ended.
 */
package com.tordarix.fileutils;

import com.tordarix.callback.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileSearch {
    /**
     * Counts only extra threads; the caller's own thread walks too, so up to three threads can
     * search at once.
     */
    private static final int MAX_THREAD = 2;

    private boolean removeItemsAfterAnalyze;
    private List<CLFile> all = new ArrayList<>();

    /**
     * Paths taken from the iTunes list; the folder walk skips these so no file is added twice.
     */
    private Set<String> setAlreadyExist = new HashSet<>();
    private int countThread = 0;
    private volatile boolean stop = false;
    private Function doneCallback;
    private volatile boolean isFinding = true;
    private FileCriteria fc;
    // folder -> subfolders still being searched
    private Map<String, Set<String>> mapEnter = new HashMap<>();
    /**
     * Folders whose own listing finished; a folder counts as done only when it is here and also
     * has no pending subfolders in mapEnter.
     */
    private Set<String> setDoneEnter = new HashSet<>();

    public FileSearch(boolean removeItemsAfterAnalyze) {
        this.removeItemsAfterAnalyze = removeItemsAfterAnalyze;
    }

    public void setDone(Function doneCallback) {
        this.doneCallback = doneCallback;
    }

    /**
     * Returns a copy. With removeItemsAfterAnalyze set, the list is drained, so each call hands
     * out only the files found since the previous call.
     */
    public synchronized List<CLFile> getForAnalize() {
        List<CLFile> result = new ArrayList<>(this.all);
        if (this.removeItemsAfterAnalyze) this.all.clear();
        return result;
    }

    public synchronized List<String> getFoldersDone() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : mapEnter.entrySet()) {
            if (this.setDoneEnter.contains(entry.getKey()) && entry.getValue().isEmpty()) {
                result.add(entry.getKey());
            }
        }
        // Removing reported folders ensures the next call does not report them again.
        for (String folder: result) {
            this.mapEnter.remove(folder);
            this.setDoneEnter.remove(folder);
        }
        return result;
    }

    // for test FileSearch
    public static void main(String[] args) throws InterruptedException {
        final long time = System.currentTimeMillis();
        FileCriteria fc = new FileCriteria();
        fc.addPath("C:\\");
        final FileSearch fileSearch = new FileSearch(false);
        fileSearch.setDone(new Function() {
            public void execute() {
                System.out.println("\nВремя работы: " + ((System.currentTimeMillis() - time) / 1000) + "\n");
                System.out.println("\nALL: " + fileSearch.all.size() + "\n");
            }
        });
        fileSearch.searchAllFiles(fc);

        while (fileSearch.isWorkeNow()) {Thread.sleep(1000);}
        System.out.println("\nВремя работы(FINISH): " + ((System.currentTimeMillis() - time) / 1000) + "\n");
        System.out.println("\nALL: " + fileSearch.all.size() + "\n");
    }

    public void stop() {
        this.stop = true;
        // Resetting the counter makes isWorkeNow report idle once the top-level walk ends, without
        // waiting for threads that are still running.
        this.countThread = 0;
    }

    public synchronized boolean isWorkeNow() {
        // Busy while the top-level walk is still running or any extra thread is counted.
        if (this.countThread <= 0 && !this.isFinding) return false;
        return true;
    }

    private synchronized void addToAll(List<CLFile> list) {
        this.all.addAll(list);
    }

    private synchronized void decThread() {

        this.countThread--;
        this.doneIfFinished();
    }

    private synchronized void doneIfFinished() {
        // The callback fires only when the last extra thread and the top-level walk have both
        // ended and no stop was requested.
        if (this.countThread == 0 && !this.isFinding && !this.stop) { this.doneCallback.execute(); }
    }

    private synchronized boolean isStartNewThread() {
        // Check and increment happen under one lock, so two walkers cannot both take the last free
        // thread slot.
        boolean result = this.countThread < FileSearch.MAX_THREAD;
        if (result) this.countThread++;
        return result;
    }

    private synchronized void addExistingFileList(List<String> list, short source) {
        List<CLFile> result = new ArrayList<>(list.size());
        File temp;
        CLFile clf;
        for (String s: list) {
            EventLog.OUT.log("Check file ... " + s);
            temp = new File(s);
            // Listed paths that no longer exist on disk are dropped, but all of them still go into
            // setAlreadyExist below.
            if (!temp.exists()) continue;
            clf = new CLFile(s, temp.length(), new Date(temp.lastModified()));
            clf.setSource(source);
            result.add(clf);
        }
        this.setAlreadyExist.addAll(list);
        this.addToAll(result);
    }

    public void searchAllFiles(FileCriteria fc) {
        this.fc = fc;
        this.isFinding = true;
        try {
            this.addExistingFileList(fc.getITunesFiles(), CLFile.SOURCE_ITUNES);
            String parentFolder = "";
            for(String path: fc.getPaths()) {
                synchronized (this) {
                    // The empty string stands for the parent of each root path, so the finally
                    // block in search has a set to remove the root from.
                    this.mapEnter.put(parentFolder, new HashSet<String>());
                }
                this.search(new File(path), parentFolder);
            }
        } finally {
            synchronized (this) {
                this.isFinding = false;
                this.doneIfFinished();
            }
        }
    }

    private void search(File file, String parentFolder) {
        final String thisFolder = file.getAbsoluteFile().toString();
        synchronized (this) {
            // Registered before the exclusion and permission checks, so a skipped folder is still
            // entered and then marked done by the finally block.
            this.mapEnter.put(thisFolder, new HashSet<String>());
        }
        try {
            // An excluded folder returns at once; its files and subfolders are never listed.
            if (!this.fc.isPathsMinusCheck(thisFolder)) return;
            EventLog.OUT.log("Searching directory ... " + thisFolder);
            File[] listFiles = file.listFiles();
            if (!file.canRead() || listFiles == null) {
                EventLog.OUT.log("Permission Denied" + file.getAbsoluteFile());
                return;
            }

            List<CLFile> list = new ArrayList<>();

            for (final File temp : listFiles) {
                if (temp.isDirectory()) {
                    // A stop leaves the folder before addToAll, so files gathered from it so far
                    // are dropped.
                    if (this.stop) return;
                    synchronized (this) {
                        // The subfolder is recorded as pending under this folder before its search
                        // starts; its own finally block removes it again.
                        this.mapEnter.get(thisFolder).add(temp.getAbsolutePath());
                    }
                    if (this.isStartNewThread()) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    search(temp, thisFolder);
                                } finally {
                                    // Runs even if the search throws, so the thread slot is always
                                    // given back.
                                    decThread();
                                }
                            }
                        });
                        thread.setDaemon(true);
                        thread.start();
                    } else {
                        this.search(temp, thisFolder);
                    }
                } else if (temp.isFile()) {
                    if (this.fc.isMasksCheck(temp.getName()) && this.fc.isSizeCheck(temp.length())) {
                        final String fullPath = temp.getAbsoluteFile().toString();
                        if (setAlreadyExist.contains(fullPath)) continue;
                        list.add(new CLFile(fullPath, temp.length(), new Date(temp.lastModified())));
                    }
                }
            }
            this.addToAll(list);
        } finally {
            synchronized (this) {
                // Runs on every exit path, early returns included, so the parent never waits
                // forever on this folder.
                this.mapEnter.get(parentFolder).remove(thisFolder);
                this.setDoneEnter.add(thisFolder);
            }
        }
    }
}

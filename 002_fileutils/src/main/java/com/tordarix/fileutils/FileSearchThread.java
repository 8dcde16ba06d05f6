/*
 * Runs a search and a consumer side by side on two daemon threads. The search thread builds a
 * draining FileSearch and walks the criteria. The analyze thread wakes every five seconds and
 * forwards newly found files and finished folders. Once the search reports idle, it makes a final
 * pass, calls goodFinish and exits. suspendFiles marks each file as in the result, so each file
 * reaches addToResult once.
 */
package com.tordarix.fileutils;

import com.tordarix.callback.Function;
import com.tordarix.callback.FunctionSet;

import java.util.ArrayList;
import java.util.List;

public class FileSearchThread {
    private Thread threadFileSearch;
    private Thread threadAnalyze;
    private volatile FileSearch fileSearch;
    private volatile boolean stop = false;
    private AListFileAction addToResult;
    private Function goodFinish;
    private FunctionSet<List<String>> doneFolderCallback;

    public FileSearchThread(AListFileAction addToResult, Function goodFinish, FunctionSet<List<String>> doneFolderCallback) {
        super();
        this.addToResult = addToResult;
        this.goodFinish = goodFinish;
        this.doneFolderCallback = doneFolderCallback;
    }

    public FileSearchThread(AListFileAction addToResult, Function goodFinish) {
        this(addToResult, goodFinish, null);
    }

    /**
     * start must have run first, since both threads it created are interrupted here.
     */
    public void stop() {
        this.stop = true;
        if (this.fileSearch != null) this.fileSearch.stop();
        threadAnalyze.interrupt();
        threadFileSearch.interrupt();
    }

    public void start(final FileCriteria fc) {
        this.threadFileSearch = new Thread(new Runnable() {
            @Override
            public void run() {
                // fileSearch is created inside the search thread, so the analyze thread must allow
                // for it still being null.
                fileSearch = new FileSearch(true);
                fileSearch.setDone(new Function() {
                    public void execute() {
                    }
                });
                fileSearch.searchAllFiles(fc);
                System.out.println("Stop threadFileSearch");
            }
        });
        this.threadFileSearch.setDaemon(true);
        this.threadAnalyze = new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    if (fileSearch == null || fileSearch.isWorkeNow())    {
                        // An interrupt during the sleep leaves the loop without a final pass or
                        // goodFinish.
                        try {Thread.sleep(5000);} catch (InterruptedException e) { break; }
                    } else {
                        if (stop) return;
                        // Final drain after the search went idle: files and folders not yet
                        // delivered are passed on before goodFinish.
                        suspendFiles(fileSearch.getForAnalize(), fileSearch.getFoldersDone());
                        goodFinish.execute();
                        System.out.println("Stop threadAnalyze");
                        return;
                    }
                    // Intermediate pass while searching continues; the draining FileSearch hands
                    // over only files not delivered before.
                    if (fileSearch != null) suspendFiles(fileSearch.getForAnalize(), fileSearch.getFoldersDone());
                } while (!stop && !threadFileSearch.isInterrupted());
            }
        });
        this.threadAnalyze.setDaemon(true);

        this.threadFileSearch.start();
        this.threadAnalyze.start();
    }

    private void suspendFiles(List<CLFile> sourceList, List<String> foldersDone) {
        List<CLFile> list = new ArrayList<>();
        for (CLFile cl : sourceList) {
            // Check and set happen under the file's own lock, so a file already marked as in the
            // result is never added again.
            synchronized (cl) {
                if (!cl.isInResult()) {
                    cl.setInResult(true);
                    list.add(cl);
                }
            }
        }
        this.addToResult.action(list);
        if (this.doneFolderCallback != null) this.doneFolderCallback.set(foldersDone);
    }
}

/*
 * Runs a FileSearch on one thread and feeds its results to a callback from a second, polling
 * thread. Every five seconds the analyze thread takes a snapshot, keeps the files not yet marked
 * inResult and passes them to addToResult. Once the search reports idle, it sends a last batch and
 * calls goodFinish. stop sets a flag, stops the FileSearch and interrupts both threads, so it must
 * be called after start.
 */
package com.tordarix.fileutils;

import java.util.ArrayList;
import java.util.List;

public class FileSearchThread {
	private Thread threadFileSearch, threadAnalyze;
	/**
	 * It is assigned on the search thread and read on the analyze thread, and stays null until the
	 * search thread starts.
	 */
	private volatile FileSearch fileSearch;
	private volatile boolean stop = false;
		
	private AListFileAction addToResult;
	private Function goodFinish;
	
	public FileSearchThread(AListFileAction addToResult, Function doneCallback) {
		super();
		this.addToResult = addToResult;
		this.goodFinish = doneCallback;
	}
	
	public void stop() {
		stop = true;
		if (fileSearch != null) {
			fileSearch.stop();
		}
		threadAnalyze.interrupt();
		threadFileSearch.interrupt();
	}
	
	public void start(final FileCriteria fc) {
		
		threadFileSearch = new Thread(new Runnable() {
			@Override
			public void run() {
				fileSearch = new FileSearch();
				fileSearch.setDone(new Function() {
					@Override
					public void execute() {
					}
				});
				fileSearch.searchAllFiles(fc);
				System.out.println("Stop threadFileSearch");
			}
		});
		
		threadAnalyze = new Thread(new Runnable() {
			public void run() {

				while (true) {
					// The null check covers the case where the analyze thread runs before the
					// search thread has created its FileSearch.
					if (fileSearch != null && !fileSearch.isWorkeNow()) {
						// A stopped search ends here without a final batch and without calling
						// goodFinish.
						if (stop) return;
						suspendFiles(fileSearch.getForAnalize());
						goodFinish.execute();	
						System.out.println("Stop threadAnalyze");
						return;
					}
					try {
						Thread.sleep(5*1000);
					} catch (InterruptedException e) {
					}
					if (fileSearch != null) {
						suspendFiles(fileSearch.getForAnalize());
					}
					if (stop || threadFileSearch.isInterrupted()) {
						break;
					}
				}
			}
		});
		
		threadFileSearch.start();
		threadAnalyze.start();
	}
	
	/**
	 * Passes on only the files the receiver has not yet flagged inResult; a receiver that does not
	 * set the flag gets the same files again in the next batch.
	 */
	private void suspendFiles(List<CLFile> sourceList) {
		List<CLFile> list = new ArrayList<CLFile>();
		for (CLFile cl : sourceList) {
			if (!cl.isInResult()) {
				list.add(cl);
			}
		}
		
		addToResult.action(list);
	}
}

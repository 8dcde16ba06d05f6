/*
 * Finds files with identical content under the search paths using three threads. The search thread
 * fills a FileSearch, and every three seconds the analyze thread sorts a snapshot by size and
 * computes MD5 only for files that share their size with a neighbour. Every seven seconds the
 * suspend thread groups hashed files by digest and reports each group of two or more to
 * addToResult. When the analyze thread ends it clears isFinding, which lets the suspend thread run
 * a final grouping and call goodFinish; stop ends all three threads and must follow find.
 */
package com.tordarix.fileutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class FindDuplicate {
	private volatile FileSearch fileSearch;
	private volatile boolean stop = false;
	private AListFileAction addToResult;
	/**
	 * Only the suspend thread increments it, so group numbers 1, 2, 3 and onward stay unique
	 * across rounds.
	 */
	private int groupIndex = 0;
	private volatile boolean isFinding = true;
	private Function goodFinish;
	private Thread threadSuspend, threadAnalyze, threadFileSearch;
	
	public static void main(String[] args) {
		FileCriteria fc = new FileCriteria();
		fc.addPath("C:\\Install\\");
		FindDuplicate findDuplicate = new FindDuplicate(AListFileAction.NULL, Function.NULL);
		findDuplicate.find(fc);
	}
	
	public FindDuplicate(AListFileAction addToResult, Function doneCallback) {
		super();
		this.addToResult = addToResult;
		this.goodFinish = doneCallback;
	}
	
	
	public void stop() {
		stop = true;
		if (fileSearch != null) {
			fileSearch.stop();
		}
		threadSuspend.interrupt();
		threadAnalyze.interrupt();
		threadFileSearch.interrupt();
	}
	
	public void find(final FileCriteria fc) {
		stop = false;
		isFinding = true;
		threadSuspend = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends when the analyze thread clears isFinding; then, unless stopped, one
				// final grouping runs and goodFinish is called.
				while (isFinding) {
					try {
						Thread.sleep(7*1000);
					} catch (InterruptedException e) {
					}
					if (stop) return;
					if (fileSearch != null) {
						suspend(fileSearch.getForAnalize());
					}
				}
				if (stop) return;
				suspend(fileSearch.getForAnalize());
				goodFinish.execute();
				System.out.println("Stop threadSuspend");
			}
		});
		threadAnalyze = new Thread(new Runnable() {
			public void run() {
				try {
					// Keeps hashing fresh snapshots while the search is still running or has not
					// yet created its FileSearch.
					while (fileSearch == null || fileSearch.isWorkeNow()) {
						try {
						Thread.sleep(3*1000);
						} catch (InterruptedException e) {
						}
						if (fileSearch != null) {
							getFiles(fileSearch.getForAnalize());
						}
						if (stop || threadFileSearch.isInterrupted()) {
							return;
						}
					}
					if (stop) return;
					// A final pass hashes the complete list once the search has ended.
					getFiles(fileSearch.getForAnalize());
				} finally {
					// The flag is cleared on every exit, including a stop, so the suspend thread's
					// loop always ends.
					isFinding = false;
				}
				System.out.println("Stop threadAnalyze");
			}
		});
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

		threadFileSearch.start();
		threadAnalyze.start();
		threadSuspend.start();
	}
	
	/**
	 * Sorting the snapshot makes equal sizes adjacent, so only consecutive pairs are compared; for
	 * sizes 5, 7, 7 and 9 only the two 7-byte files are hashed. The sort affects only the copy,
	 * not FileSearch's own list.
	 */
	private void getFiles(List<CLFile> list) {
		Collections.sort(list, new Comparator<CLFile>() {
			@Override
			public int compare(CLFile o1, CLFile o2) {
				return Long.valueOf(o1.getSize()).compareTo(o2.getSize());
			}
		});
		
		for (int i=1;i<list.size();i++) {
			if (list.get(i).getSize() == list.get(i-1).getSize()) {
				setMd5(list.get(i));
				setMd5(list.get(i-1));
			}
			if (stop) return;
		}
		
	}
	
	private void setMd5(CLFile f) {
		// Snapshots share CLFile instances, so each file is hashed at most once across rounds.
		if (f.getMd5() != null) return;
		File file = new File(f.getPath());
		try {
	        final InputStream is = new FileInputStream(file);
	        try {
	        	f.setMd5(DigestUtils.md5Hex(is));
	        } finally {
	            is.close();
	        }
			EventLog.OUT.log("Analizing..." + f.getPath());
		} catch (Throwable e) {
			// A failed read stores an empty digest, so the file is not retried and suspend skips
			// it.
			f.setMd5("");
		}
	}
	
	private void suspend(List<CLFile> listAll) {
		Map<String, List<CLFile>> map = new HashMap<String, List<CLFile>>();
		for (CLFile f : listAll) {
			if (f.getMd5() == null || "".equals(f.getMd5())) continue;
			List<CLFile> list = map.get(f.getMd5());
			if (list == null) {
				list = new ArrayList<CLFile>();
				map.put(f.getMd5(), list);
			}
			list.add(f);
		}
		
		List<CLFile> result = new ArrayList<CLFile>();
		
		for (Map.Entry<String, List<CLFile>> entry : map.entrySet()) {
			if (entry.getValue().size() < 2) continue;
			
			// An existing positive group number from an earlier round is reused, so a group keeps
			// its number as members join. If A and B were given group 3 and C is hashed later with
			// the same digest, all three get 3.
			int group = -1;
			for (CLFile f : entry.getValue()) {
				if (f.getGroup() > 0) {
					group = f.getGroup();
					break;
				}
			}
			if (group < 0) {
				group = ++groupIndex;
			}
			for (CLFile f : entry.getValue()) {
				f.setGroup(group);
			}
			result.addAll(entry.getValue());
		}
		// Every round reports the full result, including groups that were already reported.
		addToResult.action(result);
		EventLog.OUT.log("Suspending result");
	}
	
}

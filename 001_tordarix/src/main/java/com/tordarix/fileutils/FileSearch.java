/*
 * Walks directory trees and collects every regular file into a shared list of CLFile. The walk
 * starts on the calling thread, and at each subdirectory it spawns a helper thread while fewer
 * than MAX_THREAD helpers are running, otherwise it recurses in place. countThread and isFinding
 * together mark the end of the work: isWorkeNow reports busy until the top-level walk has returned
 * and no helpers remain, and the done callback fires at that point unless stop was requested.
 * Callers poll getForAnalize for snapshots while the walk continues.
 */
package com.tordarix.fileutils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSearch {
    /**
     * Walker threads append to this list, and it is added to and copied under the object's lock.
     */
    private List<CLFile> all = new ArrayList<CLFile>();
    private int countThread = 0;
    private volatile boolean stop = false;
    /**
     * Limits the search to at most two helper threads besides the caller.
     */
    private static final int MAX_THREAD = 2;
    private Function doneCallback;
    private volatile boolean isFinding = true;
    
    public FileSearch() {
		super();
	}

    public void setDone(Function doneCallback) {
		this.doneCallback = doneCallback;
	}
    
    /**
     * Returns a shallow copy, so callers can sort or iterate it while walkers keep appending; the
     * CLFile objects are the same instances, so flags set on them persist between snapshots.
     */
    public synchronized List<CLFile> getForAnalize() {
    	return new ArrayList<CLFile>(all); 
    }
    
    public static void main(String[] args) throws InterruptedException {
    	final long time = System.currentTimeMillis();
    	FileCriteria fc = new FileCriteria();
    	fc.addPath("C:\\");
    	final FileSearch fileSearch = new FileSearch();
    	fileSearch.setDone(new Function() {
			
			public void execute() {
		    	System.out.println("\nВремя работы: " + (System.currentTimeMillis() - time)/1000 + "\n");
		        System.out.println("\nALL: " + fileSearch.all.size() + "\n");
			}
		});
    	
    	fileSearch.searchAllFiles(fc);
    	// Polls once a second until both the top-level walk and all helpers are finished.
    	while (fileSearch.isWorkeNow()) {
    		Thread.sleep(1000);
    	}
    	
    	System.out.println("\nВремя работы(FINISH): " + (System.currentTimeMillis() - time)/1000 + "\n");
        System.out.println("\nALL: " + fileSearch.all.size() + "\n");
	}
    /**
     * Walkers check the flag only before descending into a subdirectory. Resetting the counter
     * lets isWorkeNow report idle once the top-level walk has also returned.
     */
    public void stop() {
    	stop = true;
    	countThread = 0;
    }
    public synchronized boolean isWorkeNow() {
    	if (countThread <= 0 && !isFinding) {
    		return false;
    	} else {
    		return true;
    	}
    }
    private synchronized void addToAll(List<CLFile> list) {
    	all.addAll(list);
    }
    private synchronized void incThread() {
    	countThread++;
    }
    private synchronized void decThread() {
    	countThread--;
    	doneIfFinished();
    }
    /**
     * The done callback fires once, when the last helper thread and the top-level walk have both
     * ended, but only if the search was not stopped.
     */
    private synchronized void doneIfFinished() {
    	if (countThread == 0 && !isFinding && !stop) {
    		doneCallback.execute();
    	}
    }

    /**
     * The check and the increment happen under one lock, so two walkers can never both take the
     * last free slot.
     */
    private synchronized boolean isCanNewThread() {
    	if (countThread < MAX_THREAD) {
    		incThread();
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public void searchAllFiles(FileCriteria fc) {
    	// Set before walking, so isWorkeNow reports busy even before any helper has started.
    	isFinding = true;
    	try {
    		for (String path : fc.getPaths()) {
        		search(new File(path));
    		}
    	} finally {
    		// decThread holds the same lock, so whichever of the top-level walk and the last
    		// helper finishes last sees both conditions met and fires the callback.
    		synchronized (this) {
    			isFinding = false;
    			doneIfFinished();
    		}
    	}
    }
    private void search(final File file) {
    	EventLog.OUT.log("Searching directory ... " + file.getAbsoluteFile());
    	// listFiles returns null for a path that is not a directory or cannot be listed, and such
    	// a path is logged as denied.
    	File[] listFiles = file.listFiles();
    	if (file.canRead() && listFiles != null) {
    		List<CLFile> list = new ArrayList<CLFile>(listFiles.length);
	    	for (final File temp : listFiles) {
	    		if (temp.isDirectory()) {
	                // A stopped walk returns without adding the files this folder has gathered so
	                // far.
	                if (stop) {
	    				return;
	    			}
	                if (isCanNewThread()) {
	                	Thread thr = new Thread(new Runnable() {
							public void run() {
								try {
									search(temp);
								} finally {
		                			// The counter drops in finally even if the helper's walk
		                			// throws.
		                			decThread();
								}
								
							}
						});
	                	thr.start();
		            } else {
		            	search(temp);
		            }
	            } else if (temp.isFile()) {
				    // isFile leaves out entries that are neither files nor directories, and the
				    // stored path is absolute.
				    list.add(new CLFile(temp.getAbsoluteFile().toString(), temp.length(), new Date(temp.lastModified())));
	            }
	        }
	    	// Adds the files with one locked call per folder instead of one per file.
	    	addToAll(list);
    	} else {
    		EventLog.OUT.log("Permission Denied" + file.getAbsoluteFile());
	    }  
    }
}

/*
 * Base for duplicate finders: getFiles runs before suspend, and stop sets a flag that the work in
 * progress can read from another thread.
 */
package com.tordarix.fileutils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A way to find duplicates: getFiles prepares what the method compares, suspend groups the files.
 */
public abstract class ADuplicateMethod {
    /**
     * Shared by all methods, so every new group gets a fresh number.
     */
    protected static int groupIndex = 0;
    /**
     * An AtomicBoolean, so a stop set on one thread is seen by the thread doing the work.
     */
    protected AtomicBoolean stop = new AtomicBoolean(false);

    public abstract int getSuspendTime();

    public abstract void getFiles(List<CLFile> list);

    public abstract List<CLFile> suspend(List<CLFile> listAll);

    public void stop() {
        this.stop.set(true);
    }
}

/*
 * Callback base through which a search delivers the files it finds, in batches.
 */
package com.tordarix.fileutils;

import java.util.List;

/**
 * Receives each batch of files that a search hands on.
 */
public abstract class AListFileAction {
    public abstract void action(List<CLFile> list);
}

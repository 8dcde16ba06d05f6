/*
 * Callback type through which a search passes found files in batches; NULL lets a caller skip them
 * without null checks.
 */
package com.tordarix.fileutils;

import java.util.List;

/**
 * Receives each batch of files that a search hands on. NULL does nothing with them.
 */
public abstract class AListFileAction {
	public static final AListFileAction NULL = new AListFileAction() {
		@Override
		public void action(List<CLFile> list) {
		}
	};

	public abstract void action(List<CLFile> list);
}

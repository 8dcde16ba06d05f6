/*
 * Callback interface; NULL is a shared no-op, so callers need no null checks.
 */
package com.tordarix.fileutils;

/**
 * A callback without arguments, for example the end of a search. NULL does nothing.
 */
public interface Function {
	Function NULL = new Function() {
		@Override
		public void execute() {
		}
	};

	void execute();
}

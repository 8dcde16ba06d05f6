/*
 * A replaceable global log sink: OUT is public and not final, so assigning it redirects every
 * later log call.
 */
package com.tordarix.fileutils;

/**
 * Where the searches report what they are doing; OUT prints each event on standard output until
 * the program puts its own logger there.
 */
public abstract class EventLog {
	public static EventLog OUT = new EventLog() {
		@Override
		public void log(String event) {
			System.out.println(event);
		}
	};

	public abstract void log(String event);
}

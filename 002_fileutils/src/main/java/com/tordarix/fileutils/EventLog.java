/*
 * OUT is a public static field that is not final, so one assignment redirects the logging of every
 * caller in the process.
 */
package com.tordarix.fileutils;

/**
 * Where the searches and duplicate methods report what they are doing; OUT prints each event on
 * standard output until a caller puts its own logger there.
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

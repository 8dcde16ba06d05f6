/*
 * A single-method callback, so a lambda or a method reference can implement it.
 */
package com.tordarix.callback;

/**
 * A callback without arguments, for example the end of a search.
 */
public interface Function {
    void execute();
}

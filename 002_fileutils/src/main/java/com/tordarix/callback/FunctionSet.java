/*
 * A generic single-method callback; T fixes the type of the value handed to set.
 */
package com.tordarix.callback;

/**
 * A callback that is handed one value, for example the folders a search has finished.
 */
public interface FunctionSet<T> {
    void set(T value);
}

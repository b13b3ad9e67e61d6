/*
 * Callback taking an int column index and a value of type T.
 */
package com.zoho.mickey.util.function;

@FunctionalInterface
public interface IntObjConsumer<T> {
    void accept(int columnIndex, T value);
}

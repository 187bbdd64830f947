/*
 * Same three callbacks as AsyncIterator.IterationListener; IteratorResolver accepts only that
 * nested type.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

public interface IterationListener<T>{
    void run (IteratorResolver resolver, T item);
    void onCompleted();
    void onFailed();
}

/*
 * Runs list items one at a time through callbacks: forEach wraps the list's iterator in an
 * IteratorResolver and requests the first item.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import java.util.List;

public class AsyncIterator {
    public static <T> void forEach (List<T> items, IterationListener<T> iterationListener) {
        new IteratorResolver(items.iterator(), iterationListener).next();
    }

    public interface IterationListener<T>{
        void run (IteratorResolver resolver, T item);
        void onCompleted();
        void onFailed();

    }
}

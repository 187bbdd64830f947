/*
 * Drives callback-paced iteration: each next call hands one item to listener.run, which must call
 * next again to continue or abort to stop via onFailed; an exhausted iterator triggers
 * onCompleted.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import java.util.Iterator;

public class IteratorResolver {
    public Iterator iterator;
    public AsyncIterator.IterationListener listener;

    public <T> IteratorResolver(Iterator<T> iterator, AsyncIterator.IterationListener<T> listener) {
        this.iterator = iterator;
        this.listener = listener;
    }

    /**
     * Leaves both fields null, so setIterator and setListener must run before next, hasNext or
     * abort.
     */
    public IteratorResolver(){}

    public void abort (){
        listener.onFailed();
    }

    public boolean hasNext (){
        return iterator.hasNext();
    }

    public void next (){
        if(hasNext()){
            Object item = iterator.next();
            listener.run(this, item);
        }else{
            listener.onCompleted();
        }
    }

    public void setIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    public void setListener(AsyncIterator.IterationListener listener) {
        this.listener = listener;
    }
}

/*
 * Wraps a LinkedList, and every method synchronizes on the queue object, so offers and polls from
 * different threads each run whole.
 */
package com.sydalix.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A FIFO queue that keeps at most limit items: offering to a full queue drops the oldest.
 */
public class LimitQueue<E> implements Iterable<E> {

    private final int mLimit;
    private final LinkedList<E> mQueue = new LinkedList<>();

    public LimitQueue(int limit) {
        mLimit = limit;
    }

    public synchronized boolean offer(E e) {
        // The isEmpty test stops the loop when the limit is zero or negative, so such a queue
        // keeps only the newest item. With limit 3 and three items, one poll makes room and the
        // offer restores the size to 3.
        while (mQueue.size() >= mLimit && !mQueue.isEmpty()) {
            mQueue.poll();
        }
        return mQueue.offer(e);
    }

    public synchronized E poll() {
        return mQueue.poll();
    }

    public synchronized int size() {
        return mQueue.size();
    }

    public synchronized void clear() {
        mQueue.clear();
    }

    /**
     * Iterates over a copy, so the queue may change while the caller walks it.
     */
    @Override
    public synchronized Iterator<E> iterator() {
        return new ArrayList<>(mQueue).iterator();
    }
}

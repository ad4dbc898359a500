package com.telmelix.commercialcommon.utils;

import java.util.ArrayDeque;

/**
 * A queue of at most maxSize elements, oldest first: adding to a full queue drops the oldest.
 * Serializable, so it can be kept in the disk cache.
 */
public class FIFOQueue<E> extends ArrayDeque<E> {

    /**
     * Keep this unchanged so queues already cached on disk still deserialize.
     */
    private static final long serialVersionUID = 1L;

    private final int maxSize;

    private FIFOQueue(int maxSize) {
        // maxSize is only the initial capacity here; the bound is enforced in add.
        super(maxSize);
        this.maxSize = maxSize;
    }

    public static <E> FIFOQueue<E> create(int maxSize) {
        return new FIFOQueue<>(maxSize);
    }

    @Override
    public boolean add(E e) {
        // Only add drops the oldest; ArrayDeque's other insert methods do not pass through here.
        // For example, with maxSize 3 and a,b,c held, add(d) leaves b,c,d.
        if (size() >= maxSize) {
            poll();
        }
        return super.add(e);
    }
}

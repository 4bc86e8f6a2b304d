/*
 * Every method is synchronized on the instance, so one collection can be shared across threads.
 * add enforces the cap: when the list is full it either refuses the item or drops index 0, the
 * oldest insert, before appending.
 */
package com.talmetec.sdk.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of at most a given size; when full, adding drops the oldest entry if dropOldest is set.
 */
public class CacheCollection<T> {
    private final List<T> items = new ArrayList<>();
    private final int capacity;
    private final boolean dropOldest;

    private CacheCollection(int capacity, boolean dropOldest) {
        this.capacity = capacity;
        this.dropOldest = dropOldest;
    }

    public static <T> CacheCollection<T> create(int capacity, boolean dropOldest) {
        return new CacheCollection<>(capacity, dropOldest);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized T get(int index) {
        return items.get(index);
    }

    public synchronized boolean add(T item) {
        // Example with capacity 2: after adding a and b, adding c returns false without
        // dropOldest, and leaves [b, c] with it.
        if (items.size() >= capacity) {
            if (!dropOldest) {
                return false;
            }
            // Removing from the front of an ArrayList shifts every other entry down by one.
            items.remove(0);
        }
        return items.add(item);
    }

    public synchronized boolean remove(T item) {
        return items.remove(item);
    }

    public synchronized boolean removeAll(Collection<T> list) {
        return items.removeAll(list);
    }

    public synchronized boolean contains(T item) {
        return items.contains(item);
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }
}

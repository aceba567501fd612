/*
 * A small wrapper that makes a list thread-safe by holding this object's monitor for each single
 * call on the backing ArrayList.
 */
package com.quadalor.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayList whose calls are synchronized on this object. getDataList hands out the backing list
 * itself (for adapters), and access through it is not synchronized.
 */
public class SyncArrayList<T> {

    /**
     * The only storage; it is never replaced, so getDataList always returns the same list.
     */
    private final List<T> dataList = new ArrayList<T>();

    public synchronized boolean add(T item) {
        return dataList.add(item);
    }

    public synchronized void add(int index, T item) {
        dataList.add(index, item);
    }

    public synchronized T get(int index) {
        return dataList.get(index);
    }

    public synchronized T remove(int index) {
        return dataList.remove(index);
    }

    /**
     * Removes the first equal element; an int argument selects remove(int) instead, so removing by
     * value needs an object argument.
     */
    public synchronized boolean remove(Object item) {
        return dataList.remove(item);
    }

    public synchronized int size() {
        return dataList.size();
    }

    public synchronized void clear() {
        dataList.clear();
    }

    public synchronized boolean contains(Object item) {
        return dataList.contains(item);
    }

    /**
     * Anyone iterating the returned list should lock on this SyncArrayList to stay consistent with
     * the synchronized methods.
     */
    public List<T> getDataList() {
        return dataList;
    }
}

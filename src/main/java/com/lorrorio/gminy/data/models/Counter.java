package com.lorrorio.gminy.data.models;

/**
 * Badge count sent beside modules and categories: the id of the module or category and its
 * number of items.
 */
public class Counter {

    private long id;
    private int items;

    public long getId() {
        return id;
    }

    public int getItems() {
        return items;
    }
}

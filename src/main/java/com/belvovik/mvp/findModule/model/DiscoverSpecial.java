/*
 * One column entry with an id, a title and an image address, shown by ColumnAdapter.
 */
package com.belvovik.mvp.findModule.model;

/**
 * 专题
 */
public class DiscoverSpecial {
    private String id;
    private String title;
    private String image;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}

package com.lorrorio.gminy.data.models;

/**
 * Gallery image, stored as part of the imgs_json column of its owner.
 */
public class Image {

    public String url;
    public String descr;
}

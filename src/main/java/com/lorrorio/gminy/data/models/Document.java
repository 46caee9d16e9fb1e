package com.lorrorio.gminy.data.models;

/**
 * Document attached to a person, place or company, stored in its docs_json column. Opened by url
 * for its type, as files are.
 */
public class Document {

    public String title;
    public String url;
    public String type;
}

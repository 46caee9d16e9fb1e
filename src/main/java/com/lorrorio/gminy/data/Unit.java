/*
 * Fixed identity of one unit: its display name, numeric id and share link.
 */
package com.lorrorio.gminy.data;

public class Unit {

    public static final String NAME = "Sample Town";
    public static final int ID = 47;
    public static final String SHARE_URL = "https://www.app.example/go-sample-town";
}

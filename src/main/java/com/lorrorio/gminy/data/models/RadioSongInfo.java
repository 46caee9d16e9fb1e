package com.lorrorio.gminy.data.models;

/**
 * Reply of the song info URL. All values stay strings; end_at is the UTC end time of the song as
 * yyyy-MM-dd'T'HH:mm:ss.
 */
public class RadioSongInfo {

    public String artist;
    public String title;
    public String cover;
    public String end_at;
}

package com.lorrorio.gminy.data.models;

/**
 * One answer of a poll result with the number of votes it got. The text must not be null, since
 * stored answers are sorted by it.
 */
public class PollResultAnswer {

    public String text;
    public int votes;
}

package com.lorrorio.gminy.data.models;

/**
 * Results of one poll question. Stored as part of the results_json column of its poll, with the
 * answers sorted by text.
 */
public class PollResult {

    public String text;
    public PollResultAnswer[] answers;
}

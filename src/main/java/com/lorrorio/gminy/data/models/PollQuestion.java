package com.lorrorio.gminy.data.models;

/**
 * One question of a poll with the answers to choose from; one answer is picked per question.
 * Stored as part of the questions_json column of its poll.
 */
public class PollQuestion {

    public long id;
    public String text;
    public String[] answers;
}

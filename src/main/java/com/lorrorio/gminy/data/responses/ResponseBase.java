package com.lorrorio.gminy.data.responses;

/**
 * Fields every reply may carry. ts is the server time in seconds; reported comes only with the
 * reply to reporting a comment, "3" meaning the comment was taken down.
 */
public class ResponseBase {

    public boolean error;
    public String msg;
    public long ts;
    public String reported;
}

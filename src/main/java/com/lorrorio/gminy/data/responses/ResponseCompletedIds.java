package com.lorrorio.gminy.data.responses;

/**
 * Ids of the polls filled or budget projects voted by the signed-in user. Boxed, as the DBAdapter
 * methods taking them are Long varargs.
 */
public class ResponseCompletedIds extends ResponseBase {

    public Long[] data;
}

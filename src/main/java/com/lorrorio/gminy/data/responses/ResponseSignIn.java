package com.lorrorio.gminy.data.responses;

/**
 * Extends ResponseUserData because the whole reply is saved as user_data_full and read back as
 * ResponseUserData, so the profile it carries is kept.
 */
public class ResponseSignIn extends ResponseUserData {

    public String token;
    public long userId;
}

package com.lorrorio.gminy.data.models;

/**
 * Social network link of a person, place or company, stored in its social_media_json column. The
 * type names the network, e.g. "facebook".
 */
public class SocialMedia {

    public String type;
    public String url;
}

package com.lorrorio.gminy.data.models;

/**
 * Base of the items that can be liked, commented and shared. Declares no id or isDeleted, since
 * every subclass declares its own and Gson refuses a field name twice in one hierarchy.
 */
public abstract class SocialContent {

    public int likes;
    public int dislikes;
    public int comments;

    public abstract String getShareTitle();

    public abstract String getShareImage();

    public abstract String getShareDescription();
}

/*
 * Lists the string codes that identify kinds of content; Module extends this class and so inherits
 * them, and several strings differ from the constant names, for example CONTENTS_NEWSROOM is
 * "cats" and CONTENTS_PERSONS is "people".
 */
package com.lorrorio.gminy.data.models;

public class Content {

    public static final String CONTENTS_PLACES = "places";
    public static final String CONTENTS_NEWS = "news";
    public static final String CONTENTS_NEWSROOM = "cats";
    public static final String CONTENTS_EVENTS = "events";
    public static final String CONTENTS_REPORTS = "reports";
    public static final String CONTENTS_COMPANIES = "company";
    public static final String CONTENTS_COUPONS = "coupons";
    public static final String CONTENTS_OFFERS = "offers";
    /**
     * CONTENTS_CATEGORIES is the singular "category" and CONTENTS_COMPANIES is "company", while
     * most other codes are plural.
     */
    public static final String CONTENTS_CATEGORIES = "category";
    public static final String CONTENTS_FILES = "files";
    public static final String CONTENTS_POLLS = "polls";
    public static final String CONTENTS_TEXTS = "text";
    public static final String CONTENTS_BUDGET = "budget";
    public static final String CONTENTS_RADIO = "radio";
    public static final String CONTENTS_VERIFICATION = "verifications";
    public static final String CONTENTS_OBITS = "obits";
    public static final String CONTENTS_PERSONS = "people";
}

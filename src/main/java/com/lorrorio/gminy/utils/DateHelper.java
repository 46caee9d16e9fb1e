package com.lorrorio.gminy.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps are in seconds and are shown in the device's time zone, with Polish date formats.
 */
public class DateHelper {

    private static final Locale LOCALE_PL = new Locale("pl", "PL");

    /**
     * For example "05.03.2024 14:30".
     */
    public static String tsToDateTime(long ts) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", LOCALE_PL).format(new Date(ts * 1000L));
    }

    /**
     * For example "05.03.2024".
     */
    public static String tsToDate(long ts) {
        return new SimpleDateFormat("dd.MM.yyyy", LOCALE_PL).format(new Date(ts * 1000L));
    }

    /**
     * The full Polish date, for example "wtorek, 5 marca 2024".
     */
    public static String convertTimeStampToFullDate(long ts) {
        return DateFormat.getDateInstance(DateFormat.FULL, LOCALE_PL).format(new Date(ts * 1000L));
    }

    /**
     * Reads a birth date written as "dd-MM-yyyy". Text that does not parse gives today.
     */
    public static Date birthToDate(String birth) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy", LOCALE_PL).parse(birth);
        } catch (ParseException e) {
            return new Date();
        }
    }
}

/*
 * Converts date strings between formats, parsing and printing both in the fixed GMT+05:30 zone so
 * the device zone never shifts the result. When parsing fails, the stored server date stands in;
 * when formatting fails, the result is an empty string.
 */
package com.renvenix.vdcs.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    private static DateFormatter instance;

    DateFormatter() {

    }

    private TimeZone getIstTimeZone() {
        return TimeZone.getTimeZone("GMT+05:30"); // 19800000
    }

    /**
     * Lazy creation without locking; createInstance replaces the shared instance unconditionally.
     */
    public static DateFormatter getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    public static void createInstance() {
        instance = new DateFormatter();
    }

    /**
     * Example: "14:30" with "HH:mm" to "HHmm" gives "1430". Both formatters use the default
     * locale, so month and day names follow the device.
     */
    public String convertDateFormat(String olddate, String oldFormat, String newFormat) {

        Date date = null;

        try {

            SimpleDateFormat formatter = new SimpleDateFormat(oldFormat);
            formatter.setTimeZone(getIstTimeZone());
            date = formatter.parse(olddate);
        } catch (Exception e) {
            date = getServerDate();
        }

        String newDateTimeString = "";

        try {
            SimpleDateFormat targetFormatter = new SimpleDateFormat(newFormat);
            targetFormatter.setTimeZone(getIstTimeZone());

            newDateTimeString = targetFormatter.format(date);

        } catch (Exception e1) {
            newDateTimeString = "";
        }

        return newDateTimeString;
    }

    /**
     * Reads PREF_SERVER_DATE as MM-dd-yyyy, giving midnight of that day in GMT+05:30. A missing
     * key yields "", which fails to parse, so the current time is returned instead.
     */
    public Date getServerDate() {
        String serverDate = AppPreferences.getStringOrDefault("PREF_SERVER_DATE", "");
        Date lDate = null;

        try {

            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            formatter.setTimeZone(getIstTimeZone());

            if (serverDate == null)
                serverDate = formatter.format(new Date());

            lDate = formatter.parse(serverDate);

        } catch (Exception ex) {
            lDate = new Date();
        }

        return lDate;
    }
}

/*
 * Converts between Date and String, either with a shared default pattern or with a
 * SimpleDateFormat the caller passes in. Each method returns null instead of throwing when the
 * input is null, empty or the text "null", or when parsing fails. It also holds the pattern
 * strings that callers use to build their own formats.
 */
package com.jalraro.android.freedomsecurity.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

    public static final String TAG = FormatUtil.class.getSimpleName();
    public static final String DATE_FORMAT_LONG = "MMM dd, yyyy, hh:mm aa";
    public static final String DATE_FORMAT_CAMERA_TIMER = "hh:mm:ss aa";
    /**
     * The digits 000 are not pattern letters, so SimpleDateFormat copies them as literal text
     * after the 14 time digits, giving 17 characters.
     */
    public static final String DATE_FORMAT_CAMERA = "yyyyMMddHHmmss000";
    public static final String DATE_FORMAT_CAMERA_SYSTEM_TIME = "yyyyMMddHHmmss";

    public static final String DATE_FORMAT_COMMENT = "MM/dd/yy, hh:mm aa";

    public static final String DATE_FORMAT_TIME = "hh:mm aa";

    /**
     * T and Z are quoted literals, so the time uses the default time zone and the Z is only text,
     * not a UTC marker.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'");

    public static String dateToString(Date date){
        return date == null?null:sdf.format(date);
    }

    public static String dateToString(Date date, SimpleDateFormat sdf){
        return (date==null||sdf==null)?null:sdf.format(date);
    }

    public static Date stringToDate (String stringDate){
        Date date = null;
        // The string "null" is matched in any case and treated like a missing value.
        if (stringDate != null && stringDate.length() != 0 && !stringDate.equalsIgnoreCase("null")) {
            try {
                date = sdf.parse(stringDate);
            } catch (ParseException e) {
                LogUtils.error(TAG, "Error parsing string date", e);
                date = null;
            }
        }
        return date;
    }

    /**
     * The format may be null only when the string fails the checks below; otherwise sdf.parse is
     * called on it.
     */
    public static Date stringToDate (String stringDate, SimpleDateFormat sdf){
        Date date = null;
        if (stringDate != null && stringDate.length() != 0 && !stringDate.equalsIgnoreCase("null")) {
            try {
                date = sdf.parse(stringDate);
            } catch (ParseException e) {
                LogUtils.error(TAG, "Error parsing string date", e);
                date = null;
            }
        }
        return date;
    }
}

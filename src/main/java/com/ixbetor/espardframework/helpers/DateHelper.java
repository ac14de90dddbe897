package com.ixbetor.espardframework.helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateHelper {

    /**
     * @param remaining_time remaining time in seconds
     * @return remaining human readable time - returns string like :  2 hours, 1:30, 3 seconds
     */
    public static String getRemainingValidTimeForRequest(Long remaining_time) {
        String result;
        // remaining_time is a Long; a null value throws NullPointerException on unboxing.
        if (remaining_time < 60)
            result = UtilityHelper.persianNumber(remaining_time + "") + " ثانیه";
        else if (remaining_time < 3600) {
            // Long divided by int is already integer division, so ceil changes nothing: 90 gives
            // minutes 1 and seconds 30.
            int minutes = (int) Math.ceil(remaining_time / 60);
            int seconds = (int) (remaining_time - minutes * 60);
            result = UtilityHelper.persianNumber(minutes + ":" + String.format(Locale.US, "%02d", seconds));
        } else {
            // Whole hours only, rounded down: 7199 seconds shows as 1 hour.
            result = UtilityHelper.persianNumber(remaining_time / 3600 + "") + " ساعت";
        }
        return result;
    }

    public static Date getGregorianDateFromString(String date_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            // Returns null when date_time does not match the pattern.
            date = sdf.parse(date_time);
        } catch (ParseException ignored) {
        }
        return date;
    }

    public static String getPersianDateFrom(long unixTime, String format) {
        if (format == null)
            format = "yyyy-MM-dd HH:mm:ss";

        return getPersianDateFrom(unixTime, format, true);
    }

    /**
     * unixTime here is in milliseconds, while getPersianDateFrom takes seconds.
     */
    public static JalaliCalendar getJalaliCalendarFromUnixTime(long unixTime) {

        Date date = new Date();
        date.setTime(unixTime);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        JalaliCalendar jc = new JalaliCalendar();
        jc.fromGregorian(gc);

        return jc;
    }

    public static JalaliCalendar getJalaliCalendarFromString(String aDate, String format) {

        format = format == null ? "yyyy-MM-dd HH:mm:ss" : format;
        DateFormat parser = new SimpleDateFormat(format);
        Date date;
        try {
            date = parser.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Null signals a parse failure.
            return null;
        }
        return getJalaliCalendarFromUnixTime(date.getTime());

    }

    /**
     * d ⇒ 13 (day of month)
     * dd ⇒ 13 (day of month, two digits)
     * <p/>
     * MM ⇒ 6 (month)
     * MMM ⇒ شهریور (month)
     * <p/>
     * yy ⇒ 1392 (year)
     * yyyy ⇒ 1392 (year)
     * <p/>
     * E ⇒  سه‌شنبه (day of week)
     * <p/>
     * HH ⇒ 11 (hour in 24-hour format, 0-23)
     * mm ⇒ 25 (minute)
     * ss ⇒ 07 (second)
     *
     * @param unixTime   Time in Second
     * @param format     input time format
     * @param persianNum convert digits to Persian digits
     * @return formatted Jalali date
     */
    public static String getPersianDateFrom(long unixTime, String format, boolean persianNum) {
        Calendar c = Calendar.getInstance();
        // unixTime is in seconds. Only year, month and day go through JalaliCalendar; hour,
        // minute and second are taken from the default time zone as they are.
        c.setTimeInMillis(unixTime * 1000);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int i = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);

        JalaliCalendar jc = new JalaliCalendar(new GregorianCalendar(y, m, d));

        // Order matters: longer tokens are replaced before their prefixes (yyyy before yy, MMM
        // before MM, dd before d), otherwise yyyy would turn into the year twice. Every occurrence
        // is replaced, including letters in literal text. The hour is not padded but the minute
        // and second are, so 9:05 stays 9:05.
        format = format.replace("HH", h + "");
        format = format.replace("mm", String.format(Locale.US, "%02d", i));
        format = format.replace("ss", String.format(Locale.US, "%02d", s));
        format = format.replace("yyyy", jc.getYear() + "");
        format = format.replace("yy", jc.getYear() + "");
        format = format.replace("MMM", jc.getMonthString());
        format = format.replace("MM", jc.getMonth() + "");
        format = format.replace("E", jc.getDayOfWeekString());
        format = format.replace("dd", String.format(Locale.US, "%02d", jc.getDay()));
        format = format.replace("d", jc.getDay() + "");

        if (persianNum)
            return UtilityHelper.persianNumber(format);
        return format;
    }

    /**
     * @param aDate Gregorian Date as String
     * @param format dateformat (default => yyyy-MM-dd HH:mm:ss)
     * @return UnixTime as long in Second
     */
    public static long getUnixTimeFromGregorianDateString(String aDate, String format) {
        format = format == null ? "yyyy-MM-dd HH:mm:ss" : format;
        DateFormat parser = new SimpleDateFormat(format);
        Date date;
        try {
            date = parser.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 is returned on a parse error, the same value as the epoch itself.
            return 0;
        }
        // Milliseconds are cut down to whole seconds.
        return date.getTime() / 1000;

    }


    /**
     * @param date Date to be converted to string
     * @param format dateformat (default => yyyy-MM-dd HH:mm:ss)
     * @return string as gregorian date format
     */
    public static String getGregorianDateStringFromDate(Date date, String format) {
        format = format == null ? "yyyy-MM-dd HH:mm:ss" : format;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }


    /**
     * @param unixTime UnixTime in Second
     * @return Date format
     */
    public static Date getDateFromUnixTime(long unixTime) {

        Calendar cal = Calendar.getInstance();
        // Seconds are multiplied by 1000.
        cal.setTimeInMillis(unixTime * 1000);
        return cal.getTime();
    }

    /**
     * @return current time in seconds
     */
    public static long getTimeInSecond() {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis() / 1000;
    }

    /**
     * @param date         Gregorian date
     * @param numericDates return "یک روز" instead of "دیروز" and the like
     * @return elapsed time as Persian text
     */
    public static String timeAgoSinceDate(Date date, boolean numericDates) {
        Date now = new Date();
        // These are fixed-length units in seconds: YEAR is 31,536,000 and MONTH is 2,628,000
        // (30.42 days), with no leap years or calendar months.
        int YEAR = 365 * 24 * 60 * 60;
        int MONTH = YEAR / 12; //30.41666666 days
        int WEEK = 7 * 24 * 60 * 60;
        int DAY = 24 * 60 * 60;

        // This is negative for future dates, which fall through to the last return.
        long dif = (now.getTime() - date.getTime()) / 1000;

        // Units are checked from largest down and the first match wins. Rows for two or more units
        // show the truncated count, so 5 days and 3 hours shows as 5 days. Single-unit rows use
        // numericDates to choose between two fixed texts.
        if (dif >= YEAR * 2) {
            return (int) (dif / YEAR) + " سال";
        }
        if (dif >= YEAR) {
            return numericDates ? "یک سال" : "پارسال";
        }
        if (dif >= MONTH * 2) {
            // The cast applies to dif before the division; dif is under two years here, so it fits
            // in an int.
            return (int) dif / MONTH + " ماه";
        }
        if (dif >= MONTH) {
            return numericDates ? "یک ماه" : "ماه قبل";
        }
        if (dif >= WEEK * 2) {
            return (int) dif / WEEK + " هفته";
        }
        if (dif >= WEEK) {
            return numericDates ? "یک هفته" : "هفته قبل";
        }
        if (dif >= DAY * 2) {
            return (int) dif / DAY + " روز";
        }
        if (dif >= DAY) {
            return numericDates ? "یک روز" : "دیروز";
        }
        if (dif >= 3600 * 2) {
            return (int) dif / 3600 + " ساعت";
        }
        if (dif >= 3600) {
            return numericDates ? "یک ساعت" : "یک ساعت";
        }
        if (dif >= 60 * 2) {
            return (int) dif / 60 + " دقیقه";
        }
        if (dif >= 60) {
            return numericDates ? "یک دقیقه" : "یک دقیقه";
        }
        // Below 3 seconds, and for any negative dif, the final text is returned.
        if (dif >= 3) {
            return dif + " ثانیه";
        }
        return "هم اکنون";
    }
}

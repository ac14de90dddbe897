package com.ixbetor.espardframework.helpers;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A Jalali (Solar Hijri) date: year, month 1..12 and day 1..31.
 * <p/>
 * Conversion goes through a day number and the table of years at which the 33-year leap cycle
 * shifts, so it is exact for Jalali years -61 to 3177.
 */
public class JalaliCalendar {

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    // Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday first.
    private static final String[] WEEKDAY_NAMES = {"یک‌شنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنج‌شنبه",
            "جمعه", "شنبه"};

    // Jalali years at which the leap-year pattern changes.
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097,
            2192, 2262, 2324, 2394, 2456, 3178};

    private int year;
    private int month;
    private int day;

    /**
     * Today.
     */
    public JalaliCalendar() {
        this(new GregorianCalendar());
    }

    public JalaliCalendar(GregorianCalendar gc) {
        fromGregorian(gc);
    }

    /**
     * @param month 1..12
     * @param day   1..31
     */
    public JalaliCalendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Takes over the calendar date of gc, in gc's own time zone.
     */
    public void fromGregorian(GregorianCalendar gc) {
        int jdn = gregorianToDayNumber(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH));
        int gy = dayNumberToGregorian(jdn)[0];
        int jy = gy - 621;
        int[] cal = jalaliYearInfo(jy);
        int k = jdn - gregorianToDayNumber(gy, 3, cal[2]);
        if (k >= 0) {
            if (k <= 185) {
                // Months 1 to 6 have 31 days.
                year = jy;
                month = 1 + k / 31;
                day = k % 31 + 1;
                return;
            }
            k -= 186;
        } else {
            // Before 1 Farvardin: the last months of the previous Jalali year.
            jy--;
            k += 179;
            if (cal[0] == 1) k++;
        }
        year = jy;
        month = 7 + k / 30;
        day = k % 30 + 1;
    }

    /**
     * @return this date at local midnight
     */
    public GregorianCalendar toGregorian() {
        int[] g = dayNumberToGregorian(toDayNumber());
        return new GregorianCalendar(g[0], g[1] - 1, g[2]);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getMonthString() {
        return MONTH_NAMES[month - 1];
    }

    public String getDayOfWeekString() {
        return WEEKDAY_NAMES[toGregorian().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 31 days for months 1..6, 30 for 7..11, and 30 for Esfand only in a leap year.
     */
    public int getMonthLength() {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return jalaliYearInfo(year)[0] == 0 ? 30 : 29;
    }

    private int toDayNumber() {
        int[] cal = jalaliYearInfo(year);
        return gregorianToDayNumber(cal[1], 3, cal[2]) + (month - 1) * 31 - (month / 7) * (month - 7) + day - 1;
    }

    /**
     * @return {years since the last leap year (0 means jy is leap), Gregorian year of 1 Farvardin,
     * March day of 1 Farvardin}
     */
    private static int[] jalaliYearInfo(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        if (jy < jp || jy >= BREAKS[BREAKS.length - 1]) {
            throw new IllegalArgumentException("Jalali year out of range: " + jy);
        }
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) break;
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        // Leap years counted up to jy, against those of the Gregorian calendar.
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) leapJ++;
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33;
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) leap = 4;
        return new int[]{leap, gy, march};
    }

    /**
     * Julian day number of a proleptic Gregorian date (month 1..12).
     */
    private static int gregorianToDayNumber(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    /**
     * @return {year, month 1..12, day}
     */
    private static int[] dayNumberToGregorian(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = (j % 1461) / 4 * 5 + 308;
        int gd = (i % 153) / 5 + 1;
        int gm = (i / 153) % 12 + 1;
        int gy = j / 1461 - 100100 + (8 - gm) / 6;
        return new int[]{gy, gm, gd};
    }
}

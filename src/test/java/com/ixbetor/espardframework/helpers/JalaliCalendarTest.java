/*
 * Checks JalaliCalendar against fixed Gregorian and Jalali date pairs in both directions, month
 * lengths in common and leap years, and the Persian names of months and weekdays.
 */
package com.ixbetor.espardframework.helpers;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

public class JalaliCalendarTest {

    /**
     * Converts Gregorian to Jalali and back again, comparing dates as strings so that a failure
     * shows both. gm is 1-based and shifted to GregorianCalendar's 0-based month.
     */
    private static void assertJalali(int gy, int gm, int gd, int jy, int jm, int jd) {
        JalaliCalendar j = new JalaliCalendar(new GregorianCalendar(gy, gm - 1, gd));
        assertEquals(gy + "-" + gm + "-" + gd, jy + "/" + jm + "/" + jd, j.getYear() + "/" + j.getMonth() + "/" + j.getDay());
        GregorianCalendar back = new JalaliCalendar(jy, jm, jd).toGregorian();
        assertEquals(jy + "/" + jm + "/" + jd, gy + "-" + gm + "-" + gd,
                back.get(Calendar.YEAR) + "-" + (back.get(Calendar.MONTH) + 1) + "-" + back.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void convertsAroundYearEndsBothWays() {
        // 1402 is a common year, 1403 a leap year
        assertJalali(2024, 3, 19, 1402, 12, 29);
        // After the 29th of month 12 in common 1402, the next day is 1403/1/1.
        assertJalali(2024, 3, 20, 1403, 1, 1);
        // 1403 is leap, so its month 12 reaches the 30th before 1404 begins.
        assertJalali(2025, 3, 20, 1403, 12, 30);
        assertJalali(2025, 3, 21, 1404, 1, 1);
        // 1399 is also leap: its last month has a 30th day.
        assertJalali(2021, 3, 20, 1399, 12, 30);
        assertJalali(2021, 3, 21, 1400, 1, 1);
        // the end of the 31-day half and the Gregorian new year
        assertJalali(2024, 9, 21, 1403, 6, 31);
        assertJalali(2024, 9, 22, 1403, 7, 1);
        // The Gregorian year change falls inside Jalali month 10 and restarts no Jalali count.
        assertJalali(2024, 12, 31, 1403, 10, 11);
        assertJalali(2025, 1, 1, 1403, 10, 12);
    }

    @Test
    public void monthLengthFollowsLeapYears() {
        assertEquals(31, new JalaliCalendar(1403, 6, 1).getMonthLength());
        assertEquals(30, new JalaliCalendar(1403, 7, 1).getMonthLength());
        // Months 7 to 11 have 30 days. Month 12 has 30 days only in a leap year, as 1403 shows,
        // and 29 otherwise.
        assertEquals(30, new JalaliCalendar(1403, 11, 1).getMonthLength());
        assertEquals(30, new JalaliCalendar(1403, 12, 1).getMonthLength());
        assertEquals(29, new JalaliCalendar(1404, 12, 1).getMonthLength());
        assertEquals(29, new JalaliCalendar(1407, 12, 1).getMonthLength());
        // five years after 1403, not four
        assertEquals(30, new JalaliCalendar(1408, 12, 1).getMonthLength());
    }

    @Test
    public void namesMonthAndWeekdayInPersian() {
        // The month here is Calendar's constant, not a 1-based number as in assertJalali.
        JalaliCalendar j = new JalaliCalendar(new GregorianCalendar(1979, Calendar.FEBRUARY, 11));
        assertEquals(22, j.getDay());
        assertEquals("بهمن", j.getMonthString());
        assertEquals("یک‌شنبه", j.getDayOfWeekString());
        // Dates built from Jalali fields test the name lookups apart from the Gregorian
        // conversion.
        assertEquals("فروردین", new JalaliCalendar(1400, 1, 1).getMonthString());
        assertEquals("جمعه", new JalaliCalendar(1405, 9, 27).getDayOfWeekString());
    }
}

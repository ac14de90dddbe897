/*
 * Checks UtilityHelper's text helpers. persianNumber writes the ASCII digits of a string or number
 * as Persian digits and leaves other characters alone, and engNumber maps Persian and Arabic-Indic
 * digits back to ASCII; both return null for null. inMoneyFormat groups thousands with commas in
 * Persian digits, and md5 gives a lowercase hex digest.
 */
package com.ixbetor.espardframework.helpers;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UtilityHelperTest {

    @Test
    public void convertsDigitsBothWays() {
        assertEquals("۱:۳۰ ساعت", UtilityHelper.persianNumber("1:30 ساعت"));
        assertEquals("۱۴۰۳", UtilityHelper.persianNumber(1403));
        // applying it again changes nothing, which keeps text watchers from looping
        assertEquals("۱۲۳ abc", UtilityHelper.persianNumber(UtilityHelper.persianNumber("123 abc")));
        assertEquals("0123456789", UtilityHelper.engNumber("۰۱۲۳۴۵۶۷۸۹"));
        // ٤ and ٥ are the Arabic-Indic forms, not the Persian ۴ and ۵, and they still come back as
        // ASCII.
        assertEquals("45 x", UtilityHelper.engNumber("٤٥ x"));
        assertEquals("12", UtilityHelper.engNumber("12"));
        assertNull(UtilityHelper.persianNumber((String) null));
        assertNull(UtilityHelper.engNumber(null));
    }

    @Test
    public void formatsMoneyWithGroupsInPersianDigits() {
        assertEquals("۱,۲۳۴,۵۶۷", UtilityHelper.inMoneyFormat(1234567L, false));
        assertEquals("۹۹۹", UtilityHelper.inMoneyFormat(999, false));
        assertEquals("۰", UtilityHelper.inMoneyFormat(0, false));
        // The minus stays an ASCII hyphen in front, and grouping counts only the digits: -1500
        // becomes -۱,۵۰۰.
        assertEquals("-۱,۵۰۰", UtilityHelper.inMoneyFormat(-1500, false));
        assertEquals("۱۰,۰۰۰,۰۰۰,۰۰۰", UtilityHelper.inMoneyFormat(10000000000L, false));
    }

    @Test
    public void md5IsLowercaseHexOfUtf8() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", UtilityHelper.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UtilityHelper.md5("abc"));
        assertEquals("78903c575b0dda53c4a7644a2dd36d0e", UtilityHelper.md5("سلام"));
    }
}

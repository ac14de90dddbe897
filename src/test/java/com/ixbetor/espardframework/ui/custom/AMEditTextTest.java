/*
 * Runs AMEditText under Robolectric. A prefix set with setPrefix stays in front of the text
 * through setText, deletes and cursor moves, while text() returns only what follows it. With
 * formatAsMoney, the digits show grouped in Persian form while text() reads back plain ASCII
 * digits.
 */
package com.ixbetor.espardframework.ui.custom;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AMEditTextTest {

    private static final String PREFIX = "تهران، ";

    @Test
    public void prefixStaysInFrontAndCannotBeDeleted() {
        AMEditText input = new AMEditText(RuntimeEnvironment.getApplication());
        input.setPrefix(PREFIX);
        assertEquals(PREFIX, input.getText().toString());

        // Text set without the prefix gets it put in front, and text that already starts with it
        // does not get a second copy.
        input.setText("خیابان آزادی");
        assertEquals(PREFIX + "خیابان آزادی", input.getText().toString());
        assertEquals("خیابان آزادی", input.text());
        input.setText(PREFIX + "ونک");
        assertEquals(PREFIX + "ونک", input.getText().toString());

        // Deleting into the prefix, or everything, keeps the prefix.
        input.getText().delete(2, PREFIX.length() + 1);
        // Of the range from 2 to one past the prefix, only the character after the prefix stays
        // deleted, so ونک loses its first letter.
        assertEquals(PREFIX + "نک", input.getText().toString());
        input.getText().delete(0, input.length());
        assertEquals(PREFIX, input.getText().toString());
        // A cursor placed inside the prefix is pushed to just after it.
        input.setSelection(0);
        assertEquals(PREFIX.length(), input.getSelectionStart());
    }

    @Test
    public void moneyIsGroupedWhileTypingAndReadBackAsPlainDigits() {
        AMEditText input = new AMEditText(RuntimeEnvironment.getApplication());
        input.formatAsMoney = true;
        input.setText("1234567");
        assertEquals("۱,۲۳۴,۵۶۷", input.getText().toString());
        assertEquals("1234567", input.text());
        input.getText().append("۸");
        assertEquals("۱۲,۳۴۵,۶۷۸", input.getText().toString());
        assertEquals("12345678", input.text());
        assertEquals(input.length(), input.getSelectionStart());
    }
}

package com.ixbetor.customer;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixbetor.espardframework.helpers.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * WelcomeActivity sends the user to the intro while "isFirstRun" is missing, so only the end of
     * the intro may write it, and then the user is back on the welcome screen.
     */
    @Test
    public void lastPageEndsFirstRunAndReturnsToWelcome() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // the first page is shown (it needs its arguments to be created)
        assertNotNull(activity.findViewById(R.id.linear_container));
        View next = activity.findViewById(R.id.intro_next_button);
        for (int page = 0; page < 3; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, activity.introPager.getCurrentItem());
        assertNull(UtilityHelper.sharedPreferencesGetValue(activity, "isFirstRun", "userDeviceInfo"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        next.performClick();

        assertEquals("false", UtilityHelper.sharedPreferencesGetValue(activity, "isFirstRun", "userDeviceInfo"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Checks that a signed-in user whose device is past its first run goes from the welcome screen
 * straight to home. The sign-in and the isFirstRun preference are both set before launch, because
 * the assertion is made right after launching.
 */
package com.ixbetor.customer;

import android.content.Intent;

import com.ixbetor.espardframework.helpers.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Test
    public void signedInUserGoesFromWelcomeToHome() throws Exception {
        Phone phone = new Phone(true);
        phone.signIn("09120000001");
        UtilityHelper.sharedPreferencesSetValue(RuntimeEnvironment.getApplication(), "isFirstRun", "false", "userDeviceInfo");
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(HomeActivity.class, phone.top().getClass());
    }
}

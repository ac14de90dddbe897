/*
 * Shows the first-run intro as four swipeable pages with a dot indicator and one button. The
 * button pages forward until the last page and then calls done. done stores the first-run flag and
 * restarts the task at WelcomeActivity. The indicator and the button label follow the pager
 * through its page change listener. Each page gets the screen's physical height in its arguments.
 */
package com.ixbetor.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixbetor.customer.IntroFragments.IntroFragment1;
import com.ixbetor.customer.IntroFragments.IntroFragment2;
import com.ixbetor.customer.IntroFragments.IntroFragment3;
import com.ixbetor.customer.IntroFragments.IntroFragment4;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;

/**
 * First-run intro: four pages, then back to the welcome screen. Finishing it records "isFirstRun"
 * so WelcomeActivity does not send the user here again.
 */
public class IntroActivity extends BaseActivity {

    ViewPager introPager;
    DotIndicator indicator;
    PrimaryButton nextButton;

    /**
     * Created once in onCreate and returned by the adapter as they are, so each position always
     * has the same fragment instance.
     */
    private Fragment[] pages;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_intro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(getResources().getColor(R.color.statusBarColor));

        introPager = (ViewPager) findViewById(R.id.intro_pager);
        indicator = (DotIndicator) findViewById(R.id.intro_indicator);
        nextButton = (PrimaryButton) findViewById(R.id.intro_next_button);

        // The pages centre their content when the screen is taller than 6 inches.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Bundle bundle = new Bundle();
        // Physical height in inches, pixels divided by vertical dpi; for example, 1920 px at 320
        // dpi gives 6.0.
        bundle.putDouble("displayHeight", metrics.heightPixels / (double) metrics.ydpi);

        pages = new Fragment[]{new IntroFragment1(), new IntroFragment2(), new IntroFragment3(), new IntroFragment4()};
        for (Fragment page : pages) {
            // All four pages share this one Bundle.
            page.setArguments(bundle);
        }

        introPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions run 0 to 3, matching the array.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        introPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setSelectedItem(position, true);
                updateNextButton();
            }
        });

        indicator.setNumberOfItems(pages.length);
        // Not animated, since this only sets the starting state.
        indicator.setSelectedItem(0, false);
        // onPageSelected does not fire for the first page, so the label is set here once.
        updateNextButton();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With four pages, indices 0 to 2 page forward and index 3 finishes the intro.
                if (introPager.getCurrentItem() < pages.length - 1) {
                    introPager.setCurrentItem(introPager.getCurrentItem() + 1);
                } else {
                    done();
                }
            }
        });
    }

    private void updateNextButton() {
        // The last page shows the start label instead of next.
        nextButton.setText(introPager.getCurrentItem() < pages.length - 1 ? "بعدی" : "شروع");
    }

    /**
     * Any non-null value ends the first run; WelcomeActivity only checks for null.
     */
    private void done() {
        // Stored in the "userDeviceInfo" preferences file under "isFirstRun", before the welcome
        // screen starts and reads it.
        UtilityHelper.sharedPreferencesSetValue(getApplicationContext(), "isFirstRun", "false", "userDeviceInfo");
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

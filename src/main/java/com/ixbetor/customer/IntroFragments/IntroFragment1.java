/*
 * Inflates the first intro page and, when the displayHeight argument is above 6.0, centers its
 * linear_container inside its RelativeLayout parent.
 */
package com.ixbetor.customer.IntroFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixbetor.customer.R;

public class IntroFragment1 extends Fragment {

    double displayHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro_1, container, false);
        // Requires an arguments Bundle; a missing key reads as 0.0 and keeps the inflated layout,
        // while 6.5 centers and exactly 6.0 does not.
        if (getArguments().getDouble("displayHeight") > 6.0) {
            View linearContainer = v.findViewById(R.id.linear_container);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearContainer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // Reassigning the params makes the view re-layout with the new rule.
            linearContainer.setLayoutParams(layoutParams);
        }
        return v;
    }
}

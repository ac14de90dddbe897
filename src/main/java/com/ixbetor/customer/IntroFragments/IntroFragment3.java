/*
 * Inflates the third intro page and, for a displayHeight argument over 6.0, centers
 * linear_container both ways within its parent.
 */
package com.ixbetor.customer.IntroFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixbetor.customer.R;

public class IntroFragment3 extends Fragment {

    double displayHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro_3, container, false);
        // The value comes only from the fragment's arguments, read each time the view is created;
        // a missing key gives 0.0.
        if (getArguments().getDouble("displayHeight") > 6.0) {
            View linearContainer = v.findViewById(R.id.linear_container);
            // Works only when linear_container sits directly in a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearContainer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // Reapplying the params requests a fresh layout pass.
            linearContainer.setLayoutParams(layoutParams);
        }
        return v;
    }
}

/*
 * Builds the second intro page from fragment_intro_2, applying the same size-dependent centering
 * as the other intro pages.
 */
package com.ixbetor.customer.IntroFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixbetor.customer.R;

public class IntroFragment2 extends Fragment {

    double displayHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro_2, container, false);
        // The threshold is strict, so a displayHeight of 6.0 leaves the layout as inflated while
        // 6.1 centers it.
        if (getArguments().getDouble("displayHeight") > 6.0) {
            View linearContainer = v.findViewById(R.id.linear_container);
            // The cast only holds if linear_container's parent in fragment_intro_2 is a
            // RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearContainer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // Setting the params back applies the added rule.
            linearContainer.setLayoutParams(layoutParams);
        }
        return v;
    }
}

/*
 * Inflates the fourth intro page from fragment_intro_4, centering linear_container in its
 * RelativeLayout parent when displayHeight exceeds 6.0.
 */
package com.ixbetor.customer.IntroFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixbetor.customer.R;

public class IntroFragment4 extends Fragment {

    double displayHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro_4, container, false);
        // A missing displayHeight reads as 0.0, so the layout stays as inflated; 7.0 centers, 6.0
        // does not.
        if (getArguments().getDouble("displayHeight") > 6.0) {
            View linearContainer = v.findViewById(R.id.linear_container);
            // The cast requires the container's layout params to be RelativeLayout params.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearContainer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // Needed so the view re-lays out with the new rule.
            linearContainer.setLayoutParams(layoutParams);
        }
        return v;
    }
}

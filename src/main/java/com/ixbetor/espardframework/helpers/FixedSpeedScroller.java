package com.ixbetor.espardframework.helpers;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always take the same time. Put into ViewPager's private mScroller by
 * reflection, it gives every page change the same animation length.
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration;

    /**
     * @param duration scroll duration in milliseconds
     */
    public FixedSpeedScroller(Context context, int duration) {
        super(context);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the pager computes from the distance is ignored.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}

/*
 * Stand-in for TourGuide's Overlay (a customised fork of worker8/TourGuide, not served here): colour,
 * hole around the target and tap handling of the dimming layer the TourGuide stand-in adds.
 */
package tourguide;

import android.graphics.Color;
import android.view.View;

public class Overlay {

    public enum Style {
        ROUNDED_RECTANGLE
    }

    int backgroundColor = Color.parseColor("#55000000");
    boolean disableClick;
    boolean disableClickThroughHole;
    boolean runOnClickInHole;
    int holePadding;
    int roundedCornerRadius;
    View.OnClickListener onClickListener;

    public Overlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public Overlay disableClick(boolean disableClick) {
        this.disableClick = disableClick;
        return this;
    }

    public Overlay disableClickThroughHole(boolean disableClickThroughHole) {
        this.disableClickThroughHole = disableClickThroughHole;
        return this;
    }

    public Overlay setRunOnClickOnClickInHole(boolean runOnClickInHole) {
        this.runOnClickInHole = runOnClickInHole;
        return this;
    }

    public Overlay setHolePadding(int holePadding) {
        this.holePadding = holePadding;
        return this;
    }

    public Overlay setRoundedCornerRadius(int roundedCornerRadius) {
        this.roundedCornerRadius = roundedCornerRadius;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    /**
     * The style is ignored, and the hole is always drawn as a rounded rectangle; TourGuide's
     * Overlay keeps the chosen style and shapes the hole by it.
     */
    public Overlay setStyle(Style style) {
        return this;
    }
}

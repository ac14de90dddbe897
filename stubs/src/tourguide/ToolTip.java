/*
 * Stand-in for TourGuide's ToolTip (a customised fork of worker8/TourGuide, not served here): the text,
 * colours and side (Gravity.TOP/BOTTOM) of the tip the TourGuide stand-in shows by its target.
 */
package tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class ToolTip {

    String description = "";
    int backgroundColor = Color.WHITE;
    int textColor = Color.BLACK;
    int gravity = Gravity.BOTTOM;

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        return this;
    }

    public ToolTip setHavingAnchor(boolean havingAnchor) {
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}

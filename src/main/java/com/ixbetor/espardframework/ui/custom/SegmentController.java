/*
 * Builds a horizontal strip of equal-width text segments inside a rounded border and keeps exactly
 * one of them filled. initWithItems creates the segments, and each one's click goes to
 * setCurrentIndex, which stores currentIndex, repaints every segment through updateSegments and
 * then calls segmentControllerInterface if it is set. currentIndex is the only selection state,
 * and updateSegments reads it together with the children, so it has to be set before each repaint.
 */
package com.ixbetor.espardframework.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixbetor.espardframework.helpers.UtilityHelper;

/**
 * A row of segments, one per item, of which one is selected (filled). Selecting one, by a tap or
 * setCurrentIndex, tells segmentControllerInterface.
 */
public class SegmentController extends LinearLayout {

    /**
     * Called after the new segment is already drawn as selected. It is also called when the
     * segment that is already selected is tapped again, because setCurrentIndex does not compare
     * the index with the current one.
     */
    public interface SegmentControllerInterface {
        void onCurrentItemChanged(SegmentController segmentController, int index);
    }

    /**
     * May stay null; setCurrentIndex checks it before each call, and initWithItems never calls it.
     */
    public SegmentControllerInterface segmentControllerInterface;

    private static final int SELECTED_COLOR = Color.parseColor("#63B9F8");
    private static final int TEXT_COLOR = Color.parseColor("#4A4A4A");

    /**
     * With no segments it stays 0, and updateSegments then simply has no child to fill.
     */
    private int currentIndex = 0;

    public SegmentController(Context context) {
        super(context);
        setup();
    }

    public SegmentController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SegmentController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * The 1dp border uses the selection colour with 6dp corners, and the 2dp padding lets the
     * 5dp-rounded fill of the selected segment sit just inside it.
     */
    private void setup() {
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(UtilityHelper.dpToPx(1), SELECTED_COLOR);
        border.setCornerRadius(UtilityHelper.dpToPx(6));
        setBackgroundDrawable(border);
        int padding = UtilityHelper.dpToPx(2);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Rebuilds the segments with these labels, in order, and selects the first without telling
     * segmentControllerInterface. An empty array leaves no segments.
     */
    public void initWithItems(String[] items) {
        removeAllViews();
        currentIndex = 0;
        // Width 0 with weight 1 splits the row evenly: three labels in a 300px content width get
        // 100px each. index is a final copy of i because the click listener captures it.
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            AMTextView segment = new AMTextView(getContext());
            segment.setText(items[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setSingleLine(true);
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            segment.setPadding(UtilityHelper.dpToPx(6), UtilityHelper.dpToPx(8), UtilityHelper.dpToPx(6), UtilityHelper.dpToPx(8));
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentIndex(index);
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateSegments();
    }

    /** Selects a segment and tells segmentControllerInterface; an index out of range is ignored. */
    public void setCurrentIndex(int index) {
        if (index < 0 || index >= getChildCount()) return;
        currentIndex = index;
        updateSegments();
        if (segmentControllerInterface != null) segmentControllerInterface.onCurrentItemChanged(this, index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void updateSegments() {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast requires every child to have been created by initWithItems.
            AMTextView segment = (AMTextView) getChildAt(i);
            boolean selected = i == currentIndex;
            // A null background on unselected segments clears any fill left over from the previous
            // selection.
            GradientDrawable fill = null;
            if (selected) {
                fill = new GradientDrawable();
                fill.setColor(SELECTED_COLOR);
                fill.setCornerRadius(UtilityHelper.dpToPx(5));
            }
            segment.setBackgroundDrawable(fill);
            segment.setTextColor(selected ? Color.WHITE : TEXT_COLOR);
            segment.setSelected(selected);
        }
    }
}

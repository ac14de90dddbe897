/*
 * Stand-in for DotIndicator of matthew-tamlin's sliding-intro-screen library, of which no version is
 * served here: a View drawing one dot per item in a centred row, the selected dot larger and darker.
 */
package com.matthewtamlin.sliding_intro_screen_library.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedDiameterDp = 9;
    private int unselectedDiameterDp = 6;
    private int spacingDp = 7;
    private int numberOfItems = 1;
    private int selectedItem;

    public DotIndicator(Context context) {
        super(context);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Changes take effect at once, with no animation; the library's indicator can animate the
     * dots' change of size when asked to.
     */
    public void setSelectedDotDiameterDp(int diameter) {
        selectedDiameterDp = diameter;
        requestLayout();
        invalidate();
    }

    public void setUnselectedDotDiameterDp(int diameter) {
        unselectedDiameterDp = diameter;
        requestLayout();
        invalidate();
    }

    public void setSpacingBetweenDotsDp(int spacing) {
        spacingDp = spacing;
        requestLayout();
        invalidate();
    }

    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
        selectedItem = Math.max(0, Math.min(selectedItem, numberOfItems - 1));
        requestLayout();
        invalidate();
    }

    public void setSelectedItem(int index, boolean animate) {
        selectedItem = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int diameter = (int) (Math.max(selectedDiameterDp, unselectedDiameterDp) * density);
        int width = numberOfItems * diameter + Math.max(0, numberOfItems - 1) * (int) (spacingDp * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(diameter, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float step = Math.max(selectedDiameterDp, unselectedDiameterDp) * density + spacingDp * density;
        float x = getWidth() / 2f - step * (numberOfItems - 1) / 2f;
        for (int i = 0; i < numberOfItems; i++, x += step) {
            boolean selected = i == selectedItem;
            paint.setColor(selected ? 0xFF434345 : 0x66434345);
            canvas.drawCircle(x, getHeight() / 2f, (selected ? selectedDiameterDp : unselectedDiameterDp) * density / 2f, paint);
        }
    }
}

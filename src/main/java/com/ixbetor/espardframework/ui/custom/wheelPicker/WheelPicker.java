/*
 * Draws a list of values as a vertical wheel and turns finger drags and flings into a selected
 * index. All motion is one pixel value, scrollOffset, at which item i is centred when it equals i
 * times itemHeight. onDraw places every item from it, onTouchEvent moves it directly while
 * dragging, and on release a Scroller animates it through settleStep, which is posted on the main
 * handler. When the animation ends, settleStep snaps the offset to a row, stores selectedPosition
 * and calls the listener, while jumpTo sets both at once without calling it.
 */
package com.ixbetor.espardframework.ui.custom.wheelPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of item strings with the selected one in the middle. Dragging or flinging
 * scrolls it; it then settles on the nearest item and tells the OnItemSelectedListener. Empty
 * data draws nothing and never throws.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Values for setItemAlign; any other value centres the text.
     */
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_RIGHT = 2;
    /**
     * The measured height fits this many rows, so with 20px rows and no padding the wheel asks for
     * 100px.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first touch and recycled on up or cancel, so it is null between gestures.
     */
    private VelocityTracker velocityTracker;

    private List<?> data = new ArrayList<Object>();
    private OnItemSelectedListener onItemSelectedListener;
    private boolean curved = false;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private int itemAlign = 0;
    private int itemSpace = 0;

    private int selectedPosition = 0;
    /** Scroll offset in pixels; item i is in the middle at i * itemHeight(). */
    private int scrollOffset = 0;
    private float lastTouchY;
    private boolean dragging = false;

    public WheelPicker(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Draws the items on a turning drum: smaller and fainter away from the middle. */
    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setItemTextSize(int px) {
        paint.setTextSize(px);
        jumpTo(selectedPosition);
        requestLayout();
    }

    /** 0 centre, 1 left, 2 right. */
    public void setItemAlign(int align) {
        itemAlign = align;
        invalidate();
    }

    /** Vertical space between two items, in pixels. */
    public void setItemSpace(int px) {
        itemSpace = px;
        jumpTo(selectedPosition);
        requestLayout();
    }

    /** Replaces the items; the selected position stays, moved into the new range if needed. */
    public void setData(List data) {
        // The list is copied, so later changes to the caller's list do not reach the wheel until
        // setData is called again.
        this.data = data == null ? new ArrayList<Object>() : new ArrayList<Object>(data);
        jumpTo(selectedPosition);
        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Moves to the position at once, without animation and without telling the listener. */
    public void setSelectedItemPosition(int position) {
        jumpTo(position);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    private void jumpTo(int position) {
        stopScrolling();
        // With empty data, size-1 is -1; min gives -1 and max brings it back to 0, so an empty
        // wheel holds position 0 at offset 0.
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = selectedPosition * itemHeight();
        invalidate();
    }

    private void stopScrolling() {
        mainHandler.removeCallbacks(settleStep);
        if (!scroller.isFinished()) scroller.abortAnimation();
    }

    private int itemHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The row height is the ascent-to-descent span rounded up, plus itemSpace, and at least 1
        // so the divisions by it never divide by zero. For example, ascent -15.2 and descent 4.1
        // give ceil(19.3) = 20, and a space of 10 makes 30.
        return Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent) + itemSpace);
    }

    private int maxOffset() {
        // The offset of the last item; Math.max keeps it at 0 for empty data.
        return Math.max(0, data.size() - 1) * itemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        // The width fits the widest item string, so the wheel does not change width as it scrolls.
        for (Object item : data) textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = DEFAULT_VISIBLE_ITEMS * itemHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        int itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
        float x;
        if (itemAlign == ALIGN_LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = getPaddingLeft();
        } else if (itemAlign == ALIGN_RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight();
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Shifting the baseline by half of -(ascent+descent) centres the glyphs vertically on y
        // instead of resting them on it.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        // The row nearest the centre takes the selected colour while scrolling, before settleStep
        // has updated selectedPosition.
        int middle = Math.round(scrollOffset / (float) itemHeight);

        for (int i = 0; i < data.size(); i++) {
            // distance is how far item i is from the centre line: at scrollOffset 60 with 30px
            // rows, item 2 is at 0 and item 3 at +30.
            float distance = i * itemHeight - scrollOffset;
            float y = centerY + distance;
            float scale = 1;
            if (curved) {
                // The unrolled distance becomes an angle on a drum whose radius is half the height.
                double angle = distance / radius;
                // A quarter turn reaches the drum's edge: with a 100px radius that is a distance
                // of about 157px, and anything beyond it is skipped.
                if (Math.abs(angle) >= Math.PI / 2) continue;
                y = centerY + (float) (radius * Math.sin(angle));
                // cos shrinks a row vertically toward the edges: 1 at the centre, 0 at a quarter
                // turn.
                scale = (float) Math.cos(angle);
            } else if (Math.abs(distance) > radius + itemHeight) {
                continue;
            }
            paint.setColor(i == middle ? selectedItemTextColor : itemTextColor);
            // The colour's own alpha is multiplied by 0.3+0.7*scale, so flat rows (scale 1) keep
            // full alpha and a curved row at scale 0.5 gets 65%.
            paint.setAlpha((int) (Color.alpha(paint.getColor()) * (0.3f + 0.7f * scale)));
            canvas.save();
            // Scaling about (x, y) squeezes each row around its own line, so rows do not drift
            // toward the top of the canvas.
            canvas.scale(1, scale, x, y);
            canvas.drawText(String.valueOf(data.get(i)), x, y + baselineShift, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for empty data or a disabled view lets the touch go elsewhere; otherwise
        // every event is consumed.
        if (data.isEmpty() || !isEnabled()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                // Keeps a scrolling parent from taking over the vertical drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                // Moves under the touch slop are ignored until the first larger one; after that
                // every move is applied in full.
                if (!dragging && Math.abs(dy) < touchSlop) break;
                dragging = true;
                lastTouchY = event.getY();
                // A downward drag (positive dy) lowers the offset and brings earlier items to the
                // centre; the result stays within 0..maxOffset.
                scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset - Math.round(dy)));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    // The scroller works in offset space, so the finger velocity is negated. The
                    // fling's end is then moved to the nearest whole row so the wheel stops on an
                    // item.
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    scroller.setFinalY(nearestItemOffset(scroller.getFinalY()));
                } else {
                    // Slow releases and plain taps animate from the current offset to the nearest
                    // row.
                    scroller.startScroll(0, scrollOffset, 0, nearestItemOffset(scrollOffset) - scrollOffset);
                }
                releaseVelocityTracker();
                // It is posted even for a zero-length scroll, so a tap still ends in a listener
                // call once the scroll duration passes.
                mainHandler.post(settleStep);
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                scroller.startScroll(0, scrollOffset, 0, nearestItemOffset(scrollOffset) - scrollOffset);
                mainHandler.post(settleStep);
                break;
        }
        return true;
    }

    private int nearestItemOffset(int offset) {
        int itemHeight = itemHeight();
        // Rounds to the nearest row and clamps it: with 30px rows, an offset of 44 gives row 1
        // (30) and 46 gives row 2 (60).
        int position = Math.round(offset / (float) itemHeight);
        return Math.max(0, Math.min(data.size() - 1, position)) * itemHeight;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** One frame of the fling or settle; the last one reports the item now in the middle. */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset advances the scroller to the current time; the step re-posts
            // itself every 16ms until the animation has finished.
            boolean moving = scroller.computeScrollOffset();
            scrollOffset = scroller.getCurrY();
            invalidate();
            if (moving && !scroller.isFinished()) {
                mainHandler.postDelayed(this, 16);
                return;
            }
            if (data.isEmpty()) return;
            // The row is read from the final offset, clamped, and the offset is snapped to it, so
            // an end between rows still leaves an exact row centred.
            selectedPosition = Math.max(0, Math.min(data.size() - 1, Math.round(scrollOffset / (float) itemHeight())));
            scrollOffset = selectedPosition * itemHeight();
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(WheelPicker.this, data.get(selectedPosition), selectedPosition);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending settleStep posts so the main handler does not keep running frames for a
        // detached view.
        stopScrolling();
    }
}

/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi), of which no version is served here: a View drawing
 * three pulsing balls in the colour given to setIndicatorColor, animated while it is shown.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth() / 3f, (float) getHeight());
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // Each ball scales between 30% and 100% over 750 ms, 120 ms behind its left neighbour.
            double phase = ((now - i * 120) % 750) / 750.0;
            float scale = (float) (0.65 + 0.35 * Math.cos(phase * 2 * Math.PI));
            float x = getWidth() / 2f + (i - 1) * cell;
            canvas.drawCircle(x, getHeight() / 2f, cell * 0.4f * scale, paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}

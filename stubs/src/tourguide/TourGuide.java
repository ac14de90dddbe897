/*
 * Stand-in for TourGuide (a customised fork of worker8/TourGuide, not served here). playOn adds a layer to
 * the activity's decor view that dims the screen except a rounded hole around the target, shows the
 * tooltip text in a TextView above or below the target, runs the overlay's click listener on a tap
 * (outside the hole, or inside it when asked to) and is removed again by cleanUp().
 */
package tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TourGuide {

    public enum Technique {
        CLICK
    }

    public View mToolTipViewGroup;

    private final Activity activity;
    private ToolTip toolTip = new ToolTip();
    private Overlay overlay = new Overlay();
    private OverlayView overlayView;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        return this;
    }

    /**
     * The pointer is dropped, so nothing marks the target but the hole; TourGuide draws an
     * animated pointer on the target when one is given.
     */
    public TourGuide setPointer(Pointer pointer) {
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide playOn(View target) {
        float density = activity.getResources().getDisplayMetrics().density;
        overlayView = new OverlayView(activity, target, density);
        overlayView.setOnClickListener(overlay.onClickListener);

        TextView text = new TextView(activity);
        int padding = (int) (12 * density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(toolTip.description);
        text.setTextColor(toolTip.textColor);
        text.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.backgroundColor);
        background.setCornerRadius(6 * density);
        text.setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = (int) (16 * density);
        overlayView.addView(text, params);
        mToolTipViewGroup = text;

        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlayView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public View getToolTip() {
        return mToolTipViewGroup;
    }

    public void cleanUp() {
        if (overlayView != null && overlayView.getParent() != null) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
    }

    private class OverlayView extends FrameLayout {

        private final View target;
        private final float density;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF hole = new RectF();
        private boolean downInHole;

        OverlayView(Context context, View target, float density) {
            super(context);
            this.target = target;
            this.density = density;
            setWillNotDraw(false);
            setClickable(true);
            paint.setColor(overlay.backgroundColor);
        }

        // The target's rectangle in this view's coordinates, widened by the hole padding.
        private void updateHole() {
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            float pad = overlay.holePadding * density;
            float left = targetLocation[0] - ownLocation[0];
            float top = targetLocation[1] - ownLocation[1];
            hole.set(left - pad, top - pad, left + target.getWidth() + pad, top + target.getHeight() + pad);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            updateHole();
            View tip = mToolTipViewGroup;
            int width = tip.getMeasuredWidth();
            int height = tip.getMeasuredHeight();
            int margin = (int) (8 * density);
            int x = (int) Math.max(margin, Math.min(hole.centerX() - width / 2f, getWidth() - width - margin));
            int y = toolTip.gravity == Gravity.TOP ? (int) hole.top - height - margin : (int) hole.bottom + margin;
            tip.layout(x, y, x + width, y + height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            updateHole();
            float radius = overlay.roundedCornerRadius * density;
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRoundRect(hole, radius, radius, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downInHole = hole.contains(event.getX(), event.getY());
                boolean passThrough = downInHole
                        ? !overlay.disableClickThroughHole && !overlay.runOnClickInHole
                        : !overlay.disableClick;
                if (passThrough) {
                    return false;
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && (!downInHole || overlay.runOnClickInHole)) {
                performClick();
            }
            return true;
        }
    }
}

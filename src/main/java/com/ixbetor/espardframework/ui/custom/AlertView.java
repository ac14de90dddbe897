/*
 * Shows a banner alert at the top of an activity window, just below the status bar, as a separate
 * view added through WindowManager. The type indexes the colour, title colour and icon arrays.
 * Only one banner exists at a time: init removes lastAlertView at once, without animation. The
 * banner slides in from above by its own height over 200 ms after layout, and slides out over 250
 * ms after the duration delay or on a tap.
 */
package com.ixbetor.espardframework.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;

public class AlertView {
    /**
     * These type values index the arrays below, so only 0 to 4 are valid. Any other value throws
     * ArrayIndexOutOfBoundsException in init.
     */
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAIL = 1;
    public static final int TYPE_INFO = 2;
    public static final int TYPE_WARNING = 3;
    public static final int TYPE_LOADING = 4;

    /**
     * Default wait passed to UtilityHelper.delay before the banner hides itself.
     */
    public static final double duration = 4;

    private static final String[] colors = {
        "#2CDB7F",
        "#EA5750",
        "#6EBDF9",
        "#FFB948",
        "#C2C4C6"
    };
    private static final String[] titleColors = {
        "#2CDB7F",
        "#EA5750",
        "#6EBDF9",
        "#FFB948",
        "#C2C4C6"
    };
    /**
     * TYPE_LOADING maps to -1 rather than to a mipmap.
     */
    private static final int[] iconImagesRes = {
        R.mipmap.alert_view_success,
        R.mipmap.alert_view_fail,
        R.mipmap.alert_view_info,
        R.mipmap.alert_view_warning,
        -1
    };

    /**
     * Set to null once the banner has been removed. hideFromWindow then returns without doing
     * anything.
     */
    View baseView;
    final public static int animationShowDuration = 200;
    final public static int animationHideDuration = 250;
    Context context;

    public static AlertView lastAlertView;

    public static AlertView show(final int type, final String message, Context context) {
        return show(type, message, context, AlertView.duration);
    }

    /**
     * Passes an empty title, so the title view is hidden and the icon is centred.
     */
    public static AlertView show(final int type, final String message, Context context, double duration) {
        return init(type, "", message, context, duration);
    }

    public static AlertView show(final int type, final String title, final String message, Context context) {
        return init(type, title, message, context);
    }

    private static AlertView init(final int type, final String title, final String message, Context context) {
        return init(type, title, message, context, AlertView.duration);
    }

    /**
     * Replaces the previous banner, fills the inflated layout, adds it to the window, schedules
     * the auto-hide, makes a tap hide it and records it as lastAlertView.
     */
    private static AlertView init(final int type, final String title, final String message, final Context context, double duration) {

        // The old banner is removed at once, so banners never stack on top of each other.
        if (lastAlertView != null) {
            lastAlertView.hideFromWindow(false);
            lastAlertView = null;
        }

        final AlertView alertView = new AlertView();

        alertView.context = context;

        // Inflated with no root. Its window layout comes from getActionBarLayoutParams instead.
        alertView.baseView = LayoutInflater.from(context).inflate(R.layout.alert_view, null);

        final AMTextView titleTextView = (AMTextView) alertView.baseView.findViewById(R.id.message_title);
        titleTextView.setText(title);
        titleTextView.setTextColor(Color.parseColor(titleColors[type]));

        final AMTextView contentTextView = (AMTextView) alertView.baseView.findViewById(R.id.message_content);
        contentTextView.setText(message);

        // Without a title, the title view is hidden and its top margin zeroed. The icon is then
        // centred vertically instead, with a -5 dp top margin.
        if(title.length() == 0) {
            titleTextView.setVisibility(View.GONE);
            AnimationHelper.setValueForProperty(titleTextView, "marginTop", 0f);
        }

        final ImageView imageView = (ImageView) alertView.baseView.findViewById(R.id.right_image_view);
        imageView.setImageResource(iconImagesRes[type]);
        if(title.length() == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL , RelativeLayout.TRUE);
            params.topMargin = UtilityHelper.dpToPx(-5);
        }

        final View colorView = alertView.baseView.findViewById(R.id.right_color_view);
        // Fills the side colour strip with the type's colour, with its right corners rounded.
        colorView.setBackgroundDrawable(getRightViewBackground(Color.parseColor(colors[type])));


        // If adding the view to the window fails, showInWindow just returns. The later hide calls
        // then find no window token and do nothing.
        alertView.showInWindow();

        // Hides with animation after the delay. If the banner was already removed, that call does
        // nothing.
        UtilityHelper.delay(duration, new UtilityHelper.DelayCallback() {
            @Override
            public void afterDelay() {
                alertView.hideFromWindow(true);
            }});


        alertView.baseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertView.hideFromWindow(true);
            }
        });

        AlertView.lastAlertView = alertView;
        return alertView;
    }

    private void showInWindow() {

        baseView.setTag(this);
        // context must be an Activity. Any other context throws ClassCastException here, which is
        // caught, and the banner is never shown.
        try {
            ((Activity)context).getWindowManager().addView(baseView, getActionBarLayoutParams(this.context));
        } catch  (Exception e) {
            return;
        }


        // The height is only known after layout, so the slide-in waits for the first layout pass.
        // On API 16 and above the listener removes itself, so the slide-in runs once.
        baseView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = baseView.getHeight();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            baseView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Starts a full banner height above its place and slides down to 0. For
                        // example, with a height of 120 px it moves from -120 to 0.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(baseView, "translationY", -height, 0);
                        anim.setDuration(animationShowDuration);
                        anim.start();
                    }
                });
    }


    /**
     * false removes the view at once. true slides it up by its height and removes it when the
     * animation ends. A view with no window token was never added or is already gone, so the
     * method returns.
     */
    public void hideFromWindow(boolean isAnimation) {

        if (baseView == null || baseView.getWindowToken() == null) {
            return;
        }

        if (!isAnimation) {
            ((Activity)context).getWindowManager().removeViewImmediate(baseView);
            baseView = null;
        } else {

            int height = baseView.getHeight();
            ObjectAnimator anim = ObjectAnimator.ofFloat(baseView, "translationY", 0,
                    -height);
            anim.setDuration(animationHideDuration);
            anim.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {

                    // The check matters because a hide without animation may have removed the view
                    // and cleared it while this animation was running.
                    if (baseView != null) {

                        try {
                            ((Activity)context).getWindowManager().removeViewImmediate(baseView);
                        } catch  (Exception e) {
                            // If removal fails, the return skips the null assignment below, so
                            // baseView keeps its value.
                            return;
                        }


                    }
                    baseView = null;
                }
            });

            anim.start();
        }
    }


    private static Drawable getRightViewBackground(int color) {
        // Using two equal colours in the gradient gives a solid fill.
        GradientDrawable bubbleDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color, color});
        // Radii come in pairs in the order top-left, top-right, bottom-right, bottom-left. Only
        // the right corners get 6 dp, and the left corners stay square.
        bubbleDrawable.setCornerRadii(new float[]{0f, 0f, UtilityHelper.dpToPx(6), UtilityHelper.dpToPx(6), UtilityHelper.dpToPx(6), UtilityHelper.dpToPx(6), 0f, 0f});
        return bubbleDrawable;
    }

    private static WindowManager.LayoutParams getActionBarLayoutParams(Context context) {

        Rect rectangle =new Rect();
        Window window = ((Activity)context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible display frame is the status bar's height. For example, if it is
        // 72, the banner is placed at y = 72, just under the status bar.
        int statusBarHeight = rectangle.top;

        // The banner is full width and as tall as its content. FLAG_NOT_FOCUSABLE keeps key and
        // input focus with the activity's own window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        params.x = 0;
        params.y = statusBarHeight;
        return params;
    }
}

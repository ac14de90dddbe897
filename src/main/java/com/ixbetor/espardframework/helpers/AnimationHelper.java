package com.ixbetor.espardframework.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.ixbetor.espardframework.easing.Skill;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sets or animates one named property of a view:
 * "width" and "height" (layout size in px), "marginLeft", "marginTop" and "marginBottom" (px),
 * "alpha", and "scale" (both axes). Animations run on the main thread, with durations in ms.
 */
public class AnimationHelper {

    public interface CompleteListener {
        void onFinish();
    }

    // Running animations per view and property, so a new animation or a direct set replaces the
    // old one instead of fighting it.
    private static final WeakHashMap<View, Map<String, ValueAnimator>> running = new WeakHashMap<>();

    /**
     * Animates from the property's current value.
     */
    public static void animateView(View view, Skill skill, String property, int duration, float to) {
        animateView(view, skill, property, duration, getCurrentValueOfProperty(view, property), to, null);
    }

    public static void animateView(View view, Skill skill, String property, int duration, float from, float to) {
        animateView(view, skill, property, duration, from, to, null);
    }

    public static void animateView(View view, Skill skill, String property, int duration, float to, CompleteListener listener) {
        animateView(view, skill, property, duration, getCurrentValueOfProperty(view, property), to, listener);
    }

    /**
     * listener runs when the animation reaches its end; not when another animation of the same
     * property or setValueForProperty replaces it.
     */
    public static void animateView(final View view, Skill skill, final String property, int duration, float from, float to, final CompleteListener listener) {
        cancelRunning(view, property);
        final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        // The easing is done by the evaluator, so time has to pass linearly.
        animator.setInterpolator(new LinearInterpolator());
        animator.setEvaluator(skill.getMethod(duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyValue(view, property, (Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Map<String, ValueAnimator> animators = running.get(view);
                if (animators != null && animators.get(property) == animator) {
                    animators.remove(property);
                }
                if (!cancelled && listener != null) {
                    listener.onFinish();
                }
            }
        });
        Map<String, ValueAnimator> animators = running.get(view);
        if (animators == null) {
            animators = new HashMap<>();
            running.put(view, animators);
        }
        animators.put(property, animator);
        animator.start();
    }

    /**
     * Sets the property at once, stopping a running animation of it. Works before the view is laid
     * out, since sizes and margins are written into its LayoutParams.
     */
    public static void setValueForProperty(View view, String property, float value) {
        cancelRunning(view, property);
        applyValue(view, property, value);
    }

    /**
     * Width and height come from the LayoutParams when they hold a size in px, otherwise (match or
     * wrap) from the laid-out view.
     */
    public static float getCurrentValueOfProperty(View view, String property) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams margins = params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params : null;
        switch (property) {
            case "width":
                return params != null && params.width >= 0 ? params.width : view.getWidth();
            case "height":
                return params != null && params.height >= 0 ? params.height : view.getHeight();
            case "marginLeft":
                return margins != null ? margins.leftMargin : 0;
            case "marginTop":
                return margins != null ? margins.topMargin : 0;
            case "marginBottom":
                return margins != null ? margins.bottomMargin : 0;
            case "alpha":
                return view.getAlpha();
            case "scale":
                return view.getScaleX();
            default:
                return 0;
        }
    }

    private static void applyValue(View view, String property, float value) {
        switch (property) {
            case "alpha":
                view.setAlpha(value);
                return;
            case "scale":
                view.setScaleX(value);
                view.setScaleY(value);
                return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int px = Math.round(value);
        switch (property) {
            case "width":
                params.width = px;
                break;
            case "height":
                params.height = px;
                break;
            case "marginLeft":
            case "marginTop":
            case "marginBottom":
                // Views whose parent has no margins are left alone.
                if (!(params instanceof ViewGroup.MarginLayoutParams)) return;
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                if (property.equals("marginLeft")) margins.leftMargin = px;
                else if (property.equals("marginTop")) margins.topMargin = px;
                else margins.bottomMargin = px;
                break;
            default:
                return;
        }
        // setLayoutParams also requests a new layout.
        view.setLayoutParams(params);
    }

    private static void cancelRunning(View view, String property) {
        Map<String, ValueAnimator> animators = running.get(view);
        if (animators != null) {
            ValueAnimator animator = animators.remove(property);
            if (animator != null) animator.cancel();
        }
    }
}

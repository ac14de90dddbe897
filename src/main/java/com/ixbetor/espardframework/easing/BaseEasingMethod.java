package com.ixbetor.espardframework.easing;

import android.animation.TypeEvaluator;

/**
 * Base of the easing curves. Subclasses give the curve in the usual easing-equation form
 * calculate(t, b, c, d); as a TypeEvaluator it can drive a ValueAnimator directly, which is how
 * AnimationHelper uses it.
 */
public abstract class BaseEasingMethod implements TypeEvaluator<Number> {

    protected float mDuration;

    public BaseEasingMethod(float duration) {
        mDuration = duration;
    }

    /**
     * Maps the animator's linear fraction to elapsed time, so the curve alone shapes the motion.
     */
    @Override
    public final Float evaluate(float fraction, Number startValue, Number endValue) {
        float b = startValue.floatValue();
        return calculate(mDuration * fraction, b, endValue.floatValue() - b, mDuration);
    }

    /**
     * @param t elapsed time, 0..d
     * @param b start value
     * @param c change of the value (end - start)
     * @param d duration
     * @return the eased value, b at t = 0 and b + c at t = d
     */
    public abstract Float calculate(float t, float b, float c, float d);
}

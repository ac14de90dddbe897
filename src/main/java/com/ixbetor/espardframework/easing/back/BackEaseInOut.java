package com.ixbetor.espardframework.easing.back;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class BackEaseInOut extends BaseEasingMethod {

    //Default is 1.70158
    private float overshoot = 1.70158f;

    /**
     * Easing equation function for a back (overshooting cubic easing: (s+1)*t^3 - s*t^2) easing in/out:
     * acceleration until halfway, then deceleration.
     *
     * @param duration Duration of the animation.
     */
    public BackEaseInOut(float duration) {
        super(duration);
    }

    /**
     * Easing equation function for a back (overshooting cubic easing: (s+1)*t^3 - s*t^2) easing in/out:
     * acceleration until halfway, then deceleration.
     *
     * @param duration Duration of the animation.
     * @param back     Amount of overshoot when tween exceeds destination; higher values yield greater overshoot
     *                 (0 produces cubic easing with no overshoot)
     */
    public BackEaseInOut(float duration, float back) {
        this(duration);
        overshoot = back;
    }

    /**
     * Maps elapsed time t in 0..d to a value from b to b + c, passing b + c/2 at t = d/2.
     */
    @Override
    public Float calculate(float t, float b, float c, float d) {
        // work on a local copy so the configured overshoot stays the same between calls
        float _s = overshoot;
        float _t = t / (d / 2);
        if (_t < 1) {
            // _s *= 1.525 runs before _s is read again, so both terms use the scaled overshoot:
            // 1.70158 × 1.525 ≈ 2.595.
            return c / 2 * (_t * _t * (((_s *= (1.525)) + 1) * _t - _s)) + b;
        } else {
            // Shifting _t by 2 puts the second half in -1..0, where _t = -1 gives exactly c/2 + b,
            // matching the end of the first half.
            return c / 2 * ((_t -= 2) * _t * (((_s *= (1.525)) + 1) * _t + _s) + 2) + b;
        }
    }
}

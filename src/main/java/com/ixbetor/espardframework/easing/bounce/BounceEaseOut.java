/*
 * Maps elapsed time t over duration d to a value that rises from b to b + c like a settling
 * bounce, using four parabolic arcs; calculate keeps no state between calls.
 */
package com.ixbetor.espardframework.easing.bounce;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class BounceEaseOut extends BaseEasingMethod {

    public BounceEaseOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        float _t = t / d;
        float _o;
        // The breaks fall at 1, 2 and 2.5 out of 2.75; each later arc is recentred and dips only
        // to 0.75, 0.9375 or 0.984375 of c, so _t = 1 yields b + c.
        if (_t < (1 / 2.75f)) {
            _o = 7.5625f * _t * _t * c + b;
        } else if (_t < (2 / 2.75f)) {
            _o = (7.5625f * (_t -= (1.5f / 2.75f)) * _t + .75f) * c + b;
        } else if (_t < (2.5 / 2.75)) {
            _o = (7.5625f * (_t -= (2.25f / 2.75f)) * _t + .9375f) * c + b;
        } else {
            _o = (7.5625f * (_t -= (2.625f / 2.75f)) * _t + .984375f) * c + b;
        }
        return _o;
    }
}

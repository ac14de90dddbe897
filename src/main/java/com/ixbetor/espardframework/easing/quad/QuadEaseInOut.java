/*
 * Eases from b to b + c with a quadratic curve, accelerating over the first half of d and
 * decelerating over the second.
 */
package com.ixbetor.espardframework.easing.quad;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class QuadEaseInOut extends BaseEasingMethod {

    public QuadEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        float _t = t / (d / 2);
        if (_t < 1)
            return c / 2 * _t * _t + b;
        // The pre-decrement moves _t to 0..1; at t = d this gives -c/2 * (-1 - 1) + b = b + c.
        return -c / 2 * ((--_t) * (_t - 2) - 1) + b;
    }
}

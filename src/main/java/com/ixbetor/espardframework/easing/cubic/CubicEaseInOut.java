/*
 * Eases from b to b + c with a cubic curve that speeds up over the first half of d and slows over
 * the second.
 */
package com.ixbetor.espardframework.easing.cubic;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class CubicEaseInOut extends BaseEasingMethod {

    public CubicEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        float _t = t / (d / 2);
        if (_t < 1) {
            return c / 2 * _t * _t * _t + b;
        } else {
            // Subtracting 2 mirrors the first half: at t = d, _t becomes 0 and the result is c/2 *
            // 2 + b = b + c.
            return c / 2 * ((_t -= 2) * _t * _t + 2) + b;
        }
    }
}

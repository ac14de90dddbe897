/*
 * Eases from b to b + c with a fifth-power curve, accelerating over the first half of d and
 * decelerating over the second.
 */
package com.ixbetor.espardframework.easing.quint;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class QuintEaseInOut extends BaseEasingMethod {

    public QuintEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        float _t = t / (d / 2);
        if ((_t) < 1)
            return c / 2 * _t * _t * _t * _t * _t + b;
        // Subtracting 2 makes _t run -1 to 0; at the midpoint (-1)^5 + 2 = 1, matching the first
        // branch's b + c/2.
        return c / 2 * ((_t -= 2) * _t * _t * _t * _t + 2) + b;
    }
}

/*
 * Eases from b to b + c along two quarter circles, slow then fast over the first half of d, then
 * slowing over the second.
 */
package com.ixbetor.espardframework.easing.circ;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class CircEaseInOut extends BaseEasingMethod {

    public CircEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        // _t runs 0 to 2; at _t = 1 both branches give b + c/2, so the curve joins without a jump.
        float _t = t / (d / 2);
        if (_t < 1)
            return -c / 2 * ((float) Math.sqrt(1 - _t * _t) - 1) + b;
        return c / 2 * ((float) Math.sqrt(1 - (_t -= 2) * _t) + 1) + b;
    }
}

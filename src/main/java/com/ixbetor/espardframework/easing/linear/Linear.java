/*
 * Moves the value at a constant rate from b to b + c over the duration d.
 */
package com.ixbetor.espardframework.easing.linear;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class Linear extends BaseEasingMethod {

    public Linear(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        // For example, t = 150, b = 0, c = 200 and d = 300 give 100, the halfway value.
        return c * t / d + b;
    }
}

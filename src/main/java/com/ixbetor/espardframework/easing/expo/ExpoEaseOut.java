package com.ixbetor.espardframework.easing.expo;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class ExpoEaseOut extends BaseEasingMethod {

    public ExpoEaseOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        // 2^-10 leaves about 0.1% of c at t = d, so the end is returned exactly.
        if (t == d) {
            return b + c;
        }
        return c * (-(float) Math.pow(2, -10 * t / d) + 1) + b;
    }
}

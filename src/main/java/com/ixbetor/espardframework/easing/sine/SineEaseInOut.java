package com.ixbetor.espardframework.easing.sine;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class SineEaseInOut extends BaseEasingMethod {

    public SineEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        // Half a cosine wave: flat at both ends, passing b + c/2 at t = d/2.
        return -c / 2 * ((float) Math.cos(Math.PI * t / d) - 1) + b;
    }
}

package com.ixbetor.espardframework.easing.sine;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class SineEaseOut extends BaseEasingMethod {

    public SineEaseOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        // A quarter sine wave: steepest at the start, flat at t = d.
        return c * (float) Math.sin(t / d * (Math.PI / 2)) + b;
    }
}

package com.ixbetor.espardframework.easing.sine;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class SineEaseIn extends BaseEasingMethod {

    public SineEaseIn(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        // A quarter cosine wave: flat at the start, steepest at t = d.
        return -c * (float) Math.cos(t / d * (Math.PI / 2)) + c + b;
    }
}

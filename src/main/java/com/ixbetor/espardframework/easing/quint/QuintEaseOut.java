package com.ixbetor.espardframework.easing.quint;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class QuintEaseOut extends BaseEasingMethod {

    public QuintEaseOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        // _t runs from -1 to 0, so _t^5 + 1 rises fast from 0 and settles on 1.
        float _t = t / d - 1;
        return c * (_t * _t * _t * _t * _t + 1) + b;
    }
}

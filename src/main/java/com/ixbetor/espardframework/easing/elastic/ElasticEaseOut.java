/*
 * Eases from b to b + c by overshooting and oscillating around the end value, with a wave that
 * decays as 2^(-10 t/d).
 */
package com.ixbetor.espardframework.easing.elastic;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class ElasticEaseOut extends BaseEasingMethod {

    public ElasticEaseOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {

        float _a;
        float _p;
        float _s;
        float _o;
        if (t == 0) {
            return b;
        }
        // After the division t runs 0 to 1; both ends return exactly.
        if ((t /= d) == 1) {
            return b + c;
        }
        // A period of 0.3·d with a quarter-period shift makes sin = -1 at t = 0, cancelling c and
        // starting from b.
        _p = d * .3f;
        _a = c;
        _s = _p / 4;
        _o = _a * (float) Math.pow(2, -10 * t) * (float) Math.sin((t * d - _s) * (2 * (float) Math.PI) / _p) + c + b;
        return _o;
    }
}

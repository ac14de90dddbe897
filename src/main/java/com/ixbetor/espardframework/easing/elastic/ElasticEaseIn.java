/*
 * Eases from b to b + c with oscillations that grow until the end, a sine wave scaled by 2^(10(t/d
 * - 1)).
 */
package com.ixbetor.espardframework.easing.elastic;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class ElasticEaseIn extends BaseEasingMethod {

    public ElasticEaseIn(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        float _a;
        float _p;
        float _s;
        // The envelope is still 1/1024 rather than 0 at t = 0, so the start returns b exactly.
        if (t == 0) {
            return b;
        }
        if ((t /= d) == 1) {
            return b + c;
        }
        float _o;
        // A period of 0.3·d and a quarter-period shift give sin = -1 at the end, so the negated
        // term adds exactly c.
        _p = d * .3f;
        _a = c;
        _s = _p / 4;

        _o = -(_a * (float) Math.pow(2, 10 * (t -= 1)) * (float) Math.sin((t * d - _s) * (2 * (float) Math.PI) / _p)) + b;

        return _o;
    }
}

/*
 * Eases from b to b + c with oscillations growing until halfway and shrinking after it, joining
 * two elastic halves.
 */
package com.ixbetor.espardframework.easing.elastic;

import com.ixbetor.espardframework.easing.BaseEasingMethod;

public class ElasticEaseInOut extends BaseEasingMethod {

    public ElasticEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        float t1 = t;
        float d1 = d;
        if (t1 == 0) return b;
        // t1 is scaled to run 0 to 2 over the duration; both ends return exactly without the wave.
        if ((t1 /= d1 / 2) == 2) return b + c;
        float _a;
        float _p;
        float _s;
        float _o;
        // The period is 0.45·d; after t1 -= 1 both branches see t1 near 0 at the midpoint, where
        // sin = -1 makes each give b + c/2.
        _p = d * (.3f * 1.5f);
        _a = c;
        _s = _p / 4;

        if (t1 < 1) {
            _o = -.5f * (_a * (float) Math.pow(2, 10 * (t1 -= 1)) * (float) Math.sin((t1 * d - _s) * (2 * (float) Math.PI) / _p)) + b;
        } else {
            _o = .5f * (float) Math.pow(2, -10 * (t1 -= 1)) * _a * (float) Math.sin((t1 * d - _s) * (2 * (float) Math.PI) / _p) + c + b;
        }
        return _o;
    }
}

/*
 * Names the easing curves a caller can pick; getMethod turns a constant into a fresh curve object
 * for one animation's duration, and that object then computes the values along the way.
 */
package com.ixbetor.espardframework.easing;

import com.ixbetor.espardframework.easing.expo.ExpoEaseOut;
import com.ixbetor.espardframework.easing.linear.Linear;
import com.ixbetor.espardframework.easing.quint.QuintEaseOut;
import com.ixbetor.espardframework.easing.sine.SineEaseIn;
import com.ixbetor.espardframework.easing.sine.SineEaseInOut;
import com.ixbetor.espardframework.easing.sine.SineEaseOut;

/**
 * Easing curves that AnimationHelper.animateView accepts.
 */
public enum Skill {

    Linear,
    SineEaseIn,
    SineEaseOut,
    SineEaseInOut,
    QuintEaseOut,
    ExpoEaseOut;

    /**
     * A new curve for an animation of the given duration (ms).
     */
    public BaseEasingMethod getMethod(float duration) {
        // Each call builds a new object because a curve keeps its own duration.
        switch (this) {
            case SineEaseIn:
                return new SineEaseIn(duration);
            case SineEaseOut:
                return new SineEaseOut(duration);
            case SineEaseInOut:
                return new SineEaseInOut(duration);
            case QuintEaseOut:
                return new QuintEaseOut(duration);
            case ExpoEaseOut:
                return new ExpoEaseOut(duration);
            // Linear has no case of its own and lands here.
            default:
                return new Linear(duration);
        }
    }
}

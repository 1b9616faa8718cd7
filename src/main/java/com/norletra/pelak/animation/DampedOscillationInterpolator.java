/*
 * Maps animation progress t to 1 minus an exponentially decaying cosine, so the output swings
 * around 1 and settles there.
 */
package com.norletra.pelak.animation;

import android.view.animation.Interpolator;

public class DampedOscillationInterpolator implements Interpolator {

    private double damping = 1.0;
    private double frequency = 10.0;

    public DampedOscillationInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float t) {
        // At t = 0 this gives 0; with damping 1 and frequency 10, t = 1 gives about 1.31.
        return (float) (-1 * Math.pow(Math.E, -t / damping) * Math.cos(frequency * t) + 1);
    }

}

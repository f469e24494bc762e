/*
 * Eases animation progress out fast, then settles: t=0 gives 0, t=0.5 gives 0.96875, t=1 gives 1.
 */
package com.dornero.ocjpad.activity;

import android.view.animation.Interpolator;

class SmoothInterpolator implements Interpolator {
	// Quintic ease-out: (t - 1)^5 + 1
	@Override
	public float getInterpolation(float t) {
		float f = t - 1.0f;
		return f * f * f * f * f + 1.0f;
	}
}

/*
 * A per-frame hook that lets callers drive their own view changes from a TweensAnimation.
 */
package com.quadalor.animation;

import android.view.animation.Transformation;

/**
 * Called on every frame of a TweensAnimation with its interpolated time (0..1).
 */
public interface TweensAnimCallBack {
	void callBack(float interpolatedTime, Transformation t);
}

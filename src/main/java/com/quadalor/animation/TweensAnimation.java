/*
 * Lets any code run as an Android tween. Start it on a view like any Animation, and the framework
 * calls applyTransformation once per frame.
 */
package com.quadalor.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An Animation that transforms nothing itself and hands each frame to its callback.
 */
public class TweensAnimation extends Animation {

	private final TweensAnimCallBack callBack;

	public TweensAnimation(TweensAnimCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The Transformation is passed through untouched unless the callback changes it.
		callBack.callBack(interpolatedTime, t);
	}
}

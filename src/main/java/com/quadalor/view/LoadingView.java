/*
 * Turns a given view into a spinner: showing makes it visible and rotates it, hiding stops the
 * rotation and removes it from layout.
 */
package com.quadalor.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.lorvoro.loveme.R;

public class LoadingView {

    private Context context;

    private View loadingView = null;

    public LoadingView(Context context, View loadingView) {
        this.context = context;
        this.loadingView = loadingView;
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        // A linear interpolator keeps the rotation at constant speed.
        Animation rotateRight = AnimationUtils.loadAnimation(context, R.anim.btrote_right);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateRight.setInterpolator(linearInterpolator);
        loadingView.startAnimation(rotateRight);
    }

    public void hideLoadingView() {
        // The animation is cleared before the view is hidden.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }
}

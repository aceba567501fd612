/*
 * Wraps a ProgressBar, its first child, that sits along an arc, and turns touches on that arc into
 * progress from 0 to 100. init reads the sizes from dimension resources and derives the circle the
 * arc lies on. dealTouch accepts only touches within strokeWidth of that circle, maps x to a
 * progress value, sets it on the bar, and notifies the listener when the value changed.
 */
package com.quadalor.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvoro.loveme.R;

public class CustomProgressLayout extends RelativeLayout {
	private ProgressBar progressBar;
	private OnProgressListener listener;
	private int width;
	//Progress的圆角半径
	private int mRadius;
	//圆环线的粗细
	private int strokeWidth;
	//圆圈的位置
	private Point centerP = new Point();
	//progress的长宽及距底部高度
	private int pBarHeight;
	private int pBarWidth;
	private int pBarMarginbottom;
	//progress的左右两端预留的图标距离
	private int iconWidth;
	public CustomProgressLayout(Context context) {
		super(context);
		init();
	}

	public CustomProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomProgressLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		strokeWidth = (int)getResources().getDimension(R.dimen.stroke_width);
		width = (int)getResources().getDimension(R.dimen.brightness_control_width);
		pBarWidth = (int)getResources().getDimension(R.dimen.brightness_progress_width);
		pBarHeight = (int)getResources().getDimension(R.dimen.brightness_progress_height);
		pBarMarginbottom = (int)getResources().getDimension(R.dimen.brightness_progress_marginbottom);
		iconWidth = (int)getResources().getDimension(R.dimen.brightness_icon_width);
		// The radius of a circle whose chord of length pBarWidth has height pBarHeight, from r =
		// ((w/2)^2 + h^2) / (2h). Example: 200 and 20 give (10000 + 400) / 40 = 260, truncated by
		// integer division.
		mRadius = (pBarWidth / 2 * (pBarWidth / 2) + pBarHeight * pBarHeight) / (pBarHeight * 2);
		centerP.x = width / 2;
		// The center sits above the view, so the arc's lowest point falls at y = pBarHeight.
		// Example: -(260 - 20) = -240, and -240 + 260 = 20.
		centerP.y = -(mRadius - pBarHeight);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout's first child must be the ProgressBar, because setProgress and dealTouch read
		// it from here.
		progressBar = (ProgressBar) getChildAt(0);
	}

	private ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: 			
			dealTouch((int) event.getX(),(int) event.getY());
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		// Returning true keeps the move events arriving after the down event.
		return true;
	}

	private void dealTouch(int x, int y) {
	
		int tmpRadius = (int) Math.sqrt((x - centerP.x) * (x - centerP.x) + (y - centerP.y) * (y - centerP.y));
		// Ignores touches farther than strokeWidth from the arc. Example: radius 260 and stroke 10
		// accept distances from 250 to 270.
		if (tmpRadius < mRadius - strokeWidth || tmpRadius > mRadius + strokeWidth) {
			return;
		}
		// Within iconWidth of either edge the value clamps to 0 or 100. Between the edges it maps
		// linearly across pBarWidth.
		int progress = x < iconWidth ? 0 : (x > width - iconWidth ? 100 : ((x - iconWidth) * 100) / pBarWidth);
		// Example: iconWidth 30 and pBarWidth 200 map x = 130 to (100 * 100) / 200 = 50. The clamp
		// also covers the middle branch going past 100 when width minus both icon widths exceeds
		// pBarWidth.
		progress = Math.min(Math.max(progress, 0), 100);
		//避免恶意点击，频繁的进行progress的改变
		int lastProgress = getProgressBar().getProgress(); 
		setProgress(progress);
		// The listener fires only when the value changes, so repeated touches at the same spot
		// send a single callback.
		if (listener != null && lastProgress != progress) {
			listener.onProgressChange(progress);
		}
	}

	public void setOnProgressListener(OnProgressListener listener) {
		this.listener = listener;
	}

	public void setProgress(int progress) {
		getProgressBar().setProgress(progress);
	}

	public interface OnProgressListener {
		public void onProgressChange(int progress);
	}
}

/*
 * A square ring view drawn with a white-to-yellow sweep gradient; dragging rotates the whole view,
 * and the rotation is mapped back onto the gradient to get a two-channel byte pair scaled by
 * brightness. That pair is saved through Utils on each drag move and on brightness changes.
 * updateView works the other way: it picks one of three fixed angles from which channels are
 * nonzero and recomputes brightness from their sum.
 */
package com.quadalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadalor.Utils.Utils;
import com.lorvoro.loveme.R;

public class WarmPickerView extends View{

	private float radius;
	private Paint mPaint;
	private RectF rectF = null;
	private float totalRotation = 0f;
	private int[] mCircleColors;
	/**
	 * getCurChoiceColorByte returns this same array each time, so a caller's copy is overwritten
	 * by the next call.
	 */
	private final byte[] colorBytes = new byte[2];
	private final byte[] dacBytes = new byte[4];
	/**
	 * Percent factor applied to both output channels.
	 */
	private int brightness = 100;

	public WarmPickerView(Context context) {
		super(context);
		init();
	}

	public WarmPickerView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WarmPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.color_pick_StrokeWidth));
		mCircleColors = new int[] { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFCC,
				 0xFFFFFF99, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF99,
				0xFFFFFFCC, 0xFFFFFFFF};
		// The gradient is centred at 0,0 because onDraw moves the canvas origin to the view centre
		// before drawing.
		mPaint.setShader(new SweepGradient(0, 0, mCircleColors, null));
		setOnTouchListener(new WheelTouchListener());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 将画纸的坐标原点移动到视图中心
		canvas.translate(getWidth() / 2, getHeight() / 2);
		//圆环 
		updateRectF();
		if (rectF != null) {
			canvas.drawOval(rectF, mPaint);
		}
		super.onDraw(canvas);
	}
	
	private RectF updateRectF(){
		// The rect is built once, on the first draw after the view has a width, so later size
		// changes keep the first radius; the inset of half the stroke keeps the ring inside the
		// view, e.g. width 200 and stroke 20 give radius 90.
		if (getWidth() > 0 && rectF == null) {
			radius = getWidth() / 2 - mPaint.getStrokeWidth() * 0.5f;
			rectF = new RectF(-radius, -radius,radius, radius);
		}
		return rectF;
	}

	private double getAngle(double xPos, double yPos) {
		double x = xPos - (getWidth() / 2d);
		// y is flipped to grow upward, so the angle runs counterclockwise from the positive x axis
		// over 0–360; a touch straight above the centre falls in quadrant 1 and gives asin(1), 90
		// degrees.
		double y = getHeight() - yPos - (getHeight() / 2d);
		switch (getQuadrant(x, y)) {
		case 1:
			return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		case 2:
			return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		case 3:
			return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
		case 4:
			return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		default:
			return 0;
		}
	}
	
	private static int getQuadrant(double x, double y) {
		if (x >= 0)
			return y >= 0 ? 1 : 4;
		else
			return y >= 0 ? 2 : 3;
	}

	private void rotateWheel(float angle) {
		// Java's % keeps the sign, so totalRotation stays within -360 to 360.
		totalRotation = (totalRotation + angle) % 360;
		setRotation(totalRotation);
	}
	
	private void rotateWheelToDegrees(float angle) {
		totalRotation = angle % 360;
		setRotation(totalRotation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The smaller side is used for both dimensions, keeping the view square.
		width = width < height ? width :  height;
		setMeasuredDimension(width, width);
	}

	private class WheelTouchListener implements OnTouchListener {
		private double startAngle;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startAngle = getAngle(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				double currentAngle = getAngle(event.getX(), event.getY());
				rotateWheel((float) (startAngle - currentAngle));
				// 保存当前选中的颜色
                Utils.saveLampColor(getCurChoiceColorByte());
				break;
			}
			return true;
		}
	}

	public byte[] getCurChoiceColorByte() {
		// Because totalRotation stays within ±360, this is always in 0–360, so the segment index
		// below stays within 0–7; rotation 90 gives 540 % 360 = 180, exactly colour index 4
		// (yellow, blue 0).
		float gradientAngle = (360 -totalRotation + 270) % 360;
		int blueLevel = interpCircleBlue(mCircleColors, gradientAngle);
		// Channel 0 gets 255 minus blue and channel 1 gets blue, each scaled by brightness; blue
		// 204 at brightness 50 gives 25 (25.5 truncated) and 102.
		colorBytes[0] = (byte) ((255 - blueLevel)*1.0*brightness/100);
		colorBytes[1] = (byte) (blueLevel*1.0*brightness/100);
		return colorBytes;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
		Utils.saveLampColor(getCurChoiceColorByte());
	}

	public void setBrightnessByDAC(int brightness) {
		this.brightness = brightness;
		byte[] temp = getCurChoiceColorByte();
		// The first byte is the character code of "W"; the fourth byte keeps its initial value.
		dacBytes[0] = "W".getBytes()[0];
		dacBytes[1] = temp[0];
		dacBytes[2] = temp[1];
		Utils.saveLampColorByDAC(dacBytes);
	}
	public void updateView(byte[] colorBytes){
		// If both bytes are zero the rotation is left unchanged.
		if (Utils.byteToInt(colorBytes[0]) > 0 && Utils.byteToInt(colorBytes[1]) > 0){
			rotateWheelToDegrees(160);
		} else if (Utils.byteToInt(colorBytes[0]) > 0){
			rotateWheelToDegrees(70);
		} else if (Utils.byteToInt(colorBytes[1]) > 0){
			rotateWheelToDegrees(250);
		}
		// The channel sum as a percent of 255, e.g. 100 and 155 give 100.
		brightness = (Utils.byteToInt(colorBytes[0]) + Utils.byteToInt(colorBytes[1])) * 100 /255;
	}
	
	private int interpCircleColor(int colors[], float unit) {
		final float p = 360f / (colors.length - 1);  //p = 45
		final int i = (int)(unit/p);
		final float u = (unit - i * p)/p;
		final int c0 = colors[i];
		final int c1 = colors[i + 1];
		final int a = ave(Color.alpha(c0), Color.alpha(c1), u);
		final int r = ave(Color.red(c0), Color.red(c1), u);
		final int g = ave(Color.green(c0), Color.green(c1), u);
		final int b = ave(Color.blue(c0), Color.blue(c1), u);
		return Color.argb(a, r, g, b);
	}

	private int interpCircleBlue(int colors[], float unit) {
		// Eight segments of 45 degrees each; i picks the segment and u the fraction within it.
		final float p = 360f / (colors.length - 1);
		final int i = (int)(unit/p);
		final float u = (unit - i * p)/p;
		final int c0 = colors[i];
		final int c1 = colors[i + 1];
		return ave(Color.blue(c0), Color.blue(c1), u);
	}
	
	private int ave(int from, int to, float p) {
		// Rounded linear interpolation: 255 to 204 at p 0.5 gives round(-25.5) = -25, so 230.
		return Math.round(p * (to - from)) + from;
	}
}

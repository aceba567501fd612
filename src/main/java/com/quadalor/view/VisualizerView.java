package com.quadalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quadalor.data.Constants;
import com.quadalor.interfaces.OnFFTListener;
import com.quadalor.model.MusicFftModel;
import com.lorvoro.loveme.R;

/**
 * A view that draws the FFT data received through {@link OnFFTListener}
 * as columns of energy blocks with a faded reflection below.
 */
public class VisualizerView extends View implements OnFFTListener {
	private int h_spacing = 0;// 水平跳格 //
	private int v_spacing = 0;// 垂直跳格 //
	private float energyBlockHeight = 0;// 指示灯(Energy-Block)高度 //
	private float energyBlockWidth = 0;// 指示灯(Energy-Block)宽度 //

	private final float POSITIVE_HEIGHT_SCALE = 0.6666667f;

	/** 频谱数据 **/
	protected byte[] mData;

	private Paint mPaint = null;


	public VisualizerView(Context context) {
		super(context);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		h_spacing = (int)getResources().getDimension(R.dimen.energy_block_h_spacing);
		v_spacing= (int)getResources().getDimension(R.dimen.energy_block_v_spacing);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFFffffff);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		float w = right-left ;
		float h = bottom-top ;

		// Thirty-nine block rows fit above the baseline at two thirds of the height. For example,
		// h = 390 gives 390 × 0.6667 / 39 ≈ 6.67 px per row, minus v_spacing.
		energyBlockHeight = h* POSITIVE_HEIGHT_SCALE/39f - v_spacing;
		energyBlockWidth = w/MusicFftModel.CYLINDER_NUM - h_spacing;

		// Blocks are horizontal lines, so the stroke width sets the block height.
		mPaint.setStrokeWidth(energyBlockHeight);
	}

	/**
	 *
	 * @param canvas 画布
	 * @param leftX 左标
	 * @param value 数据
	 * @param color 颜色
	 */
	protected void drawCylinder(Canvas canvas, float leftX, byte value, int color){
		// A silent band still shows one block. A negative value draws nothing.
		if(value==0){
			value =1;
		}
		for (int i = 0; i < value; i++) {
			float upperY = (getHeight()*POSITIVE_HEIGHT_SCALE-(i+1)*(energyBlockHeight + v_spacing));
			float lowerY = (getHeight()*POSITIVE_HEIGHT_SCALE+(i+1)*(energyBlockHeight + v_spacing));
			// 画上部
			mPaint.setColor(color);
			canvas.drawLine(leftX, upperY, leftX + energyBlockWidth, upperY,
					mPaint);
			// 画下部倒影, 逐渐变淡
			if(i<=8&&value>0) {
				mPaint.setColor(color);
				// The reflection has at most nine blocks, fading from alpha 100 down to 4 at i =
				// 8. It is set after setColor, which would otherwise restore full alpha.
				mPaint.setAlpha(100-i*12);
				canvas.drawLine(leftX, lowerY, leftX + energyBlockWidth, lowerY,
						mPaint);
			}
		}
	}

	/**
	 * Render the spectrum.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (mData != null) {

			for (int i = 0; i < mData.length; i++) {
				// Colors are taken from the end of sevenColors, so mData must not be longer than
				// that array.
				drawCylinder(canvas,i*(h_spacing+energyBlockWidth),mData[i],
						Constants.sevenColors[Constants.sevenColors.length - 1 - i]);
			}
		}
	}

	@Override
	public void onFftChange(byte[] data, int rate) {
		// The array is kept by reference, not copied. postInvalidate lets this be called from a
		// non-UI thread.
		mData = data;
		postInvalidate();
	}
}

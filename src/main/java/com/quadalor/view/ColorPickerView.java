/*
 * Draws a ring painted with a 12-stop hue sweep that the user turns by dragging; the chosen hue is
 * read from the ring's rotation. The touch listener turns each touch into an angle around the
 * center, and each move calls rotateWheel with the down angle minus the current angle, which
 * updates the hue and sends the RGB bytes through Utils. setColorV and setColorVByDAC set
 * brightness, and updateView turns RGB bytes back into HSV and a rotation. colorHSV, totalRotation
 * and the byte buffers are shared by these calls.
 */
package com.quadalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadalor.Utils.Utils;
import com.lorvoro.loveme.R;

public class ColorPickerView extends View {
    private Paint mPaint;
    private Shader sweepShader;
    private float radius;
    private RectF rectF = null;
    private float totalRotation = 0;
    private final byte[] colorBytes = new byte[3];
    private final byte[] dacBytes = new byte[4];
    /**
     * Hue, saturation and value; value starts at 1, so the first color is at full brightness.
     */
    private float[] colorHSV = { 0, 0, 1 };

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.color_pick_StrokeWidth));

        setOnTouchListener(new WheelTouchListener());
        // The hue follows the rotation as (360 - rotation + 90) mod 360, so a rotation of 0 gives
        // a hue of 90.
        colorHSV[0] = (360.0f - totalRotation + 90) % 360;
        colorHSV[1] = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the view's center so that the oval and the shader's sweep center at
        // (0, 0) line up.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        updateRectF();
        if (rectF != null) {
            initPaintShader();
            canvas.drawOval(rectF, mPaint);
        }
        super.onDraw(canvas);
    }

    private RectF updateRectF() {
        // The rectangle is built once, on the first draw with a nonzero width. Example: width 400
        // and stroke 20 give radius 200 - 10 = 190, so the stroke stays inside the view.
        if (getWidth() > 0 && rectF == null) {
            radius = getWidth() / 2 - (mPaint.getStrokeWidth() * 0.5f);
            rectF = new RectF(-radius, -radius, radius, radius);
        }
        return rectF;
    }

    private void initPaintShader() {
        if (sweepShader == null) {
            int i;
            int colorCount = 12;
            int colorAngleStep = 360 / colorCount;
            int colors[] = new int[colorCount + 1];
            float hsv[] = { 0, 1f, 1 };

            for (i = 0; i < colors.length; i++) {
                // The hues start at 180 and step by 30 degrees: stop 0 is 180, stop 6 is 0 and
                // stop 11 is 150.
                hsv[0] = (i * colorAngleStep + 180) % 360;
                colors[i] = Color.HSVToColor(hsv);
            }
            colors[colorCount] = colors[0];
            sweepShader = new SweepGradient(0, 0, colors, null);
            mPaint.setShader(sweepShader);
        }
    }

    // 计算角度。
    private double getAngle(double xTouch, double yTouch) {
        // Flips y so that it grows upward, giving a counterclockwise angle in [0, 360) measured
        // from the positive x axis. Example: a touch directly above the center is in quadrant 1,
        // and asin(1) gives 90.
        double x = xTouch - (getWidth() / 2d);
        double y = getHeight() - yTouch - (getHeight() / 2d);
        double angle = 0;
        switch (getQuadrant(x, y)) {
        case 1:
            angle = Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            break;

        case 2:
            angle = 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            break;

        case 3:
            angle = 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
            break;

        case 4:
            // Example: for y = -x, asin gives -45, so the angle is 315.
            angle = 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            break;

        default:
            break;
        }
        return angle;
    }

    // 判断象限
    private static int getQuadrant(double x, double y) {
        // Points on an axis count as x >= 0 to the right and y >= 0 upward.
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    private void rotateWheel(float degrees) {
        // Java's % keeps the sign, so the rotation stays within (-360, 360). Example: a rotation
        // of -30 gives a hue of (360 + 30 + 90) % 360 = 120.
        totalRotation = (totalRotation + degrees) % 360;
        setRotation(totalRotation);
        colorHSV[0] = (360.0f - totalRotation + 90) % 360;
        colorHSV[1] = 1;
        // Each move event sends the new color, so a drag sends one update per event.
        Utils.saveLampColor(getCurChoiceColorByte());
    }

    private class WheelTouchListener implements OnTouchListener {

        private double startAngle;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Only the down event sets the reference angle that the later moves are measured
                // from.
                startAngle = getAngle(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                double currentAngle = getAngle(x, y);
                rotateWheel((float) (startAngle - currentAngle));
                break;

            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
            }
            // Consuming every event keeps the move events arriving after the down event.
            return true;
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The view is made square from the smaller side so that the ring fits in it.
        int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);
    }

    public int getCurChoiceColor() {
        return Color.HSVToColor(colorHSV);
    }

    /**
     * Fills the same 3-byte buffer on every call, so each call overwrites the array it returned
     * before.
     */
    public byte[] getCurChoiceColorByte() {
        int color = Color.HSVToColor(colorHSV);
        colorBytes[0] = (byte) Color.red(color);
        colorBytes[1] = (byte) Color.green(color);
        colorBytes[2] = (byte) Color.blue(color);
        return colorBytes;
    }

    // v范围为[0，1f]
    public float getColorV() {
        return colorHSV[2];
    }

    public void setColorV(float v) {
        // Clamped to [0, 1]: 1.5 becomes 1 and -0.2 becomes 0.
        colorHSV[2] = Math.max(0, Math.min(1, v));
        Utils.setAttributeModeIfNeed("C".getBytes());
        Utils.saveLampColor(getCurChoiceColorByte());
    }

    /**
     * Builds a 4-byte message, the first byte of "C" followed by red, green and blue, for
     * saveLampColorByDAC. Unlike setColorV, it does not call setAttributeModeIfNeed.
     */
    public void setColorVByDAC(float v) {
        colorHSV[2] = Math.max(0, Math.min(1, v));
        byte[] colorBytes = getCurChoiceColorByte();
        dacBytes[0] = "C".getBytes()[0];
        dacBytes[1] = colorBytes[0];
        dacBytes[2] = colorBytes[1];
        dacBytes[3] = colorBytes[2];
        Utils.saveLampColorByDAC(dacBytes);
    }

    public void updateView(byte[] value) {
        // value needs at least three entries. RGBToHSV replaces all three HSV parts, brightness
        // included, and nothing is sent to the lamp.
        Color.RGBToHSV(Utils.byteToInt(value[0]),Utils.byteToInt(value[1]),Utils.byteToInt(value[2]), colorHSV);
        // This inverts the formula in rotateWheel. Example: a hue of 60 gives a rotation of (360 -
        // 60 + 90) % 360 = 30.
        totalRotation = (360.0f - colorHSV[0] + 90) % 360;
        setRotation(totalRotation);
    }

}

/*
 * Turns phone shakes into new lamp colours. getInstance makes one shared instance under a static
 * lock, and startListen registers it once for accelerometer events. onSensorChanged measures each
 * sample's total acceleration in g, drops weak or too frequent samples, picks a hue well away from
 * the last one and hands the colour bytes to Utils.saveLampColor. lastShakeTime and lastHue carry
 * state from one accepted shake to the next.
 */
package com.quadalor.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.quadalor.Utils.LogUtils;
import com.quadalor.Utils.Utils;
import com.quadalor.activity.CustomApplication;

/**
 * Listens to the accelerometer; each shake sends a new colour to the connected lamps. DataModel
 * starts it from its constructor, so nothing here may call DataModel before a shake.
 */
public class SensorControl implements SensorEventListener {
    private final String TAG = SensorControl.class.getSimpleName();
    private static Object sGlobalLock = new Object();
    private static SensorControl sInstance;

    /**
     * A shake is an acceleration above 2 g; shakes closer than 1 s to the last one are ignored.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.0f;
    private static final long SHAKE_SPACE_TIME = 1000;// 单位：ms

    private final SensorManager sensorManager;
    private boolean isListening = false;
    /**
     * Starting at 0 lets the first strong sample pass the spacing check.
     */
    private long lastShakeTime = 0;
    private float lastHue = 0f;

    private SensorControl() {
        sensorManager = (SensorManager) CustomApplication.getApplication().getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE);
    }

    public static SensorControl getInstance() {
        synchronized (sGlobalLock) {
            if (sInstance == null) {
                sInstance = new SensorControl();
            }
            return sInstance;
        }
    }

    /**
     * Does nothing when already listening or when the phone has no accelerometer.
     */
    public synchronized void startListen() {
        if (isListening || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // isListening takes the registration result, so a failed registration leaves the next
            // call free to try again.
            isListening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            LogUtils.i(TAG, "startListen isListening=" + isListening);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by standard gravity gives g units, and a phone lying still reads about 1 g. A
        // sample of (19.6, 0, 9.8) m/s² gives sqrt(4 + 0 + 1) ≈ 2.24 g, which counts as a shake.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        long now = System.currentTimeMillis();
        if (gForce > SHAKE_THRESHOLD_GRAVITY && now - lastShakeTime > SHAKE_SPACE_TIME) {
            // Only accepted shakes move the time mark, so the 1 s gap is measured from the last
            // shake that changed the colour.
            lastShakeTime = now;
            // The new hue is 60..300 degrees away from the last one, so the colour always visibly
            // changes.
            lastHue = (lastHue + 60f + (float) (Math.random() * 240)) % 360f;
            // Example: lastHue 300 and a random 0.5 give (300 + 60 + 120) % 360 = 120, and the hue
            // goes in with saturation and value both 1.
            byte[] colorByte = Utils.getColorByte(new float[]{lastHue, 1f, 1f});
            LogUtils.i(TAG, "shake gForce=" + gForce + ",color=" + Utils.byteArrayToString(colorByte));
            Utils.saveLampColor(colorByte);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * Feeds accelerometer and magnetometer readings to a MotionCallback through one
 * MotionEventListener. The constructor resolves the system SensorManager and both default sensors
 * once. startListening and resume register the listener with each sensor at the normal rate.
 * stopListening removes it from both sensors in one call.
 */
package co.belrabex.hypersnapsdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import co.belrabex.hypersnapsdk.utils.HVLogUtils;

/**
 * MotionSensorManager
 *
 * Uses Accelerometer and MagneticField Sensor to detect motion
 */
public class MotionSensorManager {
  private static final String TAG =
      "co.belrabex.hypersnapsdk.b1";

  private final SensorManager sensorManager;
  private final MotionEventListener listener;
  private Sensor accelerometer;
  private Sensor magnetometer;

  public MotionSensorManager(Context context, MotionCallback motionCallback) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    listener = new MotionEventListener(motionCallback);

    initSensors();
  }

  private void initSensors() {
    HVLogUtils.d(TAG, "20b52181b97df9b2abf2796579328cedac5bad0f50003a6180cbb6be6ba6d079");

    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
  }

  public void stopListening() {
    HVLogUtils.d(TAG, "cccecad86a4200a76ed63777bdb991787aa206b5ab77c1ee6a2c1d90ab54ce01");
    if (sensorManager != null)
      sensorManager.unregisterListener(listener);
  }

  /**
   * Both sensors share one listener, so the callback receives events from either sensor.
   */
  public void startListening() {
    HVLogUtils.d(TAG, "7677e0947dcc4a6a5dfbcfc6fdd38773c317475ab0516d2e960386689c894923");
    sensorManager.registerListener(listener, accelerometer,
        SensorManager.SENSOR_DELAY_NORMAL);
    sensorManager.registerListener(listener, magnetometer,
        SensorManager.SENSOR_DELAY_NORMAL);
  }

  /**
   * Same as startListening; nothing else is restored.
   */
  public void resume() {
    HVLogUtils.d(TAG, "336dc0102deb7cf4ca007c5f53f32baee30e240a2ecf8f967acb4496a83f9602");
    startListening();
  }
}

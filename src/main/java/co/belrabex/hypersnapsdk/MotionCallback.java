package co.belrabex.hypersnapsdk;

/**
 * Callback to pass motion data read from the sensors
 */
public interface MotionCallback {
  /**
   * Handle result for sensor motion data
   * @param motionData motion data
   */
  void onSensorChanged(MotionData motionData);
}

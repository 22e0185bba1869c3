package co.belrabex.hypersnapsdk.utils;

/** What the capture SDK found out about the device's camera, for its analytics events; unknown until probed. */
public final class AppConstants {
    public static Object cameraLevel;
    public static Object cameraType;

    private AppConstants() {
    }
}

/*
 * Converts surface rotation codes into degrees and combines a destination and a source rotation
 * into the rotation to apply to an image, logging the result when debug logging is on.
 */
package app.core3;

import co.belrabex.hvqrmodule.objects.MessageBuilder;

/**
 * Utility for camera-related orientation logic.
 */
public abstract class CameraOrientationUtil {

    /**
     * Codes 0, 1, 2 and 3 map to 0, 90, 180 and 270 degrees; any other code throws
     * IllegalArgumentException.
     */
    public static int surfaceRotationToDegrees(int rotation) {
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                throw new IllegalArgumentException(
                        MessageBuilder.concat(rotation, "Unsupported surface rotation: "));
        }
    }

    public static int getRelativeImageRotation(
            int destRotationDegrees, int sourceRotationDegrees, boolean isOppositeFacing) {
        int result;
        if (isOppositeFacing) {
            // For inputs in 0 to 359, adding 360 keeps the remainder non-negative: source 90, dest
            // 270 gives (90 - 270 + 360) % 360 = 180.
            result = (sourceRotationDegrees - destRotationDegrees + 360) % 360;
        } else {
            // Otherwise the rotations add and wrap: source 270, dest 180 gives 450 % 360 = 90.
            result = (sourceRotationDegrees + destRotationDegrees) % 360;
        }
        if (Logger2.isLevelEnabled(2, Logger2.truncateTag("CameraOrientationUtil"))) {
            Logger2.debug("CameraOrientationUtil", "getRelativeImageRotation: destRotationDegrees="
                    + destRotationDegrees
                    + ", sourceRotationDegrees="
                    + sourceRotationDegrees
                    + ", isOppositeFacing="
                    + isOppositeFacing
                    + ", result="
                    + result);
        }
        return result;
    }
}

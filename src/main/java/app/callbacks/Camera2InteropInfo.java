/*
 * Exposes a camera's Camera2 characteristics. from unwraps the given F_2 through a(), rejects it
 * unless the result is a CameraInfoCore, and returns that object's interopInfo; getCharacteristic
 * reads a key from camera2Info.characteristics.
 */
package app.callbacks;

import android.hardware.camera2.CameraCharacteristics;

import androidx.camera.core.impl.F_2;

import app.camera2.CameraInfoCore;
import app.check.Checks;

public final class Camera2InteropInfo {
    public CameraInfoCore camera2Info;

    public static Camera2InteropInfo from(F_2 cameraInfo) {
        F_2 cameraInfoInternal = ((F_2) cameraInfo).a();
        Checks.checkArgument("CameraInfo doesn't contain Camera2 implementation.", cameraInfoInternal instanceof CameraInfoCore);
        return ((CameraInfoCore) cameraInfoInternal).interopInfo;
    }

    public final Object getCharacteristic(CameraCharacteristics.Key key) {
        return this.camera2Info.characteristics.get(key);
    }
}

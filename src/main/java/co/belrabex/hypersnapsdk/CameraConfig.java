package co.belrabex.hypersnapsdk;

/** How the face screen shows the camera: the radius (px) of the circle the face is framed in. */
public class CameraConfig {
    private final int viewRadius;

    public CameraConfig(int viewRadius) {
        this.viewRadius = viewRadius;
    }

    public int getViewRadius() {
        return viewRadius;
    }
}

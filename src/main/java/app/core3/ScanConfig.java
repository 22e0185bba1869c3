/*
 * Gathers six configuration objects from a ComponentContainer into typed final fields that are
 * fixed once at construction.
 */
package app.core3;

import support.ComponentContainer;

public final class ScanConfig {
    public final OutputConfig outputConfig;
    public final RotationConfig rotationConfig;
    public final DecodeConfig decodeConfig;
    public final RequestInfo requestInfo;
    public final CameraConfig cameraConfig;
    public final PreviewConfig previewConfig;

    public ScanConfig(final ComponentContainer componentContainer) {
        // Each field is cast from the container, so a container holding an object of another type
        // makes construction fail with ClassCastException.
        this.requestInfo = (RequestInfo)componentContainer.requestInfo;
        this.cameraConfig = (CameraConfig)componentContainer.cameraConfig;
        this.decodeConfig = (DecodeConfig)componentContainer.decodeConfig;
        this.rotationConfig = (RotationConfig)componentContainer.rotationConfig;
        this.previewConfig = (PreviewConfig)componentContainer.previewConfig;
        this.outputConfig = (OutputConfig)componentContainer.outputConfig;
    }
}

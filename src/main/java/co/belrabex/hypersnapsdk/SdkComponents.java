package co.belrabex.hypersnapsdk;

import co.belrabex.hypersnapsdk.listeners.FaceCaptureCompletionHandler;

/** Holds what the capture screens hand on to each other: the running face capture's completion handler. */
public final class SdkComponents {
    private static final SdkComponents instance = new SdkComponents();
    private FaceCaptureCompletionHandler faceCaptureCallback;

    private SdkComponents() {
    }

    public static SdkComponents getInstance() {
        return instance;
    }

    public FaceCaptureCompletionHandler getFaceCaptureCallback() {
        return faceCaptureCallback;
    }

    public void setFaceCaptureCallback(FaceCaptureCompletionHandler faceCaptureCallback) {
        this.faceCaptureCallback = faceCaptureCallback;
    }
}

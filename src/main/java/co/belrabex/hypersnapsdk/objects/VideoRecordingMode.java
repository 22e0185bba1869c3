package co.belrabex.hypersnapsdk.objects;

/** Where a selfie's video is recorded: on the device (LOCAL) or from frames sent to the backend (BACKEND). */
public enum VideoRecordingMode {
    LOCAL,
    BACKEND
}

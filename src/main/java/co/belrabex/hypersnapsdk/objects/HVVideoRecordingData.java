/*
 * Collects the video's facts through setters, then toJson puts them into one object under four
 * fixed keys for the liveness request.
 */
package co.belrabex.hypersnapsdk.objects;

import org.json.JSONException;
import org.json.JSONObject;

/** The selfie video's facts that go with the liveness request: its lengths, size and any recording error. */
public class HVVideoRecordingData {
    private Long completeVideoDuration;
    private Long videoDuration;
    private long videoSize;
    private String error;

    public void setCompleteVideoDuration(Long completeVideoDuration) {
        this.completeVideoDuration = completeVideoDuration;
    }

    public void setVideoDuration(Long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * org.json's put with a null value removes the key, so an unset duration or error is left out
     * of the JSON rather than sent as null. videoSize is a primitive, so it is always present and
     * is 0 when unset.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("completeVideoDuration", completeVideoDuration)
                .put("videoDuration", videoDuration)
                .put("videoSize", videoSize)
                .put("error", error);
    }
}

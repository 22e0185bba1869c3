package co.belrabex.hypersnapsdk;

import co.belrabex.hypersnapsdk.objects.HVFaceConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Active liveness: the face must still be in front of the camera when the picture is taken. The
 * checker follows the face screen: it is live while enabled and not paused (the screen enables it
 * while a face is detected), and it holds the pictures taken while live, by gesture.
 */
public class ActiveLivenessChecker {
    private final Map<String, String> gestureImageUrls = new HashMap<>();
    private boolean enabled;
    private boolean paused;
    private FaceCaptureUi view;

    public static ActiveLivenessChecker create() {
        return new ActiveLivenessChecker();
    }

    public void start(FaceCaptureUi view, HVFaceConfig config) {
        this.view = view;
        paused = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLive() {
        return enabled && !paused && view != null && view.isActive();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Keeps the picture when it exists and was taken while live ("face" gesture). */
    public boolean hasFaceImage(String path) {
        if (!isLive() || !new File(path).isFile()) return false;
        gestureImageUrls.put("face", path);
        return true;
    }

    public Map<String, String> getGestureImageUrls() {
        return gestureImageUrls;
    }

    public void destroy() {
        view = null;
        enabled = false;
        gestureImageUrls.clear();
    }
}

package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;

/**
 * What a BACKEND-mode recording sent of the selfie's frames; it goes with the liveness request as
 * JSON. Nothing records frames for the backend in this build, so it travels empty.
 */
public class HVFrameRecorderData implements Serializable {
}

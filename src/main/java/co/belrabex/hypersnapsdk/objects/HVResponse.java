package co.belrabex.hypersnapsdk.objects;

import java.util.ArrayList;

import org.json.JSONObject;

/** A capture's final response, handed to the capture's completion handler. */
public class HVResponse extends HVBaseResponse {
    private ArrayList<HVBaseResponse> retakeAttemptResponses = new ArrayList<>();

    public HVResponse(JSONObject apiResult, JSONObject apiHeaders, String imageURI, String livenessResult) {
        super(apiResult, apiHeaders, imageURI, livenessResult);
    }

    /** The responses of the attempts retaken before this one, oldest first. */
    public ArrayList<HVBaseResponse> getRetakeAttemptResponses() {
        return retakeAttemptResponses;
    }

    public void setRetakeAttemptResponses(ArrayList<HVBaseResponse> retakeAttemptResponses) {
        this.retakeAttemptResponses = retakeAttemptResponses;
    }
}

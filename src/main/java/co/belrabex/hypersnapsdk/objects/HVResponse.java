package co.belrabex.hypersnapsdk.objects;

import org.json.JSONObject;

/** A capture's final response, handed to the capture's completion handler. */
public class HVResponse extends HVBaseResponse {
    public HVResponse(JSONObject apiResult, JSONObject apiHeaders, String imageURI, String livenessResult) {
        super(apiResult, apiHeaders, imageURI, livenessResult);
    }
}

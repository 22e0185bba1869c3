package co.belrabex.hypersnapsdk.objects;

import org.json.JSONObject;

/** What one capture attempt's API call gave back: its result and headers, and the image it sent. */
public class HVBaseResponse {
    private final JSONObject apiResult;
    private final JSONObject apiHeaders;
    private final String imageURI;
    private final String livenessResult;

    public HVBaseResponse(JSONObject apiResult, JSONObject apiHeaders, String imageURI, String livenessResult) {
        this.apiResult = apiResult;
        this.apiHeaders = apiHeaders;
        this.imageURI = imageURI;
        this.livenessResult = livenessResult;
    }

    public JSONObject getApiResult() {
        return apiResult;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{apiResult=" + apiResult + ", apiHeaders=" + apiHeaders
                + ", imageURI='" + imageURI + "', livenessResult='" + livenessResult + "'}";
    }
}

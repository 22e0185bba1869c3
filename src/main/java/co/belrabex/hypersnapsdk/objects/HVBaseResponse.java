package co.belrabex.hypersnapsdk.objects;

import org.json.JSONObject;

/** What one capture attempt's API call gave back: its result and headers, and the image it sent. */
public class HVBaseResponse {
    private final JSONObject apiResult;
    private final JSONObject apiHeaders;
    private final String imageURI;
    private final String livenessResult;
    private Integer statusCode;
    private String statusMessage;
    private int attemptsCount;
    private Long submittedTimestamp;

    public HVBaseResponse(JSONObject apiResult, JSONObject apiHeaders, String imageURI, String livenessResult) {
        this.apiResult = apiResult;
        this.apiHeaders = apiHeaders;
        this.imageURI = imageURI;
        this.livenessResult = livenessResult;
    }

    public JSONObject getApiResult() {
        return apiResult;
    }

    public JSONObject getApiHeaders() {
        return apiHeaders;
    }

    public String getImageURI() {
        return imageURI;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getAttemptsCount() {
        return attemptsCount;
    }

    public void setAttemptsCount(int attemptsCount) {
        this.attemptsCount = attemptsCount;
    }

    public Long getSubmittedTimestamp() {
        return submittedTimestamp;
    }

    public void setSubmittedTimestamp(Long submittedTimestamp) {
        this.submittedTimestamp = submittedTimestamp;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{apiResult=" + apiResult + ", apiHeaders=" + apiHeaders
                + ", imageURI='" + imageURI + "', livenessResult='" + livenessResult + "', statusCode=" + statusCode
                + ", statusMessage='" + statusMessage + "', attemptsCount=" + attemptsCount
                + ", submittedTimestamp=" + submittedTimestamp + "}";
    }
}

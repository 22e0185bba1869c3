/*
 * Holds one API call's outcome in four fields fixed by the constructor: status code, status
 * message, parsed JSON body and headers. The getters hand back the stored references unchanged,
 * and toString prints all four.
 */
package co.belrabex.hypersnapsdk.model;

import org.json.JSONObject;

/** A capture API's answer: its HTTP status, parsed body and headers. */
public class BaseResponse {
    /**
     * Boxed, so the status can be null when the caller had none to pass.
     */
    private Integer httpStatusCode;
    private String statusMessage;
    private JSONObject response;
    private JSONObject headers;

    public BaseResponse(Integer httpStatusCode, String statusMessage, JSONObject response, JSONObject headers) {
        this.httpStatusCode = httpStatusCode;
        this.statusMessage = statusMessage;
        this.response = response;
        this.headers = headers;
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public JSONObject getResponse() {
        return response;
    }

    public JSONObject getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        // A null body or header object prints as "null" through string concatenation.
        return getClass().getSimpleName() + "{httpStatusCode=" + httpStatusCode + ", statusMessage='" + statusMessage
                + "', response=" + response + ", headers=" + headers + '}';
    }
}

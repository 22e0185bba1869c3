package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;

/** An error a capture ends with: a code (3 = cancelled, 45 = permission refused, ...) and a message. */
public class HVError implements Serializable {
    private int errorCode;
    private String errorMessage;

    public HVError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "HVError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}

/*
 * Gson fills the error and status fields from JSON keys of the same names; Lombok adds getters,
 * equals, hashCode and toString.
 */
package co.belrabex.hypersnapsdk;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * @deprecated Error body returned by MixPanel.
 */
@Getter
@EqualsAndHashCode
@ToString
@Deprecated
public class MixPanelErrorResponse {

    @SerializedName("error")
    private String error;

    @SerializedName("status")
    private String status;
}

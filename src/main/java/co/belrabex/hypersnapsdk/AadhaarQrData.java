/*
 * Gson binding whose single field takes the AadhaarQRResponse found under PrintLetterBarcodeData,
 * QDB or QDA, with Lombok @Data supplying the getter.
 */
package co.belrabex.hypersnapsdk;

import co.belrabex.hypersnapsdk.objects.AadhaarQRResponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class AadhaarQrData implements Serializable {
  @SerializedName(
      value = "PrintLetterBarcodeData",
      alternate = {"QDB", "QDA"})
  AadhaarQRResponse aadhaarQRResponse;
}

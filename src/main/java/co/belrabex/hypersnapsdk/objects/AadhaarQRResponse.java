package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;

import lombok.Data;

/**
 * An ID QR's holder details. Gson fills it from the QR's XML attributes (uid, name, gender, yob,
 * ...) or from a secure QR's text fields.
 */
@Data
public class AadhaarQRResponse implements Serializable {
    String uid;
    String referenceId;
    String name;
    String gender;
    String yob;
    String dob;
    String co;
    String house;
    String street;
    String lm;
    String loc;
    String vtc;
    String po;
    String dist;
    String subdist;
    String state;
    String pc;
}

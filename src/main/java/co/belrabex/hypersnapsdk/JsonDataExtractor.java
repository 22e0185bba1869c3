package co.belrabex.hypersnapsdk;

import org.json.JSONObject;

/** Picks an ID QR's data element out of the QR's XML as JSON. */
public class JsonDataExtractor {
    /** The root element names an ID QR's XML uses. */
    private static final String[] ROOTS = {"PrintLetterBarcodeData", "QDB", "QDA"};

    private final JSONObject json;

    public JsonDataExtractor(JSONObject json) {
        this.json = json;
    }

    /** The data element's attributes, or null when the XML is not an ID QR's. */
    public JSONObject extract() {
        for (String root : ROOTS) {
            JSONObject element = json.optJSONObject(root);
            if (element != null) return element;
        }
        return null;
    }
}

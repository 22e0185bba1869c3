package co.belrabex.hypersnapsdk.objects;

import java.util.HashMap;

/** What the host SDK tells the capture SDK about itself: metadata (its type and version) by key. */
public class ExternalConfigs {
    private final HashMap<String, String> metadataMap = new HashMap<>();

    public HashMap<String, String> getMetadataMap() {
        return metadataMap;
    }
}

/*
 * Made only through Builder, which fills one ExternalConfigs in place and returns that same
 * instance from build, so setters called after build still change the built object.
 */
package co.belrabex.hypersnapsdk.objects;

import java.util.HashMap;

/** What the host SDK tells the capture SDK about itself: metadata (its type and version) by key. */
public class ExternalConfigs {
    /**
     * Final and copied into with putAll, so repeated metadataMap calls merge, and a later key
     * overwrites the same key from an earlier map.
     */
    private final HashMap<String, String> metadataMap = new HashMap<>();
    private SentryConfig sentryConfig;

    public static Builder builder() {
        return new Builder();
    }

    public HashMap<String, String> getMetadataMap() {
        return metadataMap;
    }

    public static final class Builder {
        private final ExternalConfigs configs = new ExternalConfigs();

        public Builder metadataMap(HashMap<String, String> metadataMap) {
            configs.metadataMap.putAll(metadataMap);
            return this;
        }

        public Builder sentryConfig(SentryConfig sentryConfig) {
            configs.sentryConfig = sentryConfig;
            return this;
        }

        public ExternalConfigs build() {
            return configs;
        }
    }
}

package co.belrabex.hypersnapsdk.objects;

/** How the capture SDK's crash reports are set up by the host SDK; the defaults are all it takes. */
public class SentryConfig {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public SentryConfig build() {
            return new SentryConfig();
        }
    }
}

package app.core3;

import android.net.Uri;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import media.StreamSpec;
import util.BuildInfo;

public abstract class RtpStreamFactory {
    public static StreamSpec buildRtpSpec(final int port) {
        final int version = BuildInfo.version;
        final Locale locale = Locale.US;
        final Map map = Collections.emptyMap();
        return new StreamSpec(Uri.parse("rtp://0.0.0.0:" + port), 1, null, map, 0L, -1L, null, 0);
    }
}

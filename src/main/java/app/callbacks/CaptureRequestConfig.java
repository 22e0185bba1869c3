package app.callbacks;

import androidx.camera.core.impl.T_2;
import androidx.camera.core.impl.x0_2;

/**
 * A {@link x0_2} implementation that can be built from the methods provided by
 * {@link Camera2ConfigBuilder}.
 */
public class CaptureRequestConfig implements x0_2 {
    public final T_2 config;

    public CaptureRequestConfig(T_2 config) {
        this.config = config;
    }

    /**
     * Returns the wrapped config as it was given, without copying it.
     */
    @Override
    public final T_2 o() {
        return this.config;
    }
}

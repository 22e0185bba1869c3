/*
 * Collects camera capture options into a mutable n0_2 bundle and, on build, wraps it via r0_2.u in
 * a CaptureRequestConfig. setOption stores each value under the option that
 * CaptureOptions.optionFor gives for its CaptureRequest key. create starts an empty builder, hands
 * the source T_2 config a CallbackDispatcher bound to both, then returns the builder.
 */
package app.callbacks;

import app.camera2config.CaptureOptions;
import app.task.ConfigSource;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.core.impl.T_2;
import androidx.camera.core.impl.m0_2;
import androidx.camera.core.impl.n0_2;
import androidx.camera.core.impl.r0_2;

/**
 * Collects capture request options and builds a {@link CaptureRequestConfig} from them.
 */
public final class Camera2ConfigBuilder implements ConfigSource {
    public final n0_2 builder = n0_2.v();

    public static Camera2ConfigBuilder create(T_2 config) {
        Camera2ConfigBuilder camera2ConfigBuilder = new Camera2ConfigBuilder();
        config.f(new CallbackDispatcher(0, camera2ConfigBuilder, config));
        return camera2ConfigBuilder;
    }

    public final CaptureRequestConfig build() {
        return new CaptureRequestConfig(r0_2.u(this.builder));
    }

    public final void setOption(CaptureRequest.Key key, Object value) {
        this.builder.y(CaptureOptions.optionFor(key), value);
    }

    @Override
    public final m0_2 getOptions() {
        throw null;
    }
}

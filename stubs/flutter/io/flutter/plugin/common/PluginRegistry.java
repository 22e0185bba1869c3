// Stand-in for Flutter's embedding (io.flutter.plugin.common.PluginRegistry), which no Maven
// registry serves; only the activity-result listener a plugin registers on its activity binding.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface ActivityResultListener {
        /** True when the listener handled the result. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}

// Stand-in for Flutter's embedding (io.flutter.embedding.engine.plugins.activity.ActivityAware),
// which no Maven registry serves: a plugin the engine tells about the activity showing Flutter.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}

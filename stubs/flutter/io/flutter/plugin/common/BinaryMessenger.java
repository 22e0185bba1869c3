// Stand-in for Flutter's embedding (io.flutter.plugin.common.BinaryMessenger), which no Maven
// registry serves. The real messenger carries encoded messages between Dart and the channels'
// handlers; here whoever plays the Dart side hands the decoded calls to the handlers the channels
// registered, by channel name.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) methodHandlers.remove(channel); else methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) streamHandlers.remove(channel); else streamHandlers.put(channel, handler);
    }

    /** Dart's invokeMethod on [channel]; a channel with no handler answers not-implemented. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) result.notImplemented(); else handler.onMethodCall(call, result);
    }

    /** Dart listening to the event stream of [channel]. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        streamHandlers.get(channel).onListen(arguments, sink);
    }

    /** Dart cancelling its subscription to the event stream of [channel]. */
    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}

/*
 * Routes an event stream's sink to a target chosen by kind. setSink hands the sink over, and
 * onCancel withdraws it, either on a FileCallback's owner or as a QueuingEventSink's delegate.
 */
package app.htmlmeta;

import events.EventSink;
import events.StreamHandler;

import callbacks.FileCallback;

import io.flutter.plugins.videoplayer.QueuingEventSink;

// kind selects which target receives the stream's sink
public final class EventStreamHandler implements StreamHandler {
    public final int kind;
    /**
     * Must be a FileCallback when kind is 1 and a QueuingEventSink otherwise, or the casts throw
     * ClassCastException.
     */
    public final Object target;

    public EventStreamHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCancel() {
        switch(this.kind) {
            case 1: {
                ((FileCallback) this.target).owner.eventSink = null;
                return;
            }
            // Any kind other than 1 treats the target as a QueuingEventSink (kind 0, the plugin's
            // own stream, is HyperKycPlugin.onListen/onCancel).
            default: {
                QueuingEventSink queue = (QueuingEventSink) this.target;
                queue.delegate = null;
                queue.a();
            }
        }
    }

    @Override
    public void setSink(Object arguments, EventSink sink) {
        switch(this.kind) {
            case 1: {
                ((FileCallback) this.target).owner.eventSink = sink;
                return;
            }
            default: {
                QueuingEventSink queue = (QueuingEventSink) this.target;
                // Each call replaces any earlier delegate, and a() runs after the change here as
                // it does when cancelling.
                queue.delegate = sink;
                queue.a();
            }
        }
    }
}

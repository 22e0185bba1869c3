/*
 * Forwards global focus changes to one view listener, reporting the wrapped Flutter container as
 * focused when ViewTraversal.anyMatches finds a match under it for a DefaultZoom(21) test. The two
 * constructors set mode, which chooses the container type the stored view is cast back to.
 */
package app.flutter;

import app.channel.DefaultZoom;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView;
import io.flutter.plugin.platform.PlatformViewWrapper;

import app.support.ViewTraversal;

public final class FocusChangeForwarder implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public final View.OnFocusChangeListener listener;
    public final FrameLayout view;
    // 0 for a FlutterMutatorView, 1 for a PlatformViewWrapper.
    public final int mode;

    public FocusChangeForwarder(View.OnFocusChangeListener listener, FlutterMutatorView view) {
        this.mode = 0;
        this.listener = listener;
        this.view = view;
    }

    public FocusChangeForwarder(PlatformViewWrapper view, View.OnFocusChangeListener listener) {
        this.mode = 1;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void onGlobalFocusChanged(final View oldView, final View newView) {
        // The oldView and newView arguments are ignored, and focus is recomputed from the
        // container on every change.
        switch (this.mode) {
            case 0: {
                FlutterMutatorView mutatorView = (FlutterMutatorView) this.view;
                boolean hasFocus = ViewTraversal.anyMatches(mutatorView, new DefaultZoom(21));
                this.listener.onFocusChange(mutatorView, hasFocus);
                return;
            }

            // Any mode other than 0 is handled as a PlatformViewWrapper, so this cast depends on
            // the view having come through the second constructor.
            default: {
                PlatformViewWrapper wrapper = (PlatformViewWrapper) this.view;
                boolean hasFocus = ViewTraversal.anyMatches(wrapper, new DefaultZoom(21));
                this.listener.onFocusChange(wrapper, hasFocus);
                return;
            }
        }
    }
}

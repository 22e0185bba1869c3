/*
 * Attaches an InsetsBackgroundView as the first child of a ViewGroup and wires it for window
 * insets. The host owns the animations list that InsetsAnimation instances join and the
 * backgroundColor that the view keeps up to date. Both insets fields start at InsetsValue.EMPTY.
 */
package app.insets;

import app.dispatch.CallbackDispatcher;

import app.graphics.InsetsValue;

import app.lifecycle.CompatInsetsAnimationCallback;
import app.lifecycle.InsetsAnimationImpl;
import app.lifecycle.PlatformInsetsAnimationCallback;
import app.lifecycle.ViewCompatRegistry;
import app.lifecycle.ViewInsetsCompat;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import java.util.ArrayList;
import java.util.WeakHashMap;

import app.tracking.DataTrackingHandler;

import app.res.ViewTagIds;

public final class InsetsHost {
	public final ArrayList animations = new ArrayList();
	public InsetsValue currentInsets;
	public InsetsValue lastInsets;
	public int backgroundColor;
	public final InsetsBackgroundView view;

	public InsetsHost(ViewGroup group) {
		this.currentInsets = InsetsValue.EMPTY;
		this.lastInsets = InsetsValue.EMPTY;

		Drawable background = group.getBackground();
		int color;
		if (background instanceof ColorDrawable) {
			ColorDrawable drawable = (ColorDrawable) background;
			color = drawable.getColor();
		} else {
			// Uses 0 for backgrounds that are not a ColorDrawable, matching InsetsBackgroundView,
			// so its later comparison reacts only to real colour changes.
			color = 0;
		}
		this.backgroundColor = color;

		this.view = new InsetsBackgroundView(this, group.getContext(), group);
		// Marked as not drawing, since the view overrides no drawing method.
		this.view.setWillNotDraw(true);

		CallbackDispatcher dispatcher = new CallbackDispatcher(25, this);
		WeakHashMap tags = ViewCompatRegistry.viewMap;
		ViewInsetsCompat.setOnApplyWindowInsetsListener(this.view, dispatcher);

		DataTrackingHandler dataTrackingHandler = new DataTrackingHandler(this);
		// API 30 and later use the platform insets-animation callback. Older versions keep the
		// compat callback under a tag and install it as the apply-insets listener only when
		// neither the compat-dispatch tag nor the apply-listener tag is set.
		if (Build.VERSION.SDK_INT >= 30) {
			this.view.setWindowInsetsAnimationCallback(new PlatformInsetsAnimationCallback(dataTrackingHandler));
		} else {
			PathInterpolator interpolator = InsetsAnimationImpl.DEFAULT_INTERPOLATOR;

			CompatInsetsAnimationCallback compatCallback = new CompatInsetsAnimationCallback(this.view, dataTrackingHandler);
			this.view.setTag(ViewTagIds.tag_window_insets_animation_callback, compatCallback);
			if (this.view.getTag(ViewTagIds.tag_compat_insets_dispatch) == null) {
				if (this.view.getTag(ViewTagIds.tag_on_apply_window_listener) == null) {
					this.view.setOnApplyWindowInsetsListener(compatCallback);
				}
			}
		}

		// Index 0 places the view ahead of the group's existing children.
		group.addView(this.view, 0);
	}
}

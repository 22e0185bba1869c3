/*
 * Invisible child view that tracks its parent group's background colour for an InsetsHost. On a
 * configuration change it reads the colour, using 0 unless the background is a ColorDrawable. When
 * that differs from the host's stored value, it stores the new colour and walks the host's
 * animations from last to first, throwing via a_2.i for any animation that has items.
 */
package app.insets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class InsetsBackgroundView extends View {
	public final InsetsHost host;
	public final ViewGroup group;

	public InsetsBackgroundView(InsetsHost host, Context context, ViewGroup group) {
		super(context);

		this.host = host;
		this.group = group;
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		Drawable background = this.group.getBackground();

		int color;
		if (background instanceof ColorDrawable) {
			ColorDrawable drawable = (ColorDrawable) background;
			color = drawable.getColor();
		} else {
			color = 0;
		}

		InsetsHost host1 = host;
		if (host1.backgroundColor != color) {
			host1.backgroundColor = color;
			ArrayList animations = host1.animations;

			for (int i = animations.size() - 1; i >= 0; i--) {
				ArrayList items = ((InsetsAnimation) animations.get(i)).items;

				int i1 = items.size() - 1;
				if (i1 >= 0) {
					throw co.belrabex.hvqrmodule.objects.a_2.i(i1, items);
				}
			}
		}
	}
}

/*
 * Each new instance registers itself in its owner's animations list, which InsetsBackgroundView
 * later walks. The constructor rejects a non-empty list by throwing what a_2.i returns, and it
 * adds itself to the owner's list only if not already present.
 */
package app.insets;

import java.util.ArrayList;

public final class InsetsAnimation {
	public final InsetsHost owner;
	public int position;
	public boolean attached;
	public final ArrayList items = new ArrayList();

	public InsetsAnimation(InsetsHost owner, ArrayList list) {
		if (list.size() > 0) {
			throw co.belrabex.hvqrmodule.objects.a_2.i(0, list);
		}
		if (list.size() > 0) {
			throw co.belrabex.hvqrmodule.objects.a_2.i(0, list);
		}

		ArrayList animations = owner.animations;
		if (!animations.contains(this)) {
			animations.add(this);

			int i = items.size() - 1;
			if (i >= 0) {
				throw co.belrabex.hvqrmodule.objects.a_2.i(i, items);
			}

			int i1 = items.size() - 1;
			if (i1 >= 0) {
				throw co.belrabex.hvqrmodule.objects.a_2.i(i1, items);
			}
		}

		this.owner = owner;
	}
}

/*
 * Shared EventRouter constant built from five separate J_2.d() results.
 */
package app.defaults;

import app.handlers.EventRouter;

import kotlin.collections.J_2;

public abstract class EmptyDefaults {
	public static final EventRouter EMPTY_STATE = new EventRouter(
			J_2.d(), J_2.d(), J_2.d(), J_2.d(), J_2.d()
	);
}

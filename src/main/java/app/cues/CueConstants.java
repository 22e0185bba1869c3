/*
 * Exposes one shared DefaultFactory, built with argument 11, as a constant.
 */
package app.cues;

import app.factories.DefaultFactory;

public interface CueConstants {
	DefaultFactory DEFAULT_FACTORY = new DefaultFactory(11);
}

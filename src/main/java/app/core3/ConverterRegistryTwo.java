/*
 * Singleton ObjectEncoder whose handle always throws, with a static block that runs once when the
 * class loads.
 */
package app.core3;

import co.belrabex.hvqrmodule.objects.a_2;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class ConverterRegistryTwo implements ObjectEncoder {

    public static final ConverterRegistryTwo INSTANCE = new ConverterRegistryTwo();

    /**
     * A null obj casts ctx and then throws NullPointerException; anything else throws
     * ClassCastException.
     */
    @Override
    public final void handle(final Object obj, final Object ctx) {
        if (obj == null) {
            ObjectEncoderContext encoderContext = (ObjectEncoderContext) ctx;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Only tags 1 and 2 are passed, each with EventMode.DEFAULT.
        a_2.z(a_2.p(Event.class, new EventAnnotation(1, EventMode.DEFAULT)));
        a_2.z(a_2.p(Event.class, new EventAnnotation(2, EventMode.DEFAULT)));
    }
}

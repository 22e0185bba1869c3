/*
 * Singleton ObjectEncoder whose handle always ends in an exception; its static block runs after
 * INSTANCE is built, because static initializers run in source order.
 */
package app.core3;

import co.belrabex.hvqrmodule.objects.a_2;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class ConverterRegistryFour implements ObjectEncoder {

    public static final ConverterRegistryFour INSTANCE = new ConverterRegistryFour();

    /**
     * A null obj casts ctx and then throws NullPointerException; a non-null obj throws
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
        a_2.z(a_2.p(Event.class, new EventAnnotation(1, EventMode.DEFAULT)));
        a_2.z(a_2.p(Event.class, new EventAnnotation(2, EventMode.DEFAULT)));
        a_2.z(a_2.p(Event.class, new EventAnnotation(3, EventMode.DEFAULT)));
        a_2.z(a_2.p(Event.class, new EventAnnotation(4, EventMode.DEFAULT)));
    }
}

/*
 * Singleton ObjectEncoder that throws on every handle call; its static block runs once at class
 * load, after INSTANCE exists, and passes Event.class with EventAnnotation tags 1 through 6, all
 * in EventMode.DEFAULT.
 */
package app.core3;

import co.belrabex.hvqrmodule.objects.a_2;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class ConverterRegistrySix implements ObjectEncoder {

    public static final ConverterRegistrySix INSTANCE = new ConverterRegistrySix();

    /**
     * A null obj yields NullPointerException, or ClassCastException if ctx is not an
     * ObjectEncoderContext; any other obj yields ClassCastException.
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
        a_2.z(a_2.p(Event.class, new EventAnnotation(5, EventMode.DEFAULT)));
        a_2.z(a_2.p(Event.class, new EventAnnotation(6, EventMode.DEFAULT)));
    }
}

/*
 * Holds one shared encoder instance. When the class initializes, it passes Event.class with
 * EventAnnotation numbers 1 and 2 in DEFAULT mode through a_2.p and then a_2.z, keeping none of
 * the results.
 */
package app.core3;

import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class TypeRegistrarSetM implements ObjectEncoder
{
    public final static TypeRegistrarSetM INSTANCE;

    static {
        INSTANCE = new TypeRegistrarSetM();
        // Runs once, after INSTANCE is assigned; an exception here makes class initialization
        // fail.
        co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.p(Event.class, new EventAnnotation(1, EventMode.DEFAULT)));
        co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.p(Event.class, new EventAnnotation(2, EventMode.DEFAULT)));
    }

    @Override
    public final void encode(final Object o, final Object o2) {
        // Any call fails: null throws NullPointerException, other values ClassCastException.
        if (o == null) {
            // If o2 is not an ObjectEncoderContext, this cast throws ClassCastException instead of
            // reaching the NullPointerException.
            final ObjectEncoderContext context = (ObjectEncoderContext) o2;
            throw null;
        }
        throw new ClassCastException();
    }
}

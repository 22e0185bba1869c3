/*
 * Holds one shared encoder instance. On first class initialization, it passes Event.class with
 * EventAnnotation numbers 1, 2 and 3 in DEFAULT mode through a_2.p and then a_2.z, keeping none of
 * the results.
 */
package app.core3;

import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class TypeRegistrarSetB implements ObjectEncoder
{
    public final static TypeRegistrarSetB INSTANCE;

    static {
        INSTANCE = new TypeRegistrarSetB();
        // Runs once when the class initializes, after INSTANCE is assigned; any exception thrown
        // here makes class initialization fail.
        co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.p(Event.class, new EventAnnotation(1, EventMode.DEFAULT)));
        co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.p(Event.class, new EventAnnotation(2, EventMode.DEFAULT)));
        co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.p(Event.class, new EventAnnotation(3, EventMode.DEFAULT)));
    }

    @Override
    public final void encode(final Object o, final Object o2) {
        // Any call fails: null throws NullPointerException, other values ClassCastException.
        if (o == null) {
            // A non-null o2 of another type throws ClassCastException at this cast, ahead of the
            // NullPointerException below.
            final ObjectEncoderContext context = (ObjectEncoderContext) o2;
            throw null;
        }
        throw new ClassCastException();
    }
}

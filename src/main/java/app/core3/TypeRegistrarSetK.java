/*
 * Holds one shared encoder instance. During class initialization, it passes Event.class with
 * EventAnnotation number 1 in DEFAULT mode through a_2.p and then a_2.z, keeping no result.
 */
package app.core3;

import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class TypeRegistrarSetK implements ObjectEncoder
{
    public final static TypeRegistrarSetK INSTANCE;

    static {
        INSTANCE = new TypeRegistrarSetK();
        // Executes once, after INSTANCE is assigned; an exception here makes class initialization
        // fail.
        co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.p(Event.class, new EventAnnotation(1, EventMode.DEFAULT)));
    }

    @Override
    public final void encode(final Object o, final Object o2) {
        // Any call fails: null throws NullPointerException, other values ClassCastException.
        if (o == null) {
            // If o2 is not an ObjectEncoderContext, this cast throws ClassCastException first.
            final ObjectEncoderContext context = (ObjectEncoderContext) o2;
            throw null;
        }
        throw new ClassCastException();
    }
}

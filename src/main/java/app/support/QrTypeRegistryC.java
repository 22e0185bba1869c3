package app.support;

import co.belrabex.hvqrmodule.objects.a_2;
import encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;

/**
 * When the class is first initialised, three BelveRaHandler objects numbered 1, 2 and 3 are
 * created with AnalyticsTracker.DEFAULT. Each is paired with FieldTag.class by a_2.q and passed to
 * a_2.z. The static block runs once per class loader, before INSTANCE is available to callers.
 */
public final class QrTypeRegistryC implements ObjectEncoder {

    public static final QrTypeRegistryC INSTANCE = new QrTypeRegistryC();

    static {
        a_2.z(
                a_2.q(
                        FieldTag.class,
                        new BelveRaHandler(1, AnalyticsTracker.DEFAULT)
                )
        );

        a_2.z(
                a_2.q(
                        FieldTag.class,
                        new BelveRaHandler(2, AnalyticsTracker.DEFAULT)
                )
        );

        a_2.z(
                a_2.q(
                        FieldTag.class,
                        new BelveRaHandler(3, AnalyticsTracker.DEFAULT)
                )
        );
    }

    // A null value fails with a NullPointerException, any other value with a ClassCastException
    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // Casting first means a context of the wrong type yields ClassCastException ahead of
            // the NullPointerException.
            ObjectEncoderContext ctx = (ObjectEncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}

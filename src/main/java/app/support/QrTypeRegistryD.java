package app.support;

import co.belrabex.hvqrmodule.objects.a_2;
import encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;

/**
 * During class initialisation seven a_2.z calls run in fixed order, one for each BelveRaHandler
 * numbered 1 through 7. Each handler is built with AnalyticsTracker.DEFAULT and combined with
 * FieldTag.class by a_2.q. Because this runs in a static initializer, it happens once, before the
 * first access to INSTANCE or any other static member completes. encode keeps no state and rejects
 * every input.
 */
public final class QrTypeRegistryD implements ObjectEncoder {

    public static final QrTypeRegistryD INSTANCE = new QrTypeRegistryD();

    static {
        // The numbers given to BelveRaHandler increase by one per block, 1 to 7; adding a block
        // means adding the next number here.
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

        a_2.z(
                a_2.q(
                        FieldTag.class,
                        new BelveRaHandler(4, AnalyticsTracker.DEFAULT)
                )
        );

        // Blocks five to seven repeat the same shape with only the handler number changed.
        a_2.z(
                a_2.q(
                        FieldTag.class,
                        new BelveRaHandler(5, AnalyticsTracker.DEFAULT)
                )
        );

        a_2.z(
                a_2.q(
                        FieldTag.class,
                        new BelveRaHandler(6, AnalyticsTracker.DEFAULT)
                )
        );

        a_2.z(
                a_2.q(
                        FieldTag.class,
                        new BelveRaHandler(7, AnalyticsTracker.DEFAULT)
                )
        );
    }

    // A null value fails with a NullPointerException, any other value with a ClassCastException
    @Override
    public final void encode(Object params, Object target) {
        if (params == null) {
            // The cast is evaluated before the throw, so a context that is not an
            // ObjectEncoderContext fails with ClassCastException, not NullPointerException.
            ObjectEncoderContext ctx = (ObjectEncoderContext) target;
            throw null;
        }
        throw new ClassCastException();
    }
}

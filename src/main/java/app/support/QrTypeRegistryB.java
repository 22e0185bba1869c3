package app.support;

import co.belrabex.hvqrmodule.objects.a_2;
import encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;

/**
 * When the class is first initialised, for example on first access to INSTANCE, seven calls run in
 * order from 1 to 7. Each builds a BelveRaHandler with its number and AnalyticsTracker.DEFAULT,
 * wraps it with FieldTag.class through a_2.q, and hands the result to a_2.z. encode holds no state
 * and accepts no value.
 */
public final class QrTypeRegistryB implements ObjectEncoder {

    public static final QrTypeRegistryB INSTANCE = new QrTypeRegistryB();

    static {
        // Only the number passed to BelveRaHandler differs between these blocks; the tag class and
        // tracker are the same each time.
        a_2.z(a_2.q(FieldTag.class,
                new BelveRaHandler(1, AnalyticsTracker.DEFAULT)
        ));

        a_2.z(a_2.q(FieldTag.class,
                new BelveRaHandler(2, AnalyticsTracker.DEFAULT)
        ));

        a_2.z(a_2.q(FieldTag.class,
                new BelveRaHandler(3, AnalyticsTracker.DEFAULT)
        ));

        a_2.z(a_2.q(FieldTag.class,
                new BelveRaHandler(4, AnalyticsTracker.DEFAULT)
        ));

        a_2.z(a_2.q(FieldTag.class,
                new BelveRaHandler(5, AnalyticsTracker.DEFAULT)
        ));

        a_2.z(a_2.q(FieldTag.class,
                new BelveRaHandler(6, AnalyticsTracker.DEFAULT)
        ));

        a_2.z(a_2.q(FieldTag.class,
                new BelveRaHandler(7, AnalyticsTracker.DEFAULT)
        ));
    }

    // A null value fails with a NullPointerException, any other value with a ClassCastException
    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // The cast comes before the throw, so a non-null context that is not an
            // ObjectEncoderContext throws ClassCastException instead.
            ObjectEncoderContext ctx = (ObjectEncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}

/*
 * Registers as an ObjectEncoder singleton but encodes nothing: the static block builds and
 * discards property maps for protobuf tags 1 to 5, and every call to encode ends in an exception.
 */
package app.core3;

import app.encoders.ObjectEncoder;
import app.encoders.ObjectEncoderContext;
import co.belrabex.hvqrmodule.objects.MessageBuilder;

public final class ConfigEncoder implements ObjectEncoder {
    public static final ConfigEncoder INSTANCE = new ConfigEncoder();

    // Builds the property maps of the protobuf tags; the results are not kept.
    static {
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(1, IntEncoding.DEFAULT)));
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(2, IntEncoding.DEFAULT)));
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(3, IntEncoding.DEFAULT)));
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(4, IntEncoding.DEFAULT)));
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(5, IntEncoding.DEFAULT)));
    }

    @Override
    public void encode(Object obj, Object objectEncoderContext) {
        // Any non-null value is rejected as being of the wrong type.
        if (obj == null) {
            // With a null value the context is cast first, so a context of another type fails with
            // ClassCastException instead.
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            // Throwing null raises NullPointerException, so null values fail too.
            throw null;
        }
        throw new ClassCastException();
    }
}

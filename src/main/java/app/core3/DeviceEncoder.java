/*
 * An ObjectEncoder singleton that writes nothing: its static block builds and drops property maps
 * for protobuf tags 1 to 6, and encode throws for every input, null or not.
 */
package app.core3;

import app.encoders.ObjectEncoder;
import app.encoders.ObjectEncoderContext;
import co.belrabex.hvqrmodule.objects.MessageBuilder;

public final class DeviceEncoder implements ObjectEncoder {
    public static final DeviceEncoder INSTANCE = new DeviceEncoder();

    // Builds the property maps of the protobuf tags; the results are not kept.
    static {
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(1, IntEncoding.DEFAULT)));
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(2, IntEncoding.DEFAULT)));
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(3, IntEncoding.DEFAULT)));
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(4, IntEncoding.DEFAULT)));
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(5, IntEncoding.DEFAULT)));
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(6, IntEncoding.DEFAULT)));
    }

    @Override
    public void encode(Object obj, Object objectEncoderContext) {
        // Any non-null value is rejected as being of the wrong type.
        if (obj == null) {
            // For a null value the context is cast before the throw, so a wrong context type
            // yields ClassCastException.
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            // Throwing null is raised by Java as a NullPointerException.
            throw null;
        }
        throw new ClassCastException();
    }
}

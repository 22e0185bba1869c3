package app.core3;

import app.encoders.ObjectEncoder;
import app.encoders.ObjectEncoderContext;
import co.belrabex.hvqrmodule.objects.MessageBuilder;

/**
 * Stateless encoder shared through INSTANCE. Tags 1 and 2 are prepared; encode never returns
 * normally.
 */
public final class ImageEncoder implements ObjectEncoder {
    public static final ImageEncoder INSTANCE = new ImageEncoder();

    // Builds the property maps of the protobuf tags; the results are not kept.
    static {
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(1, IntEncoding.DEFAULT)));
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(2, IntEncoding.DEFAULT)));
    }

    @Override
    public void encode(Object obj, Object objectEncoderContext) {
        // Any non-null value is rejected as being of the wrong type.
        if (obj == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            // A throw of null raises a NullPointerException after the context cast.
            throw null;
        }
        throw new ClassCastException();
    }
}

package app.core3;

import app.encoders.ObjectEncoder;
import app.encoders.ObjectEncoderContext;
import co.belrabex.hvqrmodule.objects.MessageBuilder;

/**
 * Stateless encoder shared through INSTANCE. Only tag 1 is prepared; encode never returns
 * normally.
 */
public final class TokenEncoder implements ObjectEncoder {
    public static final TokenEncoder INSTANCE = new TokenEncoder();

    // Builds the property map of the protobuf tag; the result is not kept.
    static {
        MessageBuilder.unmodifiableCopy(MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(1, IntEncoding.DEFAULT)));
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

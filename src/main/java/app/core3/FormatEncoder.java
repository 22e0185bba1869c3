/*
 * Encodes a PayloadKey by writing its payload as protobuf field 1, named format, through a
 * descriptor built once in the static block.
 */
package app.core3;

import app.encoders.FieldDescriptor;
import app.encoders.ObjectEncoder;
import app.encoders.ObjectEncoderContext;
import app.logging.LogMessageBuilder;
import co.belrabex.hvqrmodule.objects.MessageBuilder;

import java.io.IOException;
import java.util.HashMap;

public final class FormatEncoder implements ObjectEncoder {
    public static final FormatEncoder INSTANCE = new FormatEncoder();

    public static final FieldDescriptor formatDescriptor;

    static {
        HashMap properties = MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(1, IntEncoding.DEFAULT));
        formatDescriptor = new FieldDescriptor("format", LogMessageBuilder.unmodifiableCopy(properties));
    }

    @Override
    public void encode(Object object, Object context) throws IOException {
        // Any object that is not a PayloadKey fails here with ClassCastException.
        PayloadKey application = (PayloadKey) object;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        objectEncoderContext.add(formatDescriptor, application.payload);
    }
}

/*
 * Encodes an ErrorReport by writing its errorCode as protobuf field 1, using a descriptor built
 * once in the static block.
 */
package app.core3;

import app.encoders.FieldDescriptor;
import app.encoders.ObjectEncoder;
import app.encoders.ObjectEncoderContext;
import app.logging.LogMessageBuilder;
import co.belrabex.hvqrmodule.objects.MessageBuilder;

import java.io.IOException;
import java.util.HashMap;

public final class ErrorCodeEncoder implements ObjectEncoder {
    public static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();

    /**
     * Named errorCode, with tag 1 and default int encoding.
     */
    public static final FieldDescriptor errorCodeDescriptor;

    static {
        HashMap properties = MessageBuilder.propertyMap(Protobuf.class, new AtProtobuf(1, IntEncoding.DEFAULT));
        errorCodeDescriptor = new FieldDescriptor("errorCode", LogMessageBuilder.unmodifiableCopy(properties));
    }

    @Override
    public void encode(Object object, Object context) throws IOException {
        // Any object that is not an ErrorReport fails here with ClassCastException.
        ErrorReport errorReport = (ErrorReport) object;

        ObjectEncoderContext _context = (ObjectEncoderContext) context;
        _context.add(errorCodeDescriptor, errorReport.errorCode);
    }
}

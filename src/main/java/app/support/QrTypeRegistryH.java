package app.support;

import co.belrabex.hvqrmodule.objects.a_2;
import encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;

/**
 * On first initialisation, two BelveRaHandler objects numbered 1 and 2, each with
 * AnalyticsTracker.DEFAULT, are paired with FieldTag.class by a_2.q and passed to a_2.z. encode
 * rejects every value.
 */
public final class QrTypeRegistryH implements ObjectEncoder {
   public static final QrTypeRegistryH INSTANCE = new QrTypeRegistryH();

   static {
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(1, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(2, AnalyticsTracker.DEFAULT)));
   }

   // A null value fails with a NullPointerException, any other value with a ClassCastException
   @Override
   public final void encode(Object object, Object object2) {
      if (object == null) {
         // A context that is not an ObjectEncoderContext makes this cast throw ClassCastException
         // before the throw below.
         ObjectEncoderContext ctx = (ObjectEncoderContext) object2;
         throw null;
      }
      throw new ClassCastException();
   }
}

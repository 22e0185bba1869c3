package app.support;

import co.belrabex.hvqrmodule.objects.a_2;
import encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;

/**
 * On class initialisation, a_2.q pairs FieldTag.class with BelveRaHandler numbers 1 to 4, each
 * using AnalyticsTracker.DEFAULT, and each pair is passed to a_2.z. This runs once, before
 * INSTANCE is first read.
 */
public final class QrTypeRegistryF implements ObjectEncoder {
   public static final QrTypeRegistryF INSTANCE = new QrTypeRegistryF();

   static {
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(1, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(2, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(3, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(4, AnalyticsTracker.DEFAULT)));
   }

   // A null value fails with a NullPointerException, any other value with a ClassCastException
   @Override
   public final void encode(Object object, Object object2) {
      if (object == null) {
         // Casting before the throw means a non-ObjectEncoderContext argument fails with
         // ClassCastException.
         ObjectEncoderContext ctx = (ObjectEncoderContext) object2;
         throw null;
      }
      throw new ClassCastException();
   }
}

package app.support;

import co.belrabex.hvqrmodule.objects.a_2;
import encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;

/**
 * Class initialisation makes nine a_2.z calls in ascending order. Each takes a_2.q applied to
 * FieldTag.class and a BelveRaHandler numbered 1 through 9 with AnalyticsTracker.DEFAULT. The
 * block runs once, before INSTANCE can be used, and encode never completes normally.
 */
public final class QrTypeRegistryG implements ObjectEncoder {
   public static final QrTypeRegistryG INSTANCE = new QrTypeRegistryG();

   static {
      // Only the handler number changes from line to line, increasing by one.
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(1, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(2, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(3, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(4, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(5, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(6, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(7, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(8, AnalyticsTracker.DEFAULT)));
      a_2.z(a_2.q(FieldTag.class, new BelveRaHandler(9, AnalyticsTracker.DEFAULT)));
   }

   // A null value fails with a NullPointerException, any other value with a ClassCastException
   @Override
   public final void encode(Object object, Object object2) {
      if (object == null) {
         // This cast happens before the throw, so a context of another type produces
         // ClassCastException first.
         ObjectEncoderContext ctx = (ObjectEncoderContext) object2;
         throw null;
      }
      throw new ClassCastException();
   }
}

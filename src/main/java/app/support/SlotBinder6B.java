/*
 * Singleton encoder that, when its class initialises, sends FieldTag handlers 1 through 6 with
 * FieldEncoding.DEFAULT through a_2.q and a_2.z; encode always ends in an exception.
 */
package app.support;

public final class SlotBinder6B implements encoding.ObjectEncoder {
   public static final SlotBinder6B INSTANCE = new SlotBinder6B();


   static {
      // Handlers are built in ascending number order, one per statement.
      co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new BelveRaHandler(1, FieldEncoding.DEFAULT)));
      co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new BelveRaHandler(2, FieldEncoding.DEFAULT)));
      co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new BelveRaHandler(3, FieldEncoding.DEFAULT)));
      co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new BelveRaHandler(4, FieldEncoding.DEFAULT)));
      co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new BelveRaHandler(5, FieldEncoding.DEFAULT)));
      co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new BelveRaHandler(6, FieldEncoding.DEFAULT)));
   }

   /**
    * Both branches end in a throw, so no call returns.
    */
   @Override
   public final void encode(Object value, Object context) {
      // A null value fails after the context type is checked; any other value is rejected.
      if(value == null) {
         // Only a context of another type fails this cast; a null context reaches throw null,
         // which raises NullPointerException.
         encoding.ObjectEncoderContext encoderContext = (encoding.ObjectEncoderContext)context;
         throw null;
      }
      throw new ClassCastException();
   }
}

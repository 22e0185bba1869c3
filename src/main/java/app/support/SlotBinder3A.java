/*
 * Singleton encoder whose class initialisation passes FieldTag handlers numbered 1 to 3, each with
 * FieldEncoding.DEFAULT, through a_2.q and a_2.z; its encode method never returns normally.
 */
package app.support;

public final class SlotBinder3A implements encoding.ObjectEncoder {
   public static final SlotBinder3A INSTANCE = new SlotBinder3A();


   static {
      co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new BelveRaHandler(1, FieldEncoding.DEFAULT)));
      co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new BelveRaHandler(2, FieldEncoding.DEFAULT)));
      co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new BelveRaHandler(3, FieldEncoding.DEFAULT)));
   }

   @Override
   public final void encode(Object value, Object context) {
      // A null value fails after the context type is checked; any other value is rejected.
      if(value == null) {
         // A null context passes this cast, while a context of another type throws
         // ClassCastException here; throw null then raises NullPointerException.
         encoding.ObjectEncoderContext encoderContext = (encoding.ObjectEncoderContext)context;
         throw null;
      }
      throw new ClassCastException();
   }
}

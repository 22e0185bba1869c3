package app.support;

public final class SlotBinder1A implements encoding.ObjectEncoder {
   /**
    * One shared instance serves every caller.
    */
   public static final SlotBinder1A INSTANCE = new SlotBinder1A();


   static {
      // Runs once at class initialization and builds only tag 1.
      co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new BelveRaHandler(1, FieldEncoding.DEFAULT)));
   }

   @Override
   public final void encode(Object value, Object context) {
      // A null value fails after the context type is checked; any other value is rejected.
      if(value == null) {
         encoding.ObjectEncoderContext encoderContext = (encoding.ObjectEncoderContext)context;
         // throw null raises a NullPointerException.
         throw null;
      }
      throw new ClassCastException();
   }
}

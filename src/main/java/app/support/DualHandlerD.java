/*
 * Exposes one shared handler through INSTANCE whose a method always throws; loading the class
 * first passes FieldTag values numbered 1 and 2, each with the default encoding, through a_2.
 */
package app.support;

public final class DualHandlerD implements G7.d_2 {
    public static final DualHandlerD INSTANCE = new DualHandlerD();

    static {
        // Runs once at class initialization; each tag number is paired with FieldTag.class by q
        // and the result is handed to z.
        TagEncoding category1 = TagEncoding.DEFAULT;
        co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new FieldTagValue(1, category1)));

        TagEncoding category2 = TagEncoding.DEFAULT;
        co.belrabex.hvqrmodule.objects.a_2.z(co.belrabex.hvqrmodule.objects.a_2.q(FieldTag.class, new FieldTagValue(2, category2)));
    }

    // Never succeeds: a null value ends in a NullPointerException, any other value in a ClassCastException.
    @Override
    public final void a(Object value, Object context) {
        if (value == null) {
            // The context cast runs before the throw, so a null value with a context that is not a
            // G7.e_2 ends in a ClassCastException instead.
            G7.e_2 encCtx = (G7.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }
}

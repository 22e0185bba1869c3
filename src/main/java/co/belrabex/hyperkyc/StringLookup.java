package co.belrabex.hyperkyc;

public final class StringLookup {
    /**
     * The calling method's stack frame, untyped as Object. Callers pass the text of the expression
     * this stands for ("Throwable().stackTrace"); it is not read.
     */
    public static Object lookup(String str) {
        return callerFrame();
    }

    /** The calling method's stack frame, as [lookup] gives it. */
    public static StackTraceElement getStackTraceElement(String str) {
        return callerFrame();
    }

    // [0] is this method, [1] the public method above, [2] the method that called it.
    private static StackTraceElement callerFrame() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return trace.length > 2 ? trace[2] : null;
    }
}

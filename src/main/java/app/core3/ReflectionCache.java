package app.core3;

import java.lang.reflect.Method;

/**
 * Static slots for one class and three reflected methods, null until assigned.
 */
public abstract class ReflectionCache {

    public static Class ownerClass;
    public static Method getMethod;
    public static Method setMethod;
    public static Method removeMethod;
}

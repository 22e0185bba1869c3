/*
 * Exposes one shared instance, created when the class is initialised; the class has no other
 * members.
 */
package co.belrabex.hyperkyc;

import org.jetbrains.annotations.NotNull;

public final class SingletonHolder {

    @NotNull
    public static final SingletonHolder INSTANCE = new SingletonHolder();
}

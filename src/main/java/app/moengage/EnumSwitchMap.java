/*
 * Maps each Environment ordinal to a small case number for switches: TEST gives 1, LIVE 2, DEFAULT
 * 3, and any other constant 0.
 */
package app.moengage;

import app.environment.Environment;

public abstract class EnumSwitchMap {
    public static final int[] environmentMap;
    static {
        int[] j = new int[Environment.values().length];
        // A missing constant leaves its slot at 0 rather than failing class initialization.
        try { j[Environment.TEST.ordinal()] = 1; } catch (NoSuchFieldError ignored){}
        try{ j[Environment.LIVE.ordinal()] = 2; } catch (NoSuchFieldError ignored){}
        try { j[Environment.DEFAULT.ordinal()] = 3; } catch (NoSuchFieldError ignored){}
        environmentMap = j;
    }
}

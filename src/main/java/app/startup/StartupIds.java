/*
 * Holds the string resource id that StartupInitializer reads to get the metadata value marking
 * startup components.
 */
package app.startup;

/**
 * Startup IDs
 */

public abstract class StartupIds {
    public static final int androidx_startup = 2131886107;
}

/*
 * Two cache tiers, memory or none, with their entries list built once from values() when the enum
 * class loads.
 */
package app.cache;

import org.jetbrains.annotations.NotNull;

import app.enums.EnumEntryList;
import app.support.EnumEntriesHelper;

public enum CacheTier {
    MEMORY,
    NONE;

    private static final EnumEntryList entries = EnumEntriesHelper.create(values());

    @NotNull
    public static EnumEntryList getEntries() {
        return entries;
    }
}

/*
 * Resolves a color state list for a context in three tiers. It first checks a shared cache keyed
 * by the resources-and-theme pair and then by resource id. On a miss it inflates the resource XML
 * itself and caches the result. If inflation yields nothing, it defers to the framework.
 * getDrawable simply delegates.
 */
package app.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.F0_2;

import java.util.WeakHashMap;

import resourcehelpers.ColorStateListCacheEntry;
import resourcehelpers.ColorStateListParser;
import resourcehelpers.ResourcesCompatCache;
import resourcehelpers.ResourcesThemeKey;

public abstract class ResourceColorLoader {
    public static ColorStateList getColorStateList(Context context, int id) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ResourcesThemeKey cacheKey = new ResourcesThemeKey(resources, theme);
        ColorStateList cachedColors = null;
        synchronized(ResourcesCompatCache.cacheLock) {
            // The cache maps each resources-and-theme key to a SparseArray of entries indexed by
            // resource id, and all access to it holds cacheLock.
            SparseArray colorCache = (SparseArray)ResourcesCompatCache.colorStateCaches.get(cacheKey);
            if (colorCache != null && colorCache.size() > 0) {
                ColorStateListCacheEntry entry = (ColorStateListCacheEntry)colorCache.get(id);
                if (entry != null) {
                    // A cached entry is only valid for the same configuration and theme
                    boolean configsEqual = entry.configuration.equals(resources.getConfiguration());
                    // A null theme matches only entries saved with a theme hash of 0; otherwise
                    // the hashes must be equal. A stale entry is removed, so the value is reloaded
                    // below.
                    boolean themesEqual = theme == null ? entry.themeHash == 0 : theme.hashCode() == entry.themeHash;
                    if (configsEqual && themesEqual) {
                        cachedColors = entry.value;
                    } else {
                        colorCache.remove(id);
                    }
                }
            }
        }

        if (cachedColors != null) {
            return cachedColors;
        } else {
            // A per-thread TypedValue is reused across calls and created the first time each
            // thread gets here.
            ThreadLocal<TypedValue> tlsTypedVal = ResourcesCompatCache.tempTypedValue;
            TypedValue tmpValue = (TypedValue)tlsTypedVal.get();
            TypedValue value;
            if (tmpValue == null) {
                value = new TypedValue();
                tlsTypedVal.set(value);
            } else {
                value = tmpValue;
            }

            // Passing true resolves references, so type describes the final value rather than a
            // reference to it.
            resources.getValue(id, value, true);
            ColorStateList result = null;
            int type = value.type;
            // Plain color values (types 28..31) are left to the framework
            if (type < 28 || type > 31) {
                XmlResourceParser parser = resources.getXml(id);
                try {
                    // An inflation failure is logged and swallowed, leaving result null so the
                    // framework path below runs; the parser is closed on both outcomes.
                    result = ColorStateListParser.inflate(resources, parser, theme);
                } catch (Exception e) {
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                } finally {
                    parser.close();
                }
            }

            if (result != null) {
                // The lock is taken again only after parsing, so inflation runs unlocked. If
                // another thread cached the same id meanwhile, append acts like put and the newer
                // entry replaces it.
                synchronized(ResourcesCompatCache.cacheLock) {
                    WeakHashMap colorStateListCache = ResourcesCompatCache.colorStateCaches;
                    SparseArray<ColorStateListCacheEntry> entries = (SparseArray)colorStateListCache.get(cacheKey);
                    if (entries == null) {
                        entries = new SparseArray();
                        colorStateListCache.put(cacheKey, entries);
                    }

                    // The entry records the configuration and theme that the lookup above compares
                    // on later calls.
                    ColorStateListCacheEntry cacheEntry = new ColorStateListCacheEntry(result, cacheKey.resources.getConfiguration(), theme);
                    entries.append(id, cacheEntry);
                }

                return result;
            } else {
                // Values from the framework path are not added to this cache, so each such call
                // repeats the lookup.
                return resources.getColorStateList(id, theme);
            }
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Drawable loading is delegated entirely to F0_2.b().c with the same context and id.
        return F0_2.b().c(context, resId);
    }
}

/*
 * Holds named int constants for attributes used by fast scrolling, downloadable font providers,
 * font styling and list layouts (layout manager, span count, reverse layout, stack from end), so
 * other code can refer to them by name instead of by raw numbers.
 */
package app.resources;

/**
 * Abstract and made only of static final int fields, so it cannot be instantiated itself; each
 * value is a compile-time constant that Java copies into any class reading it.
 */
public abstract class AttributeIds {
    public static final int alpha = 2130968626;
    public static final int fastScrollEnabled = 2130969008;
    public static final int fastScrollHorizontalThumbDrawable = 2130969009;
    public static final int fastScrollHorizontalTrackDrawable = 2130969010;
    public static final int fastScrollVerticalThumbDrawable = 2130969011;
    public static final int fastScrollVerticalTrackDrawable = 2130969012;
    public static final int font = 2130969046;
    public static final int fontProviderAuthority = 2130969048;
    public static final int fontProviderCerts = 2130969049;
    public static final int fontProviderFetchStrategy = 2130969051;
    public static final int fontProviderFetchTimeout = 2130969052;
    public static final int fontProviderPackage = 2130969053;
    public static final int fontProviderQuery = 2130969054;
    public static final int fontStyle = 2130969056;
    public static final int fontVariationSettings = 2130969058;
    public static final int fontWeight = 2130969059;
    public static final int layoutManager = 2130969178;
    public static final int recyclerViewStyle = 2130969496;
    public static final int reverseLayout = 2130969501;
    public static final int spanCount = 2130969557;
    public static final int stackFromEnd = 2130969576;
    public static final int ttcIndex = 2130969785;
}

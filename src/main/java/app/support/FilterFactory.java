/*
 * Builds value holders: each factory parses a value list from its source through ValueListParser
 * with a fixed reader kind and scale factor, then wraps the list with a matching numeric kind (0,
 * 2, 3 or 5); any ReadException from parsing propagates to the caller.
 */
package app.support;

import errors.ReadException;
import input.AnalyticsTracker;
import input.SourceReader;
import model.ParseContext;
import parsing.ValueListParser;
import parsing.ValueReaders;
import scaling.ScaleUtils;
import values.CrashGuardHandler;
import values.TypedValue;

/** Wraps parsed value lists in holders tagged with their kind. */
public abstract class FilterFactory {

    public static CrashGuardHandler createFilterA(AnalyticsTracker image, ParseContext options) throws ReadException {
        return new CrashGuardHandler(0, ValueListParser.parse(image, options, 1.0f, ValueReaders.READER_KIND_0, false));
    }

    public static TypedValue createFilterB(
            SourceReader image,
            ParseContext options,
            boolean minify) throws ReadException {
        // With minify true the list is parsed at the factor from ScaleUtils.scale(); with minify
        // false it is parsed at 1.
        float blurSigma = minify ? ScaleUtils.scale() : 1;
        return new TypedValue(5, ValueListParser.parse(image, options, blurSigma, ValueReaders.READER_KIND_5, false));
    }

    public static CrashGuardHandler createFilterC(
            AnalyticsTracker image,
            ParseContext options) throws ReadException {
        return new CrashGuardHandler(2, ValueListParser.parse(image, options, 1, ValueReaders.READER_KIND_2, false));
    }

    public static CrashGuardHandler createFilterD(
            AnalyticsTracker image,
            ParseContext options) throws ReadException {
        // The only factory here that passes true as the last parse argument, and it always parses
        // at the ScaleUtils.scale() factor.
        return new CrashGuardHandler(3, ValueListParser.parse(image, options, ScaleUtils.scale(), ValueReaders.READER_KIND_3, true));
    }
}

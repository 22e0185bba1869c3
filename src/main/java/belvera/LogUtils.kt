package belvera

import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.SyntheticSuffixKt
import java.util.regex.Pattern

/**
 * The crash reporter's logcat switches: its lines always go to the SDK's log file, and also to
 * logcat in the SDK's debug builds.
 */
internal object LogUtils {
    @JvmStatic
    fun isLogcatSuppressed(): Boolean = !DebugFlags.isEnabled()

    @JvmStatic
    fun isLogcatAllowed(): Boolean = DebugFlags.isEnabled()

    /** The anonymous-class suffixes stripped from a log tag. */
    val tagCleanupPattern: Pattern
        get() = SyntheticSuffixKt.pattern
}

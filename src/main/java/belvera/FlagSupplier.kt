/*
 * Holds two shared boolean suppliers related to logcat output.
 */
package belvera

internal object FlagSupplier {
    val ALWAYS_FALSE: () -> Boolean = { false }
    /**
     * Re-evaluated on each call, so it tracks the current logcat setting.
     */
    val NOT_ENABLED: () -> Boolean = { !LogUtils.isLogcatAllowed() }
}

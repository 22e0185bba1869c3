package crashreport

/**
 * What the crash reporter reports and how it labels it: a crash is reported when its stack trace
 * contains one of [filters] (or when there are none); each [metadata] entry becomes a tag, and
 * "release" also names the release.
 */
data class CrashGuardConfig(
    val filters: List<String>,
    val metadata: Map<String, String>
)

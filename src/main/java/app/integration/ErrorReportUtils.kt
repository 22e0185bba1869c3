package app.integration

import crashreport.CrashGuardConfig
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions

internal fun SentryOptions.configure(
    environment: String,
    sdkConfig: CrashGuardConfig,
) {
    // A setting, the system property belvera.dsn; the placeholder does not parse, so without the
    // setting no client starts and nothing is reported.
    dsn = System.getProperty("belvera.dsn") ?: "https://<public-key>@<org-id>.ingest.sentry.io/<project-id>"
    isDebug = false
    isEnableDeduplication = false
    this.environment = environment
    release = sdkConfig.metadata["release"]
    // Every metadata entry becomes a tag, including the "release" entry that is also used as the
    // release name. If that key is absent, release stays null.
    sdkConfig.metadata.forEach { (key, value) -> setTag(key, value) }
    isEnableAutoSessionTracking = false
    // 500 * 1024 * 1024 = 524,288,000 bytes, so attachments up to 500 MiB are allowed.
    maxAttachmentSize = 500L * 1024 * 1024
    if (this is SentryAndroidOptions) {
        isAttachScreenshot = true
        enableAllAutoBreadcrumbs(true)
        isAnrEnabled = true
        isAttachAnrThreadDump = true
    }
}

internal fun Throwable.matchesAnyFilter(filters: List<String>): Boolean {
    // Filtering is best effort; any failure while matching counts as no match
    return kotlin.runCatching {
        filters.isEmpty() || filters.any { this.stackTraceToString().contains(it) }
    }.getOrDefault(false)
}

/*
 * Forwards an incoming link to HKBrowserActivity: onCreate logs the saved state, builds an intent
 * that carries only the incoming data URI, starts the browser activity and finishes at once. The
 * two view overrides log and then throw, so this activity never supplies a layout or content view
 * of its own. Every log line is prefixed by logTag(), which takes a class name from a stack
 * element and shortens it.
 */
package co.belrabex.hyperkyc.ui

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import co.belrabex.hyperkyc.SyntheticSuffixKt
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.TextAppender
import co.belrabex.hyperkyc.StringLookup
import app.core3.LoggerProvider
import java.util.Objects
import logging.HyperLogger
import logging.LogLevel

class HKRedirectionActivity : HyperKycBaseActivity() {
    /**
     * This always throws after logging, so any base-class path that asks for a layout id fails
     * here.
     */
    override fun getLayoutId(): Int {
        val level = LogLevel.DEBUG
        val logger: HyperLogger = LoggerProvider.logger()
        val builder = StringBuilder()
        if (!TextAppender.appendAndLog(builder, logTag(), " - getInsetContentId() called without contentId : null ", logger, level)) {
            if (isBelraBexHost()) {
                logTag()
            }
        }
        throw UnsupportedOperationException("getInsetContentId() called without contentId : null")
    }

    /**
     * Like getLayoutId, this logs and then throws; no view is ever returned.
     */
    override fun getContentView(): View {
        val level = LogLevel.DEBUG
        val logger: HyperLogger = LoggerProvider.logger()
        val builder = StringBuilder()
        if (!TextAppender.appendAndLog(builder, logTag(), " - getInsetView() called without View : null ", logger, level)) {
            if (isBelraBexHost()) {
                logTag()
            }
        }
        throw UnsupportedOperationException("getInsetView() called without View : null")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val level = LogLevel.DEBUG
        val logger: HyperLogger = LoggerProvider.logger()
        val builder = StringBuilder()
        val prefix = builder.append(logTag()).append(" - ")
        val message = "OnCreate() called with savedInstanceState : $savedInstanceState"
        if (!TextAppender.appendAndLog(prefix, message, " ", logger, level)) {
            if (isBelraBexHost()) {
                logTag()
                Objects.toString(savedInstanceState)
            }
        }
        // Extras on the incoming intent are not copied. With CLEAR_TOP plus SINGLE_TOP, Android
        // clears any activities above an existing HKBrowserActivity and hands it this intent
        // instead of creating a new instance.
        val intent = Intent(this, HKBrowserActivity::class.java).apply {
            data = getIntent().data
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(intent)
        // Finishing right after the start keeps this activity out of the back stack.
        finish()
    }

    private fun logTag(): String {
        // A class name like "a.b.Foo" becomes "Foo". Without a usable element, the canonical name
        // of this class is used, and "N/A" if that is null.
        val element = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: HKRedirectionActivity::class.java.canonicalName
            ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            // For example, a 30-character tag on API 25 keeps its first 23 characters.
            tag = tag.substring(0, 23)
        }
        return tag
    }

    // Resolves the host package through AppGlobals; an empty name is used if that fails
    private fun isBelraBexHost(): Boolean {
        val packageName = runCatching {
            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                .invoke(null) as Application).packageName
        }.getOrDefault("")
        // Requires both the debug flag and the package prefix; the empty fallback name always
        // fails the prefix test.
        return DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")
    }
}

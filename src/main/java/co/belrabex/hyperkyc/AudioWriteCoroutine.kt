package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import logging.LogLevel
import app.core3.LoggerProvider
import java.io.FileOutputStream
import java.nio.ByteBuffer

internal fun AudioCapture.performAudioWriting() {
    val audioData = ByteBuffer.allocateDirect(bufferSize)
    // A direct buffer has no array to write from, so each read is copied out.
    val bytes = ByteArray(bufferSize)
    LoggerProvider.getLogger().log(LogLevel.DEBUG, "${callerTag()} - performAudioWriting() called ")
    if (DebugFlags.isEnabled() && initialPackageName().contains("co.belrabex")) {
        callerTag()
    }

    try {
        // Append mode keeps earlier audio in the file, and use closes the stream even if a write
        // throws.
        FileOutputStream(file, true).use { audioStream ->
            while (recording.get()) {
                val bytesRead = recorder.read(audioData, bufferSize)
                // A negative count is logged and ends the loop.
                if (bytesRead < 0) {
                    LoggerProvider.getLogger().log(LogLevel.ERROR, "${callerTag()} - ${formatRead(bytesRead) ?: "null "} ")
                    if (DebugFlags.isEnabled() && initialPackageName().contains("co.belrabex")) {
                        callerTag()
                        formatRead(bytesRead)
                    }
                    break
                }
                audioData.get(bytes)
                mirrorStream?.write(bytes, 0, bytesRead)
                audioStream.write(bytes, 0, bytesRead)
                // Resetting position and limit lets the next read fill the buffer from the start.
                audioData.clear()
            }
        }
    } catch (e: Throwable) {
        // Any failure, errors included, ends the writing loop and is logged, not rethrown.
        LoggerProvider.getLogger().log(LogLevel.ERROR, "${callerTag()} - performAudioWriting() ${e.message ?: "null "} ")
        if (DebugFlags.isEnabled() && initialPackageName().contains("co.belrabex")) {
            callerTag()
            e.message
        }
    }
}

// Simple class name of the calling frame, without anonymous-class suffixes, cut to 23 chars before API 26
private fun callerTag(): String {
    // The top stack frame is this function's own, so the tag comes from the class that declares
    // it.
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
        ?: AudioCapture::class.java.canonicalName ?: "N/A"
    val matcher = SyntheticSuffixKt.pattern.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    if (tag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        tag = tag.substring(0, 23)
    }
    return tag
}

// Package name of the running application, looked up through the hidden AppGlobals API; empty on failure
private fun initialPackageName(): String =
    runCatching {
        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName
    }.getOrDefault("")

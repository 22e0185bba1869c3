/*
 * Counts the pages of a picked PDF and gives the adapter one list entry per page. run rejects
 * files that are not PDFs, then opens the local path read-only through PdfRenderer to read the
 * page count. It submits a list only when that count is positive. Failures while counting are
 * logged and treated as no pages.
 */
package co.belrabex.hyperkyc

import adapter.DocImageAdapter
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import app.core3.LoggerProvider
import java.io.File
import logging.LogLevel

// Parameters: file (PickedFile), callback (ResultSink)
internal class PdfPageCountCoroutine(
    private val file: PickedFile,
    private val callback: DocImageAdapter,
) {
    fun run() {
        // Any other extension throws NotImplementedError before the file is opened.
        if (file.extension != "pdf") TODO("${file.extension} is not supported yet")

        // -1 covers both a missing local path and a failed count, so neither submits anything; a
        // 3-page PDF gives a list of the same file three times.
        val page = file.localPath?.let { File(it).pdfPageCount() } ?: -1
        if (page > 0) {
            // One entry of the picked file per PDF page
            callback.submitList(
                generateSequence(
                    PickedFileProvider(
                        file
                    )
                ).take(page).toList()
            )
        }
    }

    private fun File.pdfPageCount(): Int? {
        mlog(LogLevel.DEBUG, "$this.getPDFPageCount() called")
        return try {
            // use closes both the renderer and the descriptor, even when reading the count throws.
            ParcelFileDescriptor.open(
                this,
                ParcelFileDescriptor.MODE_READ_ONLY
            ).use { descriptor -> PdfRenderer(descriptor).use { it.pageCount } }
        } catch (e: OutOfMemoryError) {
            mlog(LogLevel.ERROR, "getPDFPageCount: failed with OOM", e)
            null
        } catch (e: Exception) {
            mlog(LogLevel.ERROR, "getPDFPageCount: failed with ${e.message}", e)
            null
        }
    }

    // Tag is the calling class name, falling back to the receiver's class
    private inline fun Any.mlog(level: LogLevel, message: String, error: Throwable? = null) {
        // Because the function is inline, the first stack frame is the calling method, and its
        // simple class name becomes the tag.
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: javaClass.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Android versions before API 26 reject log tags longer than 23 characters.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val details = error?.localizedMessage?.let { "\n$it" } ?: ""
        LoggerProvider.getLogger().log(
            level,
            "$tag - $message $details"
        )
    }
}

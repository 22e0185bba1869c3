/*
 * Renders one page of a picked PDF into a bitmap and shows it in a zoomable image view. load
 * chooses the path by file extension. For pdf, renderPage opens the file read-only, takes the view
 * holder's adapter position as the page number, and draws that page into a full-size bitmap,
 * returning null on any failure. A null result leaves the image view untouched; otherwise the
 * bitmap is set on pageBinding's imageView inside withMainContext.
 */
package co.belrabex.hyperkyc

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import com.davemorrissey.labs.subscaleview.ImageSource
import java.io.File

class PickedFilePdfLoader(
    private val file: PickedFile,
    private val viewHolder: RecyclerView.ViewHolder,
    private val pageBinding: ImageViewBinding
) {

    suspend fun load() {
        val fileExtension = file.extension
        when (fileExtension) {
            "pdf" -> {
                withDefaultContext {
                    // Returning null from the lambda skips the image update when rendering failed.
                    val bitmap = renderPage() ?: return@withDefaultContext null
                    withMainContext {
                        pageBinding.imageView.setImage(ImageSource.bitmap(bitmap))
                    }
                }
            }
            else -> {
                TODO("$fileExtension is not supported yet")
            }
        }
    }

    // Renders the PDF page at the view holder's adapter position, or returns null on failure.
    private fun renderPage(): Bitmap? {
        var bitmap: Bitmap? = null
        // Without a local path there is nothing to open, so the result is null.
        val localPath = file.localPath ?: return bitmap
        val pdfFile = File(localPath)
        // A NO_POSITION value of -1 makes openPage throw, which the Exception handler turns into
        // null.
        val pageNum: Int = viewHolder.adapterPosition
        logD("${pdfFile}.getBitmapFromPDF() called with: pageNum = $pageNum")
        var fileDescriptor: ParcelFileDescriptor? = null
        var pdfRenderer: PdfRenderer? = null
        var currentPage: PdfRenderer.Page? = null
        try {
            fileDescriptor = ParcelFileDescriptor.open(
                pdfFile,
                ParcelFileDescriptor.MODE_READ_ONLY
            )
            pdfRenderer =
                PdfRenderer(fileDescriptor)

            val count = pdfRenderer.pageCount

            currentPage = pdfRenderer.openPage(pageNum)
            // The bitmap is sized to the page, at 4 bytes per pixel, so a 612x792 page needs about
            // 1.9 MB.
            bitmap = Bitmap.createBitmap(
                currentPage.width,
                currentPage.height,
                Bitmap.Config.ARGB_8888
            )
            currentPage.render(
                bitmap,
                null,
                null,
                PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
            )
        } catch (e: OutOfMemoryError) {
            logE("getBitmapFromPDF: failed with OOM", e)
            bitmap = null
        } catch (e: Exception) {
            logE("getBitmapFromPDF: failed with ${e.message}", e)
            bitmap = null
        } finally {
            // Resources close in reverse order of opening, and each is null-checked so a failure
            // partway closes only what was opened.
            currentPage?.close()
            pdfRenderer?.close()
            fileDescriptor?.close()
        }
        return bitmap
    }
}

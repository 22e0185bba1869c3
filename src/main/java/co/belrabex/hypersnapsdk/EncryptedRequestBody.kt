/*
 * Wraps an already encrypted InputStream as an OkHttp request body with a fixed length and media
 * type. writeTo copies the stream to the sink in 8 KB chunks and then logs the byte count.
 */
package co.belrabex.hypersnapsdk

import co.belrabex.hypersnapsdk.utils.HVLogUtils
import java.io.InputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class EncryptedRequestBody(
    private val encryptedStream: InputStream,
    private val contentType: MediaType,
    private val length: Long
) : RequestBody() {
    override fun contentLength(): Long {
        // The length is taken as given and never checked against the bytes that writeTo copies.
        return length
    }

    override fun contentType(): MediaType {
        return contentType
    }

    override fun writeTo(sink: BufferedSink) {
        var total = 0L
        // use closes the stream after the copy, so the body's content can be written only once.
        encryptedStream.use { stream ->
            val buffer = ByteArray(8192) // 8KB buffer
            var read: Int

            while (stream.read(buffer).also { read = it } != -1) {
                sink.write(buffer, 0, read)
                total += read
            }

            HVLogUtils.i(
                "EncryptedRequestBody",
                "13ad167d8223b2d178c1618992b087880ece20d40724a843dbab58e6da5e1ad9$total"
            )
        }
    }
}

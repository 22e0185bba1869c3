/*
 * Copies every remaining byte of an input stream to an output stream in buffer-sized chunks,
 * without closing either stream.
 */
package app.support

import java.io.InputStream
import java.io.OutputStream

internal fun InputStream.copyStream(out: OutputStream) {
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var bytesRead: Int
    while (read(buffer).also { bytesRead = it } >= 0) {
        out.write(buffer, 0, bytesRead)
    }
}

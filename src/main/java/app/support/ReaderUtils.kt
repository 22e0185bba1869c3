/*
 * Reader extensions that give a single-use line sequence, collect all lines into a list while
 * closing the reader, or read the whole text in buffer-sized chunks.
 */
package app.support

import lines.LineReader
import sequence.Sequence
import sequence.singleUse
import java.io.BufferedReader
import java.io.Reader
import java.io.StringWriter

internal fun BufferedReader.lineSequence(): Sequence<String> {
    return LineReader(this).singleUse()
}

internal fun BufferedReader.readLines(): ArrayList<String> {
    val result = ArrayList<String>()
    this.useLines { lines -> lines.forEach(result::add) }
    return result
}

internal fun Reader.readText(): String {
    val writer = StringWriter()
    val buffer = CharArray(DEFAULT_BUFFER_SIZE)
    var bytesRead: Int
    // read returns -1 at end of stream, which ends the loop.
    while (read(buffer).also { bytesRead = it } >= 0) {
        writer.write(buffer, 0, bytesRead)
    }
    return writer.toString()
}

/*
 * Pairs an input stream with a separately supplied length, and builds equality, hashing and text
 * output from those two fields only. Nothing here checks that the length matches the stream.
 */
package co.belrabex.hypersnapsdk

import java.io.InputStream

class EncryptedFileData (
    val inputStream: InputStream,
    val length: Long
) {
    override fun toString(): String {
        return "EncryptedFileData(inputStream=$inputStream, length=$length)"
    }

    override fun hashCode(): Int {
        var result = inputStream.hashCode()
        result = 31 * result + length.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EncryptedFileData) return false

        // Streams are compared with their own equals, not by reading their contents.
        if (inputStream != other.inputStream) return false
        if (length != other.length) return false

        return true
    }
}

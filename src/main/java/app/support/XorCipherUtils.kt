/*
 * XORs each byte the okio cursor visits with a repeating key, moving through the buffer one
 * segment at a time.
 */
package app.support

import okio.Buffer

fun commonXorKey(cursor: Buffer.UnsafeCursor, key: ByteArray) {
    val keySize = key.size
    var keyOffset = 0
    do {
        val data = cursor.data
        var index = cursor.start
        val end = cursor.end
        if (data != null) {
            while (index < end) {
                // keyOffset carries over between segments, so with a 3-byte key a segment ending
                // on key byte 1 makes the next segment start on key byte 2. An empty key makes
                // this modulo throw.
                val keyIndex = keyOffset % keySize

                data[index] = (data[index].toInt() xor key[keyIndex].toInt()).toByte()

                index++
                keyOffset = keyIndex + 1
            }
        }
        check(cursor.offset != cursor.buffer!!.size) { "no more bytes" }
    } while (cursor.seek(if (cursor.offset == -1L) 0L else cursor.offset + (cursor.end - cursor.start)) != -1)
}

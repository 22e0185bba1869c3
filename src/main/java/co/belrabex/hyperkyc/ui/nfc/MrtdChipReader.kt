/*
 * readMrz drives a fixed order over one ISO-DEP connection: a plain select, then authenticate,
 * then Session reads. authenticate yields a Session holding the two session keys and the send
 * sequence counter, which each secure command advances twice, once for its own MAC and once for
 * the answer's; taking a step out of that order makes the MACs disagree. A status word other than
 * 9000 surfaces as ChipException, a failed MAC check as IOException, and the connection is closed
 * either way.
 */
package co.belrabex.hyperkyc.ui.nfc

import android.nfc.tech.IsoDep
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Reads an identity document's chip (ICAO 9303) over ISO-DEP: selects the travel-document
 * application, opens the chip with Basic Access Control (its keys come from the document number,
 * date of birth and date of expiry) and reads EF.DG1, the MRZ, under secure messaging.
 */
internal class MrtdChipReader(private val isoDep: IsoDep) {

    /** The chip answered with status word [sw], e.g. 6300 when the key did not open it. */
    class ChipException(val sw: Int) : IOException("the chip answered %04X".format(sw))

    fun readMrz(documentNumber: String, dateOfBirth: String, dateOfExpiry: String): String {
        isoDep.connect()
        try {
            plain(SELECT_APPLICATION)
            val session = authenticate(accessKeySeed(documentNumber, dateOfBirth, dateOfExpiry))
            val dg1 = session.readFile(DG1)
            // DG1 is a tag 61 object whose value starts with the tag 5F1F object holding the MRZ
            // characters; tlvValue checks only the first object at each level.
            val mrz = tlvValue(tlvValue(dg1, 0x61), 0x5F1F)
            return String(mrz, Charsets.US_ASCII)
        } finally {
            runCatching { isoDep.close() }
        }
    }

    private fun accessKeySeed(documentNumber: String, dateOfBirth: String, dateOfExpiry: String): ByteArray {
        // The number is padded with '<' to nine characters, and a longer one is kept whole.
        // Example: AB123 becomes AB123<<<< with check digit 7.
        val number = documentNumber.uppercase().padEnd(9, '<')
        val mrzInformation = number + checkDigit(number) + dateOfBirth + checkDigit(dateOfBirth) +
            dateOfExpiry + checkDigit(dateOfExpiry)
        return sha1(mrzInformation.toByteArray(Charsets.US_ASCII)).copyOf(16)
    }

    /** Mutual authentication with the chip; the session keys come from both sides' key halves. */
    private fun authenticate(seed: ByteArray): Session {
        val kEnc = deriveKey(seed, 1)
        val kMac = deriveKey(seed, 2)
        val rndIc = plain(GET_CHALLENGE)
        val rndIfd = random(8)
        val kIfd = random(16)
        // The block the chip must decipher is our nonce, its challenge and our key half, 32 bytes
        // in all. eIfd plus its 8-byte MAC makes the 40 bytes the command's length byte announces,
        // and the trailing 28 asks for 40 back.
        val eIfd = tdes(Cipher.ENCRYPT_MODE, kEnc, ByteArray(8), rndIfd + rndIc + kIfd)
        val answer = plain(EXTERNAL_AUTHENTICATE + eIfd + mac(kMac, eIfd) + 0x28.toByte())
        if (answer.size != 40 || !mac(kMac, answer.copyOf(32)).contentEquals(answer.copyOfRange(32, 40))) {
            throw IOException("the chip's answer to authentication failed its check")
        }
        val r = tdes(Cipher.DECRYPT_MODE, kEnc, ByteArray(8), answer.copyOf(32))
        // Deciphered, the answer holds the chip's nonce, then ours, then the chip's key half. Ours
        // must come back at bytes 8 to 15, showing the chip used the same key.
        if (!r.copyOfRange(8, 16).contentEquals(rndIfd)) {
            throw IOException("the chip's answer to authentication failed its check")
        }
        val kIc = r.copyOfRange(16, 32)
        // Both 16-byte key halves are XORed byte by byte into the seed for the session keys. The
        // counter starts as the last four bytes of the chip's nonce followed by the last four of
        // ours.
        val sessionSeed = ByteArray(16) { (kIfd[it].toInt() xor kIc[it].toInt()).toByte() }
        return Session(
            deriveKey(sessionSeed, 1), deriveKey(sessionSeed, 2),
            rndIc.copyOfRange(4, 8) + rndIfd.copyOfRange(4, 8)
        )
    }

    /** Sends [apdu] as it is; the answer's data when the chip says 9000. */
    private fun plain(apdu: ByteArray): ByteArray {
        val response = isoDep.transceive(apdu)
        // The status word is the answer's last two bytes, big-endian; an answer shorter than two
        // bytes gets -1 and so fails as ChipException(-1).
        val sw = if (response.size < 2) -1 else
            ((response[response.size - 2].toInt() and 0xFF) shl 8) or (response[response.size - 1].toInt() and 0xFF)
        if (sw != 0x9000) throw ChipException(sw)
        return response.copyOf(response.size - 2)
    }

    private inner class Session(val kEnc: ByteArray, val kMac: ByteArray, val ssc: ByteArray) {

        fun readFile(fileId: ByteArray): ByteArray {
            command(0xA4, 0x02, 0x0C, fileId, null)
            // Four bytes cover the outer tag and a length of up to two bytes, and the value offset
            // plus the length is the whole file's size. Example: an answer starting 61 5B gives
            // offset 2 and length 91, a 93-byte file, so one more read fetches 89 bytes at offset
            // 4.
            var file = command(0xB0, 0, 0, null, 4)
            val header = tlvHeader(file, 0)
            val size = header[1] + header[2]
            while (file.size < size) {
                file += command(0xB0, file.size shr 8, file.size and 0xFF, null, minOf(MAX_READ, size - file.size))
            }
            return file
        }

        /** Sends a command protected by secure messaging; its answer's data, deciphered. */
        fun command(ins: Int, p1: Int, p2: Int, data: ByteArray?, le: Int?): ByteArray {
            // The counter is advanced before the command's MAC, which covers it, the padded header
            // and the data objects.
            increment()
            val header = byteArrayOf(0x0C, ins.toByte(), p1.toByte(), p2.toByte())
            val do87 = data?.let {
                tlv(0x87, byteArrayOf(0x01) + tdes(Cipher.ENCRYPT_MODE, kEnc, ByteArray(8), pad(it)))
            } ?: ByteArray(0)
            val do97 = le?.let { tlv(0x97, byteArrayOf(it.toByte())) } ?: ByteArray(0)
            val body = do87 + do97 + tlv(0x8E, mac(kMac, ssc + pad(header) + do87 + do97))
            val response = plain(header + body.size.toByte() + body + 0.toByte())
            increment()
            var checked = ByteArray(0)
            var encrypted: ByteArray? = null
            var sw = -1
            var checksum: ByteArray? = null
            var at = 0
            // Every object except the tag 8E MAC, header bytes included, goes into what the
            // answer's MAC must cover together with the counter. Tag 87 carries the enciphered
            // data after its first byte, and tag 99 carries the chip's status word.
            while (at < response.size) {
                val (tag, valueAt, length) = tlvHeader(response, at).toList()
                val value = response.copyOfRange(valueAt, valueAt + length)
                when (tag) {
                    0x87 -> encrypted = value.copyOfRange(1, value.size)
                    0x99 -> sw = ((value[0].toInt() and 0xFF) shl 8) or (value[1].toInt() and 0xFF)
                    0x8E -> checksum = value
                }
                if (tag != 0x8E) checked += response.copyOfRange(at, valueAt + length)
                at = valueAt + length
            }
            if (checksum == null || !mac(kMac, ssc + checked).contentEquals(checksum)) {
                throw IOException("the chip's answer failed its check")
            }
            if (sw != 0x9000) throw ChipException(sw)
            return encrypted?.let { unpad(tdes(Cipher.DECRYPT_MODE, kEnc, ByteArray(8), it)) } ?: ByteArray(0)
        }

        /** The send sequence counter goes up by one before each command and each answer. */
        private fun increment() {
            // This is a big-endian increment: the last byte goes up, and a byte that wraps to zero
            // carries into the one before it, so ...00FF becomes ...0100.
            for (i in ssc.indices.reversed()) {
                ssc[i]++
                if (ssc[i] != 0.toByte()) break
            }
        }
    }

    private companion object {
        val SELECT_APPLICATION = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x0C, 0x07, 0xA0.toByte(), 0x00, 0x00, 0x02, 0x47, 0x10, 0x01)
        val GET_CHALLENGE = byteArrayOf(0x00, 0x84.toByte(), 0x00, 0x00, 0x08)
        val EXTERNAL_AUTHENTICATE = byteArrayOf(0x00, 0x82.toByte(), 0x00, 0x00, 0x28)
        val DG1 = byteArrayOf(0x01, 0x01)
        const val MAX_READ = 0xDF

        fun checkDigit(field: String): Char {
            val weights = intArrayOf(7, 3, 1)
            // The weights 7, 3, 1 repeat over the characters. Digits count as themselves, letters
            // A to Z as 10 to 35, and anything else as 0. Example: 740812 sums 49+12+0+56+3+2 =
            // 122, check digit 2.
            val sum = field.foldIndexed(0) { i, acc, c ->
                val value = when (c) {
                    in '0'..'9' -> c - '0'
                    in 'A'..'Z' -> c - 'A' + 10
                    else -> 0
                }
                acc + value * weights[i % 3]
            }
            return '0' + sum % 10
        }

        fun sha1(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-1").digest(data)

        fun deriveKey(seed: ByteArray, counter: Int) = sha1(seed + byteArrayOf(0, 0, 0, counter.toByte())).copyOf(16)

        fun random(size: Int) = ByteArray(size).also { SecureRandom().nextBytes(it) }

        /** Two-key triple DES in CBC mode. */
        fun tdes(mode: Int, key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray {
            val cipher = Cipher.getInstance("DESede/CBC/NoPadding")
            cipher.init(mode, SecretKeySpec(key.copyOf(16) + key.copyOf(8), "DESede"), IvParameterSpec(iv))
            return cipher.doFinal(data)
        }

        /**
         * ISO 9797-1 MAC algorithm 3: single DES in CBC mode with the key's first half, the last
         * block with triple DES.
         */
        fun mac(key: ByteArray, data: ByteArray): ByteArray {
            val padded = pad(data)
            val ka = key.copyOf(8)
            // All blocks but the last are chained through single DES, written as K1K1K1 triple
            // DES, and the last 8 output bytes become the IV for full triple DES on the last
            // block. A one-block input chains from zeros.
            val chained = if (padded.size == 8) ByteArray(8) else
                tdes(Cipher.ENCRYPT_MODE, ka + ka, ByteArray(8), padded.copyOf(padded.size - 8)).takeLast(8).toByteArray()
            return tdes(Cipher.ENCRYPT_MODE, key, chained, padded.copyOfRange(padded.size - 8, padded.size))
        }

        /** ISO 9797-1 padding method 2: 80, then zeros to a whole block. */
        fun pad(data: ByteArray) = data + 0x80.toByte() + ByteArray((8 - (data.size + 1) % 8) % 8)

        fun unpad(data: ByteArray): ByteArray = data.copyOf(data.indexOfLast { it == 0x80.toByte() })

        fun tlv(tag: Int, value: ByteArray): ByteArray {
            val length = if (value.size < 0x80) byteArrayOf(value.size.toByte())
            else byteArrayOf(0x81.toByte(), value.size.toByte())
            return byteArrayOf(tag.toByte()) + length + value
        }

        /** The tag, where the value starts and its length, of the BER-TLV object at [at]. */
        fun tlvHeader(data: ByteArray, at: Int): IntArray {
            var i = at
            var tag = data[i++].toInt() and 0xFF
            if (tag and 0x1F == 0x1F) tag = (tag shl 8) or (data[i++].toInt() and 0xFF)
            var length = data[i++].toInt() and 0xFF
            // Above 0x80, the low seven bits count the length bytes that follow; for example, 82
            // 01 04 gives a length of 260.
            if (length > 0x80) {
                val count = length and 0x7F
                length = 0
                repeat(count) { length = (length shl 8) or (data[i++].toInt() and 0xFF) }
            }
            return intArrayOf(tag, i, length)
        }

        /** The value of the BER-TLV object that starts [data], which must carry [tag]. */
        fun tlvValue(data: ByteArray, tag: Int): ByteArray {
            val (found, valueAt, length) = tlvHeader(data, 0).toList()
            if (found != tag) throw IOException("the chip's file holds tag %X, not %X".format(found, tag))
            return data.copyOfRange(valueAt, valueAt + length)
        }
    }
}

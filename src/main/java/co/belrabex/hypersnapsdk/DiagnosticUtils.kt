/*
 * Gathers size measurements of an upload, payload plus image and optionally video and frames, into
 * one JSON string, and gives two helpers that measure a multipart part and a Base64 encoding.
 * buildDiagnosticData fills three parallel maps, one each for raw, encrypted and multipart sizes.
 * It nests those maps beside the trace and imprint values. The helpers return -1 instead of
 * throwing, so a failed measurement still gives a number that can go into the report.
 */
package co.belrabex.hypersnapsdk

import android.util.Base64
import okhttp3.MultipartBody
import org.json.JSONObject

object DiagnosticUtils {

    @JvmStatic
    fun buildDiagnosticData(
        imprint: Long,
        trace: Long,
        payloadLength: Long,
        encryptedPayloadLength: Long,
        multipartPayloadLength: Long,
        imageLengths: ImageLengths,
        videoLengths: ImageLengths?,
        frameLengths: ImageLengths?
    ): String {
        val files = mutableMapOf<String, Any>()
        val encryptedFiles = mutableMapOf<String, Any>()
        val multipartFiles = mutableMapOf<String, Any>()

        files["payload"] = payloadLength
        encryptedFiles["payload"] = encryptedPayloadLength
        multipartFiles["payload"] = multipartPayloadLength

        files["image"] = imageLengths.rawLength
        encryptedFiles["image"] = imageLengths.encryptedLength
        multipartFiles["image"] = imageLengths.multipartLength

        videoLengths?.let {
            files["video"] = it.rawLength
            encryptedFiles["video"] = it.encryptedLength
            multipartFiles["video"] = it.multipartLength
        }

        frameLengths?.let {
            files["frames"] = it.rawLength
            encryptedFiles["frames"] = it.encryptedLength
            multipartFiles["frames"] = it.multipartLength
        }

        val result = mapOf(
            "trace" to trace,
            "imprint" to imprint,
            "files" to files,
            "encryptedFiles" to encryptedFiles,
            "multipartFiles" to multipartFiles
        )

        // JSONObject turns each nested Kotlin map into a nested JSON object, so the three maps
        // appear as objects and not as strings.
        return JSONObject(result).toString()
    }

    @JvmStatic
    fun getPartLength(part: MultipartBody.Part): Long {
        return try {
            part.body().contentLength()
        } catch (e: Exception) {
            -1
        }
    }

    @JvmStatic
    fun getBase64Length(data: String): Long {
        return try {
            val bytes = data.toByteArray()
            val encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
            encoded.length.toLong()
        } catch (e: Exception) {
            -1
        }
    }
}

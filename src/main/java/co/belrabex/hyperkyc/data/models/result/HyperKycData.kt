package co.belrabex.hyperkyc.data.models.result

import co.belrabex.hypersnapsdk.objects.HVResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import okhttp3.Response

/**
 * The data a workflow's modules collected, by module id. A web-core workflow's page hands back its
 * modules' results itself, as text by module id: [extraData].
 */
class HyperKycData(val extraData: Map<String, String> = emptyMap()) : Serializable {
    val apiData = LinkedHashMap<String, APIData>()
    val barcodeData = LinkedHashMap<String, BarcodeData>()
    val webviewData = LinkedHashMap<String, WebviewData>()
    val nfcData = LinkedHashMap<String, NFCData>()
    val docData = LinkedHashMap<String, DocData>()
    val faceData = LinkedHashMap<String, FaceData>()
    val videoStatementData = LinkedHashMap<String, VideoStatementData>()

    /** A form module's values by component id (a file field's value: the kept files' paths). */
    val formData = LinkedHashMap<String, LinkedHashMap<String, Any?>>()

    override fun toString() = "HyperKycData(apiData=$apiData, barcodeData=$barcodeData, " +
        "webviewData=$webviewData, nfcData=$nfcData, formData=$formData, docData=$docData, faceData=$faceData, videoStatementData=$videoStatementData, extraData=$extraData)"

    /** A web view module's result: what the page sent (or the browser's redirect), and the page it came from. */
    data class WebviewData(
        val rawData: String? = null,
        val urlLoaded: String? = null
    ) : Serializable

    /** An API module's response. */
    data class APIData(
        val statusCode: Int,
        val responseBody: String?,
        val responseHeaders: Map<String, String>
    ) : Serializable {
        companion object {
            /** Reads (and so consumes) the response's body. */
            internal fun from(response: Response) = APIData(
                response.code, response.body?.string(), response.headers.toMap()
            )
        }
    }

    /** A barcode module's scan: the code's text, the scan's status and, for an ID QR, its fields. */
    data class BarcodeData(
        val qr: String,
        val status: String,
        val fields: Map<String, String>
    ) : Serializable

    /**
     * A document module's result: the side taken, the picture's path, and the OCR's answer (its
     * statusCode, JSON body with the fields read, and headers); [attemptsCount] counts the
     * pictures taken or picked, retakes included.
     */
    data class DocData(
        val side: String?,
        val docImagePath: String?,
        val statusCode: Int?,
        val responseBodyRaw: String?,
        val attemptsCount: Int,
        private val headers: Map<String, String>?,
        private val latitude: Double? = null,
        private val longitude: Double? = null,
        private val submittedTimestamp: Long? = null
    ) : Serializable {
        fun responseHeaders(): Map<String, String>? = headers

        fun latitude(): Double? = latitude

        fun longitude(): Double? = longitude

        fun submittedTimestamp(): Long? = submittedTimestamp

        /** The OCR answer's error text ("error" or "message" in its body), else [fallback]. */
        fun errorMessage(fallback: String?): String? = bodyErrorText(responseBodyRaw) ?: fallback

        companion object {
            fun from(gson: Gson, side: String?, hvResponse: HVResponse) = DocData(
                side,
                hvResponse.imageURI,
                hvResponse.statusCode,
                hvResponse.apiResult?.toString(),
                hvResponse.attemptsCount,
                hvResponse.apiHeaders?.let {
                    gson.fromJson<HashMap<String, String>>(it.toString(), object : TypeToken<HashMap<String, String>>() {}.type)
                },
                hvResponse.latitude,
                hvResponse.longitude,
                hvResponse.submittedTimestamp
            )
        }
    }

    /**
     * A video statement module's result. v1: the statements' log as the backend answered it
     * (status, body, headers), whether it passed ("yes"/"no"), the reference selfie
     * ([imagePath]) and the statements' results as a JSON array. v2: the selfie, the statement,
     * the upload's answer (the checks' results) and the attempts made. Both: the [videoPath].
     */
    data class VideoStatementData(
        var statusCode: Int? = null,
        var responseBodyRaw: String? = null,
        var responseHeaders: Map<String, List<String>>? = null,
        var isPass: String? = null,
        var imagePath: String? = null,
        var statements: String? = null
    ) : Serializable {
        var videoPath: String? = null
        var statement: String? = null
        var attemptsCount: String? = null
    }

    /** What an NFC module read from the document's chip: the MRZ stored in it (EF.DG1). */
    data class NFCData(val mrz: String) : Serializable

    /**
     * A face module's selfie: the liveness API's answer (body, headers, HTTP status), the selfie's
     * files (the face crop sent, the full picture, any video), where and when it was taken, and how
     * many pictures were sent for it (retakes included).
     */
    data class FaceData(
        val responseBodyRaw: String?,
        val statusCode: Int?,
        val livenessResult: String?,
        val croppedFaceImagePath: String?,
        val fullFaceImagePath: String?,
        val videoPath: String?,
        val backendVideoUrl: String?,
        val attemptsCount: Int?,
        private val headers: Map<String, String>?,
        private val latitude: Double?,
        private val longitude: Double?,
        private val submittedTimestamp: Long?
    ) : Serializable {
        fun responseHeaders(): Map<String, String>? = headers

        fun latitude(): Double? = latitude

        fun longitude(): Double? = longitude

        fun submittedTimestamp(): Long? = submittedTimestamp

        /** The answer's error text ("error" or "message" in its body), else [fallback]. */
        fun errorMessage(fallback: String?): String? = bodyErrorText(responseBodyRaw) ?: fallback

        companion object {
            @Suppress("UNCHECKED_CAST")
            fun from(gson: Gson, response: HVResponse) = FaceData(
                responseBodyRaw = response.apiResult?.toString(),
                statusCode = response.statusCode,
                livenessResult = response.livenessResult,
                croppedFaceImagePath = response.imageURI?.ifEmpty { null },
                fullFaceImagePath = response.fullImageURI,
                videoPath = response.videoUri?.ifEmpty { null },
                backendVideoUrl = response.backendVideoUrl?.ifEmpty { null },
                attemptsCount = response.attemptsCount,
                headers = response.apiHeaders?.let { gson.fromJson(it.toString(), Map::class.java) as Map<String, String> },
                latitude = response.latitude,
                longitude = response.longitude,
                submittedTimestamp = response.submittedTimestamp
            )
        }
    }
}

/** The "error" or "message" text of a JSON answer body, if it has one. */
internal fun bodyErrorText(responseBodyRaw: String?): String? = responseBodyRaw
    ?.let { runCatching { org.json.JSONObject(it) }.getOrNull() }
    ?.let { body -> body.optString("error").ifEmpty { body.optString("message") }.ifEmpty { null } }

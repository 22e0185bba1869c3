package co.belrabex.hyperkyc.data.models.result

import java.io.Serializable
import okhttp3.Response

/** The data a workflow's modules collected, by module id. */
class HyperKycData : Serializable {
    val apiData = LinkedHashMap<String, APIData>()
    val nfcData = LinkedHashMap<String, NFCData>()

    override fun toString() = "HyperKycData(apiData=$apiData, nfcData=$nfcData)"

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

    /** What an NFC module read from the document's chip: the MRZ stored in it (EF.DG1). */
    data class NFCData(val mrz: String) : Serializable
}

package co.belrabex.hyperkyc.data.models.result

import java.io.Serializable
import okhttp3.Response

/** The data a workflow's modules collected, by module id. */
class HyperKycData : Serializable {
    val apiData = LinkedHashMap<String, APIData>()

    /** A form module's values by component id (a file field's value: the kept files' paths). */
    val formData = LinkedHashMap<String, LinkedHashMap<String, Any?>>()

    override fun toString() = "HyperKycData(apiData=$apiData, formData=$formData)"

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
}

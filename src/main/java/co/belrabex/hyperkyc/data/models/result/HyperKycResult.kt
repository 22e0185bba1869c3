package co.belrabex.hyperkyc.data.models.result

import java.io.Serializable

/**
 * What the host app gets back from a workflow: its status ("auto_approved", "auto_declined",
 * "needs_review", "user_cancelled", "error", ...), the transaction id, the data the workflow
 * collected, and for failures an error code and message.
 */
data class HyperKycResult(
    val status: String,
    val transactionId: String?,
    val data: HyperKycData?,
    val errorCode: Int?,
    val errorMessage: String?
) : Serializable

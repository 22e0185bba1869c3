package co.belrabex.hyperkyc.ui.models

import co.belrabex.hyperkyc.data.models.result.HyperKycData

/** How the workflow ends: what the workflow screen hands back to the host. */
data class FinishWithResultEvent(
    val status: String,
    val data: HyperKycData?,
    val errorCode: Int?,
    val errorMessage: String?,
    val performReviewFinish: Boolean,
    val performStatePush: Boolean
)

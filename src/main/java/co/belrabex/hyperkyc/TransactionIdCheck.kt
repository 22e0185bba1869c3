package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.objects.HVResponse

class TransactionIdCheck(
    private val response: HVResponse?,
    private val transactionId: String?,
) : () -> Unit {
    
    override fun invoke() {
        debugCrashIfTransactionIdMismatch()
    }
    
    private fun debugCrashIfTransactionIdMismatch() {
        val responseTId = response?.apiResult?.let { apiResult ->
            val metadataObj = apiResult.optJSONObject("metadata") ?: apiResult.optJSONObject("metaData")
            // getString throws if the metadata lacks transactionId.
            metadataObj?.getString("transactionId")
        }
        logD("debugCrashIfTransactionIdMismatch() called with: transactionId = $transactionId, responseTId = $responseTId")
        // Two nulls compare equal, so a missing response passes only when no transactionId was
        // given; any other difference throws.
        if (responseTId != transactionId) {
            throw IllegalStateException("transactionId mismatch, responseTId: $responseTId, transactionId: $transactionId")
        }
    }
}

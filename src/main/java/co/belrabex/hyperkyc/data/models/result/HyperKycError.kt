package co.belrabex.hyperkyc.data.models.result

object HyperKycError {
    /** A module failure without a code of its own is reported as 104. */
    @JvmStatic
    fun mapIfRequired(errorCode: Int?): Int = errorCode ?: 104
}

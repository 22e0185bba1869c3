/*
 * Carries four optional probe durations; trackBindingMetrics copies each non-null one into the
 * "binding2" analytics map as time1 to time4, in declaration order.
 */
package co.belrabex.hypersnapsdk

data class ScalerProbeMetrics (val timeTakenToApplyScalerCrop: Long?, val timeTakenToResetScalerCrop: Long?, val timeTakenToDetectFace: Long?, val timeTakenToRunScalerProbe: Long?) {
    /**
     * Equal only when all four durations match, with two nulls counting as a match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScalerProbeMetrics) return false

        if (timeTakenToApplyScalerCrop != other.timeTakenToApplyScalerCrop) return false
        if (timeTakenToResetScalerCrop != other.timeTakenToResetScalerCrop) return false
        if (timeTakenToDetectFace != other.timeTakenToDetectFace) return false
        if (timeTakenToRunScalerProbe != other.timeTakenToRunScalerProbe) return false

        return true
    }

    /**
     * Folds the four hashes with multiplier 31, using 0 for null, so objects that compare equal
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = timeTakenToApplyScalerCrop?.hashCode() ?: 0
        result = 31 * result + (timeTakenToResetScalerCrop?.hashCode() ?: 0)
        result = 31 * result + (timeTakenToDetectFace?.hashCode() ?: 0)
        result = 31 * result + (timeTakenToRunScalerProbe?.hashCode() ?: 0)
        return result
    }
}

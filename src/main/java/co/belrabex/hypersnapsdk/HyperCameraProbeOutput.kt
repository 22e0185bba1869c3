package co.belrabex.hypersnapsdk

/**
 * Consolidated output object for the camera probes. Contains the individual probe-specific outputs, each of which may be null.
 */
class HyperCameraProbeOutput(val scalerProbeOutput : ScalerProbeOutput?, val toneProbeOutput: ToneProbeOutput?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HyperCameraProbeOutput) return false

        // Relies on each probe output type's own equals.
        if (scalerProbeOutput != other.scalerProbeOutput) return false
        if (toneProbeOutput != other.toneProbeOutput) return false

        return true
    }

    override fun hashCode(): Int {
        // A null probe output adds 0, so two instances with both outputs null are equal and both
        // hash to 0.
        var result = scalerProbeOutput?.hashCode() ?: 0
        result = 31 * result + (toneProbeOutput?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HyperCameraProbeOutput(scalerProbeOutput=$scalerProbeOutput, toneProbeOutput=$toneProbeOutput)"
    }
}

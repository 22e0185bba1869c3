package co.belrabex.hypersnapsdk

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Configuration class for curve probe functionality.
 *
 * @property enabled Whether the curve probe is enabled (default: false)
 * @property matchRatio Match ratio (default: 90)
 * @property colorThreshold Color threshold (default: 10)
 */
class CurveProbeConfig(
    @SerializedName("enable")
    val enabled: Boolean = false,

    @SerializedName("matchRatio")
    val matchRatio: Int = 90,

    @SerializedName("colorThreshold")
    val colorThreshold: Int = 10
): Serializable {
    override fun hashCode(): Int {
        // Example with the defaults (false, 90, 10): (0*31 + 90)*31 + 10 = 2800.
        var result = if (enabled) 1 else 0
        result = 31 * result + matchRatio
        result = 31 * result + colorThreshold
        return result
    }

    override fun toString(): String {
        // Prints the flag under its serialized key "enable", not under the property name.
        return "CurveProbeConfig(enable=$enabled, matchRatio=$matchRatio, colorThreshold=$colorThreshold)"
    }

    /**
     * Compares the same three fields that hashCode mixes, so equal configs always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CurveProbeConfig) return false

        if (enabled != other.enabled) return false
        if (matchRatio != other.matchRatio) return false
        if (colorThreshold != other.colorThreshold) return false

        return true
    }
}

/*
 * Serializable probe settings that Gson maps from the annotated JSON keys.
 */
package co.belrabex.hypersnapsdk

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Kotlin construction defaults are: disabled, minimum zoom 5, timeout 5000.
 */
data class ScalerProbeConfig(
    @SerializedName("enable") var enable: Boolean = false,
    @SerializedName("minZoomToProbe") var minZoomToProbe: Float = 5f,
    @SerializedName("timeoutMs") var timeoutMs: Int = 5000
) : Serializable

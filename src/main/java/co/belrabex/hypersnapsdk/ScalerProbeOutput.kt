/*
 * Immutable probe result; each of its three fields may be null.
 */
package co.belrabex.hypersnapsdk

data class ScalerProbeOutput(
    val analyzerRan: Boolean?,
    val faceDetected: Boolean?,
    val maxDigitalZoom: Float?
)

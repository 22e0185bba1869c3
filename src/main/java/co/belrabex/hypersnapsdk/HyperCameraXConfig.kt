/*
 * Bundles camera-facing, default zoom, preview and probe settings into one value, each with a
 * default. Its equality, hash and string form cover all four read-only properties.
 */
package co.belrabex.hypersnapsdk

class HyperCameraXConfig(
    val cameraPosition: CameraFacing = CameraFacing.BACK,
    val defaultZoom: DefaultZoom = DefaultZoom(),
    val hyperPreviewConfig: HyperPreviewConfig = HyperPreviewConfig(),
    val cameraProbeConfig: AnalyticsEvents = AnalyticsEvents()
) {
    override fun toString(): String {
        return "HyperCameraXConfig(cameraPosition=$cameraPosition, defaultZoom=$defaultZoom, hyperPreviewConfig=$hyperPreviewConfig, cameraProbeConfig=$cameraProbeConfig)"
    }

    /**
     * Combines the four field hashes in declaration order with multiplier 31, giving ((h1*31 +
     * h2)*31 + h3)*31 + h4, and Int overflow wraps silently.
     */
    override fun hashCode(): Int {
        var result = cameraPosition.hashCode()
        result = 31 * result + defaultZoom.hashCode()
        result = 31 * result + hyperPreviewConfig.hashCode()
        result = 31 * result + cameraProbeConfig.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HyperCameraXConfig) return false

        if (cameraPosition != other.cameraPosition) return false
        if (defaultZoom != other.defaultZoom) return false
        if (hyperPreviewConfig != other.hyperPreviewConfig) return false
        if (cameraProbeConfig != other.cameraProbeConfig) return false

        return true
    }
}

package co.belrabex.hypersnapsdk

/**
 * Configuration for the default zoom feature.
 *
 * This class allows you to configure whether to use default zoom and specify the zoom level.
 *
 * @property useZoom Whether to enable default zoom (default: false).
 * @property zoomLevel The zoom level for the default zoom.
 *                   Legal values: <b>non-negative numbers.</b>
 */
data class HyperDefaultZoomConfig(
    val useZoom: Boolean = false,
    val zoomLevel: Double = 0.0
) {
    /**
     * Construction, including copy(), throws IllegalArgumentException for a negative level. Zero
     * is allowed.
     */
    init {
        require(zoomLevel >= 0.0) { "Zoom level must be non-negative." }
    }
}

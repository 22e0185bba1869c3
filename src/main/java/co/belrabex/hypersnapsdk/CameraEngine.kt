package co.belrabex.hypersnapsdk

/**
 * Enum defining the available camera implementation engines.
 */
enum class CameraEngine {
    /**
     * Entry order fixes each ordinal and the values() order, with LEGACY first.
     */
    LEGACY,

    CAMERAX
}

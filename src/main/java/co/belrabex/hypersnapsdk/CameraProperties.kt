/*
 * Mutable holder for one camera frame's sizes, orientation, rotation, raw and RGB bytes, image
 * proxy and facing flag.
 */
package co.belrabex.hypersnapsdk

import androidx.camera.core.ImageProxy

/**
 * Data-class equality compares the two ByteArray fields by reference, not content.
 */
data class CameraProperties (
    var width: Int,
    var height: Int,
    var viewWidth: Int,
    var viewHeight: Int,
    var rgbDataLength: Long,
    var orientation : Int,
    var rotation : Int,
    var data: ByteArray?,
    var rgbData: ByteArray?,
    var imageProxy: ImageProxy?,
    var isFrontFacingCam: Boolean,
    var isCapturedFramePreviewed: Boolean
)

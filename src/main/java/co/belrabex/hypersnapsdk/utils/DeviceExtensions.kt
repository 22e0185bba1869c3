@file:JvmName("DeviceExtensionsKt")

package co.belrabex.hypersnapsdk.utils

import android.content.Context
import android.os.Build
import co.belrabex.hypersnapsdk.helpers.ImageComparisonHelper

/**
 * What the liveness call sends with an image-injection check: the device, and how many camera
 * frames in a row came identical (a replayed picture's sign).
 */
fun getAdditionalLivenessMetadata(context: Context?): HashMap<String, Any> = hashMapOf(
    "manufacturer" to Build.MANUFACTURER.orEmpty(),
    "model" to Build.MODEL.orEmpty(),
    "sdkInt" to Build.VERSION.SDK_INT,
    "packageName" to context?.packageName.orEmpty(),
    "identicalFrames" to ImageComparisonHelper.get().identicalFrameRun
)

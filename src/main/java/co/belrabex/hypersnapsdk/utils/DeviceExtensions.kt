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

/** The device an analytics event comes from. */
fun getDeviceProperties(context: Context?): Map<String, Any> = mapOf(
    "manufacturer" to Build.MANUFACTURER.orEmpty(),
    "model" to Build.MODEL.orEmpty(),
    "brand" to Build.BRAND.orEmpty(),
    "packageName" to context?.packageName.orEmpty()
)

/** The Android version an analytics event comes from. */
fun getOsProperties(context: Context?): Map<String, Any> = mapOf(
    "name" to "Android",
    "version" to Build.VERSION.RELEASE.orEmpty(),
    "sdkInt" to Build.VERSION.SDK_INT
)

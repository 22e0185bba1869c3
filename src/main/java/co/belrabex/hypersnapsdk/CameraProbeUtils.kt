package co.belrabex.hypersnapsdk

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import androidx.camera.core.ImageProxy
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig
import co.belrabex.hypersnapsdk.utils.HVLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Puts the non-null timings under "binding1" and "binding2". Each group stores its fields as
 * time1..time4. A group with no timings is left out.
 */
fun trackBindingMetrics(
    scope: CoroutineScope,
    scalerMetrics: ScalerProbeMetrics?,
    bindingMetrics: BindingMetrics?,
) {
    val metricsMap = mutableMapOf<String, Any>()
    if (bindingMetrics != null) {
        val bindingMetricsMap = mutableMapOf<String, Any>()
        bindingMetrics.time1?.let { bindingMetricsMap["time1"] = it }
        bindingMetrics.time2?.let { bindingMetricsMap["time2"] = it }
        bindingMetrics.time3?.let { bindingMetricsMap["time3"] = it }
        bindingMetrics.time4?.let { bindingMetricsMap["time4"] = it }
        if (bindingMetricsMap.isNotEmpty()) {
            metricsMap["binding1"] = bindingMetricsMap
        }
    }
    if (scalerMetrics != null) {
        val scalerProbeMap = mutableMapOf<String, Any>()
        // Scaler timings map in order: apply crop → time1, reset crop → time2, detect face →
        // time3, whole probe → time4.
        scalerMetrics.timeTakenToApplyScalerCrop?.let { scalerProbeMap["time1"] = it }
        scalerMetrics.timeTakenToResetScalerCrop?.let { scalerProbeMap["time2"] = it }
        scalerMetrics.timeTakenToDetectFace?.let { scalerProbeMap["time3"] = it }
        scalerMetrics.timeTakenToRunScalerProbe?.let { scalerProbeMap["time4"] = it }
        if (scalerProbeMap.isNotEmpty()) {
            metricsMap["binding2"] = scalerProbeMap
        }
    }
    // No event is sent when neither group has any timing.
    if (metricsMap.isNotEmpty()) trackCameraProbeEvents(scope, "Binding metrics", metricsMap)
}

/**
 * Returns immediately; tracking runs in a coroutine launched in scope.
 */
fun trackCameraProbeEvents(
    scope: CoroutineScope,
    eventName: String,
    properties: Map<String, Any>? = null,
) {
    scope.launch(Dispatchers.b) {
        // Any throwable from the tracker is logged with the event name and not rethrown, so
        // analytics failures never reach the caller's scope.
        runCatching {
            if (SDKInternalConfig.getInstance().analyticsTrackerService != null)
                SDKInternalConfig.getInstance().analyticsTrackerService.trackEvent(eventName, properties)
        }
            .onFailure {
                HVLogUtils.e("CameraProbeUtils", "4ee4408e390abff1645485f8a954203a2468bc941cc8b7f2d57c9c7a9892fc38$eventName", it)
            }
    }
}

/**
 * Rough check whether a frame is mostly a solid colour. This is a heuristic: it samples all pixels
 * in the image and returns true if the percentage of pixels within `colorTolerance` of the centre
 * pixel is >= `maxNoisePercent`.
 *
 * Returns false if decoding fails or frame is empty.
 *
 * @param maxNoisePercent percentage of pixels that must be uniform to consider the image dark. Ex, 90 -> that 10% of the image can be caustics/reflections and still be considered uniform.
 * @param colorTolerance per-channel tolerance (0-255) for considering a pixel the same as the centre pixel. Ex, if tolerance = 10, then a pixel near the centre pixel of color (0,0,0) counts toward darkness if it's within (0..10, 0..10, 0..10).
 */
fun isFrameMostlyUniform(
    imageBytes: ByteArray?,
    maxNoisePercent: Int,
    colorTolerance: Int,
): Boolean {
    // Null or empty input returns false before any decoding.
    if (imageBytes == null || imageBytes.isEmpty()) return false

    // Normalize/clamp inputs
    val tokenNoise = maxNoisePercent.coerceAtMost(100)
    val tol = colorTolerance.coerceAtLeast(0)

    // Decode bytes into Bitmap (small frames only — be mindful of memory use)
    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    if (bitmap == null) {
        HVLogUtils.d("CameraProbeUtils", "82fec5f845564ae374203b6e659a8abcbfa35f2db5992819fd0458e4d338eee5")
        return false
    }

    try {
        val width = bitmap.width
        val height = bitmap.height
        val totalPixels = width * height
        // A zero-sized bitmap returns false; the finally block still recycles it.
        if (totalPixels <= 0) return false

        // Bulk fetch pixels as ARGB ints (fast)
        val pixels = IntArray(totalPixels)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // Choose center pixel as the reference color
        val centerIndex = (height / 2) * width + (width / 2)
        // Uses the first pixel if the centre index falls outside the array.
        val reference = pixels.getOrNull(centerIndex) ?: pixels[0]
        val refR = Color.red(reference)
        val refG = Color.green(reference)
        val refB = Color.blue(reference)

        // Early-exit threshold (how many matching pixels are required)
        val requiredMatches = totalPixels * tokenNoise / 100

        var matched = 0
        var unmatchedCount = 0

        // Fast loop (avoid object allocations)
        for (p in pixels) {
            val r = Color.red(p)
            val g = Color.green(p)
            val b = Color.blue(p)

            val dr = abs(r - refR)
            val dg = abs(g - refG)
            val db = abs(b - refB)

            if (dr <= tol && dg <= tol && db <= tol) {
                matched++
            } else {
                unmatchedCount++

                // If even if every remaining pixel matched we still couldn't reach requiredMatches,
                // we can short-circuit now.
                val maxPossibleMatches = totalPixels - unmatchedCount
                // Example: 1000 pixels with 900 required; after 101 mismatches at most 899 can
                // match, so the loop stops early.
                if (maxPossibleMatches < requiredMatches) {
                    HVLogUtils.d(
                        "CameraProbeUtils",
                        "905ff131e024597c43cd141bee84a0dbf5f1db9b85ee2d87a61f95eeedbda61d${(matched.toFloat() / totalPixels * 100f).roundToInt()}" +
                            "6b26d6672f5fd51246421b8a87f101fb14fce2cf6f6708c1f531b0919e031ea1$refR" +
                            "0a07f659461970d8d8dcefe4fff96a1745599810dc7d47391e95c803b7b2072c$refG" +
                            "0a07f659461970d8d8dcefe4fff96a1745599810dc7d47391e95c803b7b2072c$refB" +
                            "575353134be5130750a98f9fceaa4cd9da9981ce13b6201d620dded6783f81cd" +
                            "$tol" +
                            "36a9e7f1c95b82ffb99743e0c5c4ce95d83c9a430aac59f84ef3cbfab61450689277e049e379a83152c1805dd192a5f1f2219153325756475bb3a6ac330ca843" +
                            "$tokenNoise" +
                            "61c5caba2f046b2ca39e5d59ee82a283aad168ee72e937e7de348ac7e513b2e6",
                    )
                    return false
                }
            }
        }

        // Final decision
        val uniformPct = matched.toFloat() / totalPixels
        HVLogUtils.d(
            "CameraProbeUtils",
            "4c3cd019855bff2a6a293085aba06a4beea99b065272927e718df89e2f528c37${(uniformPct * 100f).roundToInt()}" +
                "679d014441584da87f5421c977339955927f9080326f9fab4960793d82a5fb77$refR" +
                "0a07f659461970d8d8dcefe4fff96a1745599810dc7d47391e95c803b7b2072c$refG" +
                "0a07f659461970d8d8dcefe4fff96a1745599810dc7d47391e95c803b7b2072c$refB" +
                "575353134be5130750a98f9fceaa4cd9da9981ce13b6201d620dded6783f81cd" +
                "$tol" +
                "36a9e7f1c95b82ffb99743e0c5c4ce95d83c9a430aac59f84ef3cbfab61450689277e049e379a83152c1805dd192a5f1f2219153325756475bb3a6ac330ca843" +
                "$tokenNoise" +
                "61c5caba2f046b2ca39e5d59ee82a283aad168ee72e937e7de348ac7e513b2e6",
        )
        // Compares the exact fraction, e.g. 900 / 1000 = 0.9 >= 90 / 100f passes.
        return uniformPct >= (tokenNoise / 100f)
    } finally {
        // In finally so the bitmap is released on every return path, including the early exits.
        bitmap.recycle()
    }
}

/**
 * Converts a YUV_420_888 [image] to JPEG bytes, or returns null if it can't be converted.
 */
fun yuvImageToJpeg(image: ImageProxy): ByteArray? {
    // Only YUV_420_888 inputs are supported.
    if (image.format != ImageFormat.YUV_420_888) {
        HVLogUtils.d("CameraProbeUtils", "851804e30b5c0a6183d412ac92bc294005c60ba099d299d0f5673cd73f57e57e" + image.format)
        return null
    }

    val crop = image.cropRect
    val width = crop.width()
    val height = crop.height()
    // An empty crop rectangle yields null rather than a zero-sized JPEG.
    if (width <= 0 || height <= 0) return null

    val planes = image.planes
    val yPlane = planes[0]
    val uPlane = planes[1]
    val vPlane = planes[2]

    // Accept only tightly packed luma rows (Y pixel stride == 1).
    if (yPlane.pixelStride != 1) {
        HVLogUtils.d("CameraProbeUtils", "5c6c97a91ed4efa9a52b262d21bde9cb70675a0f172211b242c7a0d765779ed5" + yPlane.pixelStride)
        return null
    }

    // Duplicate buffers so we don't mutate original position.
    val yBuf = yPlane.buffer.duplicate()
    val uBuf = uPlane.buffer.duplicate()
    val vBuf = vPlane.buffer.duplicate()

    // Row strides / pixel strides copy out
    val yRowStride = yPlane.rowStride
    val uvRowStride = uPlane.rowStride
    val vRowStride = vPlane.rowStride
    val uvPixelStride = uPlane.pixelStride
    val uvPixelStride2 = vPlane.pixelStride // same as uvPixelStride normally

    // Output size (NV21 requires even/odd-safe mapping)
    val ySize = width * height
    // Chroma is subsampled 2x2 and rounded up for odd sizes, e.g. width 641 → 321.
    val uvWidth = (width + 1) shr 1
    val uvHeight = (height + 1) shr 1
    // Example 640x480: 307200 luma bytes + 320 * 2 * 240 = 153600 chroma bytes → 460800 total.
    val outSize = ySize + uvWidth * 2 * uvHeight
    val nv21 = ByteArray(outSize)

    // --- copy Y plane (row by row using a single bulk get per row) ---
    val left = crop.left
    val top = crop.top
    // base position of first cropped row in Y plane
    val basePos = top * yRowStride + left
    var dst = 0
    for (row in 0 until height) {
        val srcRowStart = basePos + row * yRowStride
        // ensure buffer has enough remaining bytes
        if (srcRowStart < 0 || srcRowStart + width > yBuf.limit()) return null
        // Position at the row
        yBuf.position(srcRowStart)
        // Bulk get directly into our nv21 byte array
        yBuf.get(nv21, dst, width)
        dst += width
    }

    // --- pack interleaved VU bytes ---
    // compute chroma crop origin
    val uvLeft = left / 2
    val uvTop = top / 2

    // offset (how many bytes into the UV plane we should start reading)
    for (i in 0 until uvHeight) {
        val rowUStart = (uvTop + i) * uvRowStride + uvLeft * uvPixelStride
        val rowVStart = (uvTop + i) * vRowStride + uvLeft * uvPixelStride2
        // for each pixel we must read interleaved but place as V then U
        for (j in 0 until uvWidth) {
            val uPos = rowUStart + j * uvPixelStride
            val vPos = rowVStart + j * uvPixelStride2
            // check bounds of both buffers
            if (uPos < 0 || uPos >= uBuf.limit() || vPos < 0 || vPos >= vBuf.limit()) return null
            // NV21 stores each chroma pair as V first, then U.
            nv21[dst++] = vBuf.get(vPos)
            nv21[dst++] = uBuf.get(uPos)
        }
    }

    val yuvImage = YuvImage(nv21, ImageFormat.NV21, width, height, null)

    val outStream = ByteArrayOutputStream()
    // The NV21 data is already cropped, so the whole output frame is compressed.
    val rect = Rect(0, 0, width, height)
    // JPEG quality is fixed at 90; a failed compression yields null.
    val ok = yuvImage.compressToJpeg(rect, 90, outStream)
    if (!ok) return null
    return outStream.toByteArray()
}

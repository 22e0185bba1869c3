package co.belrabex.hyperkyc

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Encodes a screen recording into an MP4 file with the device's encoders (MediaCodec) and
 * MediaMuxer: the frames handed to [addFrame] (kept as YUV while the recording runs) as AVC
 * video, and the microphone's PCM file ([pcmFile], 16-bit mono at [AudioCapture.SAMPLE_RATE]) as
 * AAC sound. [callback] hears when the input has stopped and when the file is written.
 */
class ScreenEncoder(
    private val outputFile: File,
    private val pcmFile: File,
    private val callback: RecordingCallback
) {
    interface RecordingCallback {
        /** No more frames or sound are taken. */
        fun onStopped()

        fun getContext(): Context

        /** The file is written (null when nothing was recorded). */
        fun onEncodingComplete(outputFile: File?)
    }

    private class Sample(val track: Int, val data: ByteArray, val timeUs: Long, val flags: Int)

    private val framesFile = File(callback.getContext().cacheDir, outputFile.nameWithoutExtension + ".yuv")
    private val frameTimes = ArrayList<Long>()
    private var frames: FileOutputStream? = null
    private var width = 0
    private var height = 0
    private var startUs = -1L
    private var stopped = false

    /** A frame of the recording, taken at [timeUs]; frames after the first take its size. */
    @Synchronized
    fun addFrame(bitmap: Bitmap, timeUs: Long) {
        if (stopped) return
        if (width == 0) {
            width = bitmap.width and 1.inv()
            height = bitmap.height and 1.inv()
            frames = FileOutputStream(framesFile)
        }
        if (startUs < 0) startUs = timeUs
        frames!!.write(toNv12(bitmap))
        frameTimes += timeUs - startUs
    }

    /** Ends the input, then encodes what was recorded (this takes a while: call it off the main thread). */
    fun stop() {
        synchronized(this) {
            stopped = true
            frames?.close()
        }
        callback.onStopped()
        val samples = ArrayList<Sample>()
        val muxer = MediaMuxer(outputFile.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            var tracks = 0
            if (frameTimes.isNotEmpty()) {
                val frameSize = width * height * 3 / 2
                val input = FileInputStream(framesFile)
                val times = frameTimes.iterator()
                val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
                    setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                    setInteger(MediaFormat.KEY_BIT_RATE, width * height * 2)
                    setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
                    setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
                }
                val track = input.use {
                    encode(format, muxer, samples, tracks) { capacity ->
                        check(capacity >= frameSize) { "the video encoder's input buffer ($capacity) holds less than a frame ($frameSize)" }
                        if (times.hasNext()) read(input, frameSize) to times.next() else null
                    }
                }
                if (track) tracks++
            }
            if (pcmFile.length() > 0) {
                val input = FileInputStream(pcmFile)
                var read = 0L
                val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, AudioCapture.SAMPLE_RATE, 1).apply {
                    setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                    setInteger(MediaFormat.KEY_BIT_RATE, 64000)
                }
                val track = input.use {
                    encode(format, muxer, samples, tracks) { capacity ->
                        val chunk = read(input, minOf(capacity, AUDIO_CHUNK))
                        if (chunk.isEmpty()) null
                        else (chunk to read * 1_000_000 / (AudioCapture.SAMPLE_RATE * 2)).also { read += chunk.size }
                    }
                }
                if (track) tracks++
            }
            framesFile.delete()
            pcmFile.delete()
            if (tracks == 0) {
                muxer.release()
                outputFile.delete()
                callback.onEncodingComplete(null)
                return
            }
            muxer.start()
            val info = MediaCodec.BufferInfo()
            // The tracks' samples go in by time, interleaved as a player reads them.
            samples.sortedBy { it.timeUs }.forEach {
                info.set(0, it.data.size, it.timeUs, it.flags)
                muxer.writeSampleData(it.track, java.nio.ByteBuffer.wrap(it.data), info)
            }
            muxer.stop()
            muxer.release()
            callback.onEncodingComplete(outputFile)
        } finally {
            muxer.release()
        }
    }

    /**
     * Runs [format]'s encoder over what [next] gives (data no bigger than the input buffer's
     * capacity, and its time; null at the end), keeping the encoded samples as track [index] of
     * [muxer]. False when the encoder gave nothing.
     */
    private fun encode(
        format: MediaFormat,
        muxer: MediaMuxer,
        samples: MutableList<Sample>,
        index: Int,
        next: (capacity: Int) -> Pair<ByteArray, Long>?
    ): Boolean {
        val codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            val info = MediaCodec.BufferInfo()
            var outputFormat: MediaFormat? = null
            var inputDone = false
            var outputDone = false
            var count = 0
            while (!outputDone) {
                if (!inputDone) {
                    val inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inputIndex >= 0) {
                        val buffer = codec.getInputBuffer(inputIndex)!!
                        buffer.clear()
                        val input = next(buffer.capacity())
                        if (input == null) {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            buffer.put(input.first)
                            codec.queueInputBuffer(inputIndex, 0, input.first.size, input.second, 0)
                        }
                    }
                }
                val outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputFormat = codec.outputFormat
                } else if (outputIndex >= 0) {
                    val buffer = codec.getOutputBuffer(outputIndex)!!
                    if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        val data = ByteArray(info.size)
                        buffer.position(info.offset)
                        buffer.get(data)
                        samples += Sample(index, data, info.presentationTimeUs, info.flags)
                        count++
                    }
                    codec.releaseOutputBuffer(outputIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputDone = true
                }
            }
            val trackFormat = outputFormat ?: codec.outputFormat
            codec.stop()
            if (count == 0) return false
            check(muxer.addTrack(trackFormat) == index)
            return true
        } finally {
            codec.release()
        }
    }

    /** Up to [count] bytes of [input] (fewer only at its end). */
    private fun read(input: FileInputStream, count: Int): ByteArray {
        val data = ByteArray(count)
        var size = 0
        while (size < count) {
            val n = input.read(data, size, count - size)
            if (n < 0) break
            size += n
        }
        return if (size == count) data else data.copyOf(size)
    }

    /** The frame as NV12: its luma, then the chroma of each 2x2 block (U, V). */
    private fun toNv12(bitmap: Bitmap): ByteArray {
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val yuv = ByteArray(width * height * 3 / 2)
        var uv = width * height
        for (y in 0 until height) {
            for (x in 0 until width) {
                val p = pixels[y * width + x]
                val r = (p shr 16) and 0xFF
                val g = (p shr 8) and 0xFF
                val b = p and 0xFF
                yuv[y * width + x] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
                if (y % 2 == 0 && x % 2 == 0) {
                    yuv[uv++] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
                    yuv[uv++] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
                }
            }
        }
        return yuv
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
        const val FRAME_RATE = 5
        const val AUDIO_CHUNK = 4096
    }
}

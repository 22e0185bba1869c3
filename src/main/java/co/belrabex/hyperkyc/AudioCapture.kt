package co.belrabex.hyperkyc

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * A recording's sound: the device's microphone ([recorder]) read on a thread of its own into
 * [file], 16-bit mono PCM at [SAMPLE_RATE] Hz. A part of it can be kept apart as well
 * ([startPartialAudioRecord] to [stopPartialAudioRecord], which writes that part as a WAV file):
 * a video statement keeps each statement's sound so.
 */
class AudioCapture(val file: File) {
    val bufferSize = maxOf(
        AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
        SAMPLE_RATE / 10 * 2
    )
    val recorder = AudioRecord(
        MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize
    )
    val recording = AtomicBoolean(false)

    /** Where the part being kept apart goes, while one is. */
    @Volatile
    var mirrorStream: OutputStream? = null
    private var writer: Thread? = null

    fun start() {
        file.parentFile?.mkdirs()
        recorder.startRecording()
        recording.set(true)
        writer = thread(name = "AudioCapture") { performAudioWriting() }
    }

    fun stop() {
        recording.set(false)
        writer?.join()
        recorder.stop()
        recorder.release()
        mirrorStream?.close()
        mirrorStream = null
    }

    fun formatRead(bytesRead: Int): String? = "performAudioWriting() AudioRecord.read() failed with $bytesRead"

    /** Keeps what the microphone hears from now on in [raw] (PCM) too. */
    fun startPartialAudioRecord(raw: File) {
        mirrorStream?.close()
        mirrorStream = PartStream(raw)
    }

    /** Ends the part kept apart and writes it to [wav] as a WAV file. */
    fun stopPartialAudioRecord(raw: File, wav: File) {
        mirrorStream?.close()
        mirrorStream = null
        writeWav(raw, wav)
    }

    /** A part's file; writes that come after it is closed (the writer thread's last) are dropped. */
    private class PartStream(file: File) : OutputStream() {
        private val out = FileOutputStream(file)
        private var closed = false

        @Synchronized
        override fun write(b: Int) {
            if (!closed) out.write(b)
        }

        @Synchronized
        override fun write(b: ByteArray, off: Int, len: Int) {
            if (!closed) out.write(b, off, len)
        }

        @Synchronized
        override fun close() {
            if (!closed) out.close()
            closed = true
        }
    }

    companion object {
        const val SAMPLE_RATE = 16000

        /** [pcm] (16-bit mono at [SAMPLE_RATE]) with a WAV header, as [wav]. */
        fun writeWav(pcm: File, wav: File) {
            val data = if (pcm.exists()) pcm.readBytes() else ByteArray(0)
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
                .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(data.size)
            FileOutputStream(wav).use {
                it.write(header.array())
                it.write(data)
            }
        }
    }
}

package stubs;

import android.media.MediaFormat;

import org.robolectric.shadows.ShadowMediaCodec;

/**
 * STAND-IN for the device's hardware encoders, which can't be had here: Robolectric's MediaCodec
 * has none of its own (its default codec takes 512-byte buffers, less than a video frame). This
 * registers an AVC video and an AAC audio encoder that hand their input on unchanged, with input
 * buffers big enough for a frame of the screen recorder. So a recording's file (MediaMuxer
 * writes the samples as they come) holds the frames and the microphone's PCM as they were.
 */
public final class StandInCodecs {
    private static final int BUFFER_SIZE = 1 << 20;

    private StandInCodecs() {
    }

    public static void install() {
        ShadowMediaCodec.CodecConfig.Codec passOn = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE, passOn));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE, passOn));
    }
}

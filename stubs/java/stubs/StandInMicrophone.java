package stubs;

import android.media.AudioRecord;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * STAND-IN for the device's microphone, which can't be had here. Robolectric's AudioRecord reads
 * its sound from a source; this one is a person saying a phrase ({@link #say(String)}; system
 * property {@value #SPEECH_PROPERTY}) over and over, in real time (a read of n samples takes as
 * long as n samples last). The phrase is carried plainly in the 16-bit PCM, with no speech in it:
 * every {@value #PERIOD} samples an utterance of four {@code 0x7F00} samples, one {@code 0x4000 | b}
 * sample for each UTF-8 byte b of the phrase, and four {@code 0x7F01} samples; silence between.
 * The stand-in backend's speech to text reads the utterances back (StandInBackend.heard). With no
 * phrase set, there is only silence. {@link #install()} puts it behind every AudioRecord.
 */
public final class StandInMicrophone implements ShadowAudioRecord.AudioRecordSource {
    public static final String SPEECH_PROPERTY = "standin.microphone.speech";
    static final int PERIOD = 1600;
    static final short START = 0x7F00;
    static final short END = 0x7F01;
    static final int BYTE_MARK = 0x4000;

    private final int sampleRate;
    private long sample;

    StandInMicrophone(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** Every AudioRecord from now on hears this microphone. */
    public static void install() {
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new StandInMicrophone(record.getSampleRate()));
    }

    /** What the person in front of the phone says from now on (null: nothing). */
    public static void say(String phrase) {
        if (phrase == null) System.clearProperty(SPEECH_PROPERTY);
        else System.setProperty(SPEECH_PROPERTY, phrase);
    }

    @Override
    public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
        byte[] bytes = new byte[sizeInBytes - sizeInBytes % 2];
        short[] utterance = utterance(System.getProperty(SPEECH_PROPERTY));
        for (int i = 0; i < bytes.length; i += 2, sample++) {
            int at = (int) (sample % PERIOD);
            short value = at < utterance.length ? utterance[at] : 0;
            bytes[i] = (byte) value;
            bytes[i + 1] = (byte) (value >> 8);
        }
        // The bytes go in from the buffer's start, as a device's read leaves the buffer's position.
        for (int i = 0; i < bytes.length; i++) buffer.put(i, bytes[i]);
        try {
            Thread.sleep(bytes.length / 2 * 1000L / sampleRate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return bytes.length;
    }

    private static short[] utterance(String phrase) {
        if (phrase == null) return new short[0];
        byte[] text = phrase.getBytes(StandardCharsets.UTF_8);
        short[] samples = new short[text.length + 8];
        for (int i = 0; i < 4; i++) {
            samples[i] = START;
            samples[samples.length - 1 - i] = END;
        }
        for (int i = 0; i < text.length; i++) samples[4 + i] = (short) (BYTE_MARK | (text[i] & 0xFF));
        return samples;
    }
}

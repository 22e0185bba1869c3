/*
 * Reads metadata samples from its stream, decodes them into MetadataList objects and delivers each
 * one when playback reaches its time. render holds at most one decoded list in pendingMetadata and
 * stops reading while it waits. It then passes the list to the looper's handler, whose
 * handleMessage calls renderMetadata, or calls renderMetadata directly when no looper was given.
 * Times are kept relative to the stream through streamOffsetUs, which onStreamChanged sets.
 */
package app.metadata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import app.decoder.SampleBuffer;
import app.dispatch.IndexedAction;
import app.holder.FormatSlot;
import app.media.MetadataEntry;
import app.media.MetadataList;
import app.media.MetadataSnapshot;
import app.media.MetadataSnapshotBuilder;
import app.media.TrackFormat;
import app.mediautil.BuildInfo;
import app.mediautil.StateChecks;
import app.player.PlayerCore;
import app.player.PlayerListener;
import app.player.RendererBase;
import app.support.EntryDecoder;

/**
 * A renderer for metadata.
 */
public final class MetadataRenderer extends RendererBase implements Handler.Callback {
    public final PlayerListener output;
    public final MetadataDecoderFactory decoderFactory;
    /**
     * Null when the constructor gets no looper; render then delivers on its own thread.
     */
    public final Handler outputHandler;
    public final SampleBuffer buffer;
    public EntryDecoder decoder;
    /**
     * The value -9223372036854775807 means no stream offset is known, and toRendererTime refuses
     * it.
     */
    public long streamOffsetUs;
    public long subsampleOffsetUs;
    public MetadataList pendingMetadata;
    public boolean inputEnded;
    public boolean outputEnded;

    public MetadataRenderer(PlayerListener output, Looper looper) {
        super(5);
        Handler handler;
        this.output = output;
        if (looper == null) {
            handler = null;
        } else {
            handler = new Handler(looper, this);
        }
        this.outputHandler = handler;
        this.decoderFactory = MetadataDecoderFactory.DEFAULT;
        this.buffer = new SampleBuffer(1);
        this.streamOffsetUs = -9223372036854775807L;
    }

    /**
     * Flattens metadata into list. An entry whose wrapped format the factory supports is decoded
     * again from its wrapped bytes, and its result is added recursively. Any other entry is added
     * as is, and a wrapped entry whose decode returns null adds nothing.
     */
    public final void decodeMetadata(MetadataList metadata, ArrayList list) {
        int i = 0;
        while (true) {
            MetadataEntry[] entries = metadata.entries;
            if (i >= entries.length) {
                return;
            }
            TrackFormat format = entries[i].getWrappedFormat();
            if (format == null || !this.decoderFactory.supportsFormat(format)) {
                list.add(entries[i]);
            } else {
                EntryDecoder entryDecoder = this.decoderFactory.createDecoder(format);
                byte[] bytes = entries[i].getWrappedBytes();
                bytes.getClass();
                SampleBuffer sampleBuffer = this.buffer;
                sampleBuffer.clear();
                sampleBuffer.ensureCapacity(bytes.length);
                sampleBuffer.data.put(bytes);
                sampleBuffer.flip();
                MetadataList decoded = entryDecoder.decode(sampleBuffer);
                if (decoded != null) {
                    decodeMetadata(decoded, list);
                }
            }
            i++;
        }
    }

    public final long toRendererTime(long positionUs) {
        // Both the position and the stream offset must be set; for example, position 5,000,000
        // with offset 1,000,000 gives 4,000,000.
        StateChecks.checkState(positionUs != -9223372036854775807L);
        StateChecks.checkState(this.streamOffsetUs != -9223372036854775807L);
        return positionUs - this.streamOffsetUs;
    }

    public final void renderMetadata(MetadataList metadata) {
        final PlayerListener listener = this.output;
        PlayerCore player = listener.player;
        MetadataSnapshotBuilder builder = player.staticMetadata.buildUpon();
        int i = 0;
        while (true) {
            MetadataEntry[] entries = metadata.entries;
            if (i >= entries.length) {
                break;
            }
            entries[i].populate(builder);
            i++;
        }
        // Entries are merged on top of the existing static metadata before the combined metadata
        // is rebuilt. Event 14 is queued only when the result differs from what the player had,
        // while event 28 with the raw list is queued every time before flushing.
        player.staticMetadata = new MetadataSnapshot(builder);
        MetadataSnapshot current = player.buildMetadata();
        if (!current.equals(player.currentMetadata)) {
            player.currentMetadata = current;
            player.listeners.queueEvent(14, new IndexedAction(12, listener));
        }
        player.listeners.queueEvent(28, new IndexedAction(13, metadata));
        player.listeners.flushEvents();
    }

    @Override
    public final int supportsFormat(TrackFormat format) {
        if (this.decoderFactory.supportsFormat(format)) {
            // A supported format gets capability 4 when its cryptoType is 0 and 2 otherwise; an
            // unsupported one gets 0.
            return RendererBase.capabilities(format.cryptoType == 0 ? 4 : 2, 0, 0, 0);
        }
        return RendererBase.capabilities(0, 0, 0, 0);
    }

    @Override
    public final String getName() {
        return "MetadataRenderer";
    }

    @Override
    public final boolean isEnded() {
        return this.outputEnded;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void onDisabled() {
        // Drops the pending list, the decoder and the offset, so the renderer needs
        // onStreamChanged again before it can decode.
        this.pendingMetadata = null;
        this.decoder = null;
        this.streamOffsetUs = -9223372036854775807L;
    }

    @Override
    public final void onPositionReset(long positionUs, boolean joining) {
        // A reset discards the pending list and clears both end flags so reading resumes; the
        // offset is kept.
        this.pendingMetadata = null;
        this.inputEnded = false;
        this.outputEnded = false;
    }

    @Override
    public final void onStreamChanged(TrackFormat[] formats, long startPositionUs, long offsetUs) {
        this.decoder = this.decoderFactory.createDecoder(formats[0]);
        MetadataList metadata = this.pendingMetadata;
        if (metadata != null) {
            long currentOffsetUs = this.streamOffsetUs;
            long timeUs = metadata.timeUs;
            // A pending time is rebased from the old offset to the new one; for example, 2,000,000
            // under offset 1,000,000 is 3,000,000 in stream terms, which becomes 0 under a new
            // offset of 3,000,000.
            long adjustedTimeUs = (currentOffsetUs + timeUs) - offsetUs;
            if (timeUs != adjustedTimeUs) {
                metadata = new MetadataList(adjustedTimeUs, metadata.entries);
            }
            this.pendingMetadata = metadata;
        }
        this.streamOffsetUs = offsetUs;
    }

    @Override
    public final void render(long positionUs, long elapsedRealtimeUs) {
        boolean keepRendering;
        FormatSlot formatSlot;
        SampleBuffer sampleBuffer;
        do {
            // At most one sample is read per pass, and only while nothing is pending and input has
            // not ended.
            if (!this.inputEnded && this.pendingMetadata == null) {
                sampleBuffer = this.buffer;
                sampleBuffer.clear();
                formatSlot = this.formatHolder;
                formatSlot.clear();
                int result = readSource(formatSlot, sampleBuffer, 0);
                // The -4 result fills the sample buffer and the -5 result supplies a format; any
                // other result reads nothing.
                if (result == -4) {
                    if (sampleBuffer.hasFlag(4)) {
                        this.inputEnded = true;
                    } else if (sampleBuffer.timeUs >= this.lastResetPositionUs) {
                        sampleBuffer.subsampleOffsetUs = this.subsampleOffsetUs;
                        sampleBuffer.flip();
                        int sdkInt = BuildInfo.sdkInt;
                        MetadataList metadata = this.decoder.decode(sampleBuffer);
                        if (metadata != null) {
                            ArrayList list = new ArrayList(metadata.entries.length);
                            decodeMetadata(metadata, list);
                            if (!list.isEmpty()) {
                                this.pendingMetadata = new MetadataList(toRendererTime(sampleBuffer.timeUs), (MetadataEntry[]) list.toArray(new MetadataEntry[0]));
                            }
                        }
                    }
                } else if (result == -5) {
                    TrackFormat format = (TrackFormat) formatSlot.format;
                    format.getClass();
                    this.subsampleOffsetUs = format.subsampleOffsetUs;
                }
            }
            MetadataList pending = this.pendingMetadata;
            // A pending list is delivered once its time is at or before the current position.
            // After a delivery the loop runs again to read and perhaps deliver the next sample,
            // and it stops at the first pass that delivers nothing.
            if (pending != null && pending.timeUs <= toRendererTime(positionUs)) {
                MetadataList toRender = this.pendingMetadata;
                if (this.outputHandler != null) {
                    this.outputHandler.obtainMessage(1, toRender).sendToTarget();
                } else {
                    renderMetadata(toRender);
                }
                this.pendingMetadata = null;
                keepRendering = true;
            } else {
                keepRendering = false;
            }
            if (this.inputEnded && this.pendingMetadata == null) {
                this.outputEnded = true;
            }
        } while (keepRendering);
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Only message 1, which render sends, is expected; any other what throws.
        if (message.what == 1) {
            renderMetadata((MetadataList) message.obj);
            return true;
        }
        throw new IllegalStateException();
    }
}

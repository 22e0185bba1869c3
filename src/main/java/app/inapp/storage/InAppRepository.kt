/*
 * Combines several unrelated jobs over four untyped slots: reading and writing in-app campaign
 * rows, fetching and selecting campaigns, throttled weighted picking, decoding bitmap subtitle
 * sections, forwarding media load events from a child source, and handling audio encoder
 * callbacks. Each method casts the slots to the types it needs, so the constructor or field
 * assignments an instance got decide which methods can run on it. Storage methods read a
 * LocalRepository, SdkInstance and CampaignMarshaller; fetch and selection methods read an
 * SdkInstance, RemoteRepository and Context. Media event callbacks first remap window and period
 * through updateEventDispatcher, then rewrite media times through updateMediaLoadData.
 */
@file:Suppress("UNCHECKED_CAST")

package app.inapp.storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Pair
import app.campaign.CampaignDetailsRequest
import app.campaign.CampaignError
import app.campaign.CampaignEventsRequest
import app.inapp.TestInAppEventEntity
import callback.EventConsumer
import camera.CameraLog
import campaign.CampaignPayloadHolder
import concurrent.Completer
import contract.Projections
import core.CampaignData
import cue.SubtitleCue
import diagnostics.Logger2Base
import drm.DrmEventListener
import encoder.CopiedEncodedData
import encoder.EncodeException
import encoder.EncodedData
import encoder.EncoderCallback
import evaluation.EvaluationResult
import evaluator.DataAccessor
import exceptions.RequestException
import helpers.DelayHandler
import inapp.AppStateHelper
import inapp.CampaignStatsHelper
import inapp.InAppInitialiser
import inapp.InAppScreenState
import inapp.cache.InAppGlobalCache
import inapp.cache.RemoteRepository
import loading.LoadData
import marshal.CampaignMarshaller
import model.Campaign
import model.CampaignEntity
import model.CampaignRequestData
import model.CampaignResult
import model.GlobalState
import output.OutputConfig
import pgs.CueBuilder
import query.QueryParams
import repository.LocalRepository
import request.BaseRequest
import sdk.ErrorResult
import sdk.SdkInstance
import sdk.SuccessResult
import selection.CampaignMeta
import source.CompositeSource
import source.LoadInfo
import source.PeriodId
import source.SourceEventDispatcher
import source.SourceEventListener
import subtitle.CueParser
import subtitle.OutputOptions
import subtitle.TimedCues
import util.ByteReader
import util.MediaUtil
import util.OutputConsumer
import video.AudioState
import video.RecordingRecord
import video.VideoRecorder
import java.io.IOException
import java.util.Arrays
import java.util.Collections
import java.util.Random
import java.util.zip.Inflater
import org.json.JSONException

/**
 * Implements four callback interfaces at once, but only the slots filled for a given role make the
 * matching callbacks work; calling a method whose slots hold another role's objects fails at its
 * cast.
 */
class InAppRepository : SourceEventListener, DrmEventListener, EncoderCallback, CueParser {
    /**
     * Read as a LocalRepository by the storage methods, as an SdkInstance by selection and fetch,
     * as the service-location throttle map by filterThrottled, as the input ByteReader by parse,
     * as the child id by the media event methods and as a Completer by onEncodeStop.
     */
    @JvmField
    var first: Any? = null

    /**
     * Read as an SdkInstance for logging in the storage methods, as the priority throttle map, as
     * the inflation target ByteReader, as the main SourceEventDispatcher (replaced by
     * updateEventDispatcher) and as the EventConsumer for encoder errors.
     */
    @JvmField
    var second: Any? = null

    /**
     * Read as a CampaignMarshaller, a RemoteRepository, the cache of weighted picks, the
     * CueBuilder holding partial subtitle state, the DRM SourceEventDispatcher or the
     * RecordingRecord passed to the recorder.
     */
    @JvmField
    var third: Any? = null

    /**
     * Read as a Context, the Random used for weighted picks, the Inflater that parse creates on
     * first use, the CompositeSource used to remap child events, or the VideoRecorder.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * Stores the four objects exactly as given, so the caller chooses which role the instance
     * plays by what it passes in each position.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Fills the slots that fetchCampaignPayload, fetchCampaigns, selectBestCampaign and
     * selectCampaigns read: the Context for device type, app state and lock state, the SdkInstance
     * for logging and caches, and the RemoteRepository for network calls and global state.
     */
    constructor(context: Context, sdkInstance: SdkInstance) {
        fourth = context
        first = sdkInstance
        second = InAppInitialiser.getControllerForInstance(sdkInstance)
        third = InAppInitialiser.getRemoteRepositoryForInstance(context, sdkInstance)
    }

    /**
     * Only the value 9 sets up the picking role; every other value sets up the subtitle parsing
     * role, so an unexpected type silently yields a parser.
     */
    constructor(type: Int) {
        when (type) {
            9 -> {
                val random = Random()
                // The third map caches picks by tier; the first and second maps hold expiry times
                // read by filterThrottled, keyed by service location and by priority respectively.
                third = HashMap<Any?, Any?>()
                fourth = random
                first = HashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
            }
            else -> {
                // Input reader, inflation target and cue state; fourth stays null until parse
                // meets its first compressed payload.
                first = ByteReader()
                second = ByteReader()
                third = CueBuilder()
            }
        }
    }

    /**
     * Only the first slot is set here; the other three are left null, so no method that casts them
     * can run on such an instance.
     */
    constructor(options: io.sentry.android.core.y_2) {
        first = options
        second = null
        third = null
        fourth = null
    }

    /**
     * Leaves every slot null; the public fields must be assigned before any method that casts them
     * is called.
     */
    constructor()

    // Maps the child's media times onto the composite source's timeline.
    fun updateMediaLoadData(loadData: LoadData, periodId: PeriodId?): LoadData {
        val compositeSource = fourth as CompositeSource
        val childId = first
        val startTimeMs = loadData.startTimeMs
        // Both ends of the range pass through the same child id, so a shift the composite source
        // applies to this child moves start and end consistently.
        val adjustedStartTimeMs = compositeSource.adjustMediaTime(startTimeMs, childId)
        val endTimeMs = loadData.endTimeMs
        val adjustedEndTimeMs = compositeSource.adjustMediaTime(endTimeMs, childId)
        // Returning the same object when nothing moved avoids an allocation per event; for
        // example, an adjustment of zero on both times hands back loadData itself.
        if (adjustedStartTimeMs == startTimeMs && adjustedEndTimeMs == endTimeMs) {
            return loadData
        }
        return LoadData(
            loadData.dataType,
            loadData.trackType,
            loadData.trackFormat,
            loadData.selectionReason,
            loadData.selectionData,
            adjustedStartTimeMs,
            adjustedEndTimeMs
        )
    }

    /**
     * Hands the audio encoder's output configuration to the recorder held in the fourth slot.
     */
    override fun onOutputConfigUpdate(outputConfig: OutputConfig) {
        (fourth as VideoRecorder).audioOutputConfig = outputConfig
    }

    // Picks a weighted random entry among those sharing the best priority; the choice is remembered per group.
    fun pickWeightedCampaign(
        precedencePair: List<CampaignMeta>
    ): CampaignMeta? {
        // Throttled entries are removed first, so a throttled campaign can never be picked or
        // enter the cache key; with zero or one survivor the list goes to
        // DelayHandler.firstOrDefault with null as the default.
        val filteredCampaigns = filterThrottled(precedencePair)
        if (filteredCampaigns.size < 2) {
            return DelayHandler.firstOrDefault(null, filteredCampaigns) as CampaignMeta?
        }
        // The list sorted here is the fresh copy made by filterThrottled, so the caller's list
        // keeps its order; ascending order puts the smallest priority value at index 0 as the best
        // tier.
        Collections.sort(filteredCampaigns) { left, right -> compareValues(left.priority, right.priority) }
        // Holds one (serviceLocation, weight) pair per entry of the best tier; android.util.Pair
        // and ArrayList compare by content, so the same tier makeup builds an equal key on later
        // calls.
        val campaigns = ArrayList<Pair<String, Int>>()
        val bestPriority: Int = filteredCampaigns[0].priority
        for (i in filteredCampaigns.indices) {
            val entry = filteredCampaigns[i]
            // Because the list is sorted, all ties with the best priority sit at the front; for
            // priorities [1, 1, 2] the first two become pairs and the loop breaks at the third.
            if (bestPriority == entry.priority) {
                campaigns.add(
                    Pair(
                        entry.serviceLocation,
                        entry.weight
                    )
                )
            } else {
                // A best tier of one entry is returned directly, with no random draw and no cache
                // write.
                if (campaigns.size == 1) {
                    return filteredCampaigns[0]
                }
                break
            }
        }
        val lruCache = third as HashMap<Any?, Any?>
        // A tier seen before gets the same campaign again, so repeated calls with the same
        // competitors give a stable choice; nothing in this class removes entries from this cache.
        val cachedMeta = lruCache[campaigns] as CampaignMeta?
        if (cachedMeta != null) {
            return cachedMeta
        }
        // The first campaigns.size entries of the sorted list are exactly the tied best tier, in
        // the same order as the pairs in the key.
        val meta = filteredCampaigns.subList(0, campaigns.size)
        var totalWeight = 0
        for (i in meta.indices) {
            val campaignMeta = meta[i]
            totalWeight += campaignMeta.weight
        }

        // The tier's weights must sum to a positive number, because Random.nextInt throws for a
        // bound of zero or below.
        val randomValue = (fourth as Random).nextInt(totalWeight)
        var bestMeta: CampaignMeta? = null
        var currentWeight = 0
        // Walks running weight sums until one exceeds the draw; with weights [3, 1] the total is
        // 4, draws 0 to 2 pick the first entry and draw 3 picks the second, giving odds of 3 to 1.
        for (i2 in meta.indices) {
            val meta2 = meta[i2]
            currentWeight += meta2.weight
            if (randomValue < currentWeight) {
                bestMeta = meta2
                break
            }
        }

        // Reached only when no running sum exceeded the draw, which needs some non-positive
        // weights; the tier's last entry is then taken through DelayHandler.last.
        if (bestMeta == null) {
            bestMeta = DelayHandler.last(meta)
        }

        // Remembering the pick under the tier key makes the choice sticky for that exact group of
        // campaigns.
        lruCache[campaigns] = bestMeta
        return bestMeta
    }

    @Throws(JSONException::class)
    fun updateCampaign(campaign: CampaignEntity) {
        // Row matched by its database _id, not by campaign id; toContentValues runs outside the
        // try, so a JSONException from serialising escapes to the caller, while failures of the
        // update itself are only logged.
        val storage = (first as LocalRepository).storage
        val values = (third as CampaignMarshaller).toContentValues(campaign)
        val selectionArgs = arrayOf(campaign.id.toString())
        val dao = storage.dao
        try {
            dao.databaseHelper.writableDatabase.update("INAPP_V3", values, "_id = ?", selectionArgs)
        } catch (e: Throwable) {
            Logger2Base.print(1, e) { "update() : " }
        }
    }

    /**
     * Rows are matched by the campaign_id column and only the status column changes; the inner
     * catch covers the update, the outer one any failure reaching storage, and neither rethrows,
     * so callers cannot tell whether a row changed.
     */
    fun markInactive(campaignId: String) {
        try {
            val storage = (first as LocalRepository).storage
            val values = ContentValues()
            values.put("status", "IN_ACTIVE")
            val selectionArgs = arrayOf(campaignId)
            val dao = storage.dao
            try {
                dao.databaseHelper.writableDatabase.update("INAPP_V3", values, "campaign_id = ? ", selectionArgs)
            } catch (e: Throwable) {
                Logger2Base.print(1, e) { "update() : " }
            }
        } catch (e: Throwable) {
            (second as SdkInstance).logger.log(1, e) {
                "markCampaignInactive() : "
            }
        }
    }

    /**
     * Completing with null signals whoever waits on the Completer that encoding has stopped.
     */
    override fun onEncodeStop() {
        (first as Completer).complete(null)
    }

    /**
     * Encoder errors are forwarded only while the recorder has no audioErrorCause recorded; once
     * one is set, later errors are dropped here.
     */
    override fun dispatchEvent(exception: EncodeException) {
        if ((fourth as VideoRecorder).audioErrorCause == null) {
            (second as EventConsumer).accept(exception)
        }
    }

    fun filterThrottled(campaignMetaList: List<CampaignMeta>): ArrayList<CampaignMeta> {
        // elapsedRealtime is monotonic, so stored expiry times stay valid even if the wall clock
        // changes.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val throttledCampaigns = first as HashMap<Any?, Any?>
        // Purging before the lookups means an expired throttle no longer blocks; an entry expiring
        // at 5000 is removed when the clock reads 6000, and its campaign passes.
        removeExpiredEntries(elapsedRealtime, throttledCampaigns)
        val throttledPrioritizedNotInAppCamps = second as HashMap<Any?, Any?>
        removeExpiredEntries(elapsedRealtime, throttledPrioritizedNotInAppCamps)
        val arrayList = ArrayList<CampaignMeta>()
        for (i in campaignMetaList.indices) {
            val campaignMeta = campaignMetaList[i]
            // A campaign is dropped if its service location is throttled or if any campaign with
            // its priority value is throttled; survivors keep the input order in a new list.
            if (!throttledCampaigns.containsKey(campaignMeta.serviceLocation) && !throttledPrioritizedNotInAppCamps.containsKey(
                    campaignMeta.priority
                )
            ) {
                arrayList.add(campaignMeta)
            }
        }
        return arrayList
    }

    @Throws(RequestException::class, JSONException::class)
    fun getBaseRequest(): BaseRequest = CampaignData.getBaseRequest(fourth as Context, second as SdkInstance)

    override fun onLoadCompleted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
        // Events for periods that updateEventDispatcher cannot map are dropped; the others go to
        // the rebuilt dispatcher with media times remapped.
        if (updateEventDispatcher(windowIndex, periodId)) {
            (second as SourceEventDispatcher).loadCompleted(loadInfo, updateMediaLoadData(loadData, periodId))
        }
    }

    override fun onLoadCanceled(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
        if (updateEventDispatcher(windowIndex, periodId)) {
            (second as SourceEventDispatcher).loadCanceled(loadInfo, updateMediaLoadData(loadData, periodId))
        }
    }

    override fun onUpstreamDiscarded(windowIndex: Int, periodId: PeriodId?, loadData: LoadData) {
        if (updateEventDispatcher(windowIndex, periodId)) {
            (second as SourceEventDispatcher).upstreamDiscarded(updateMediaLoadData(loadData, periodId))
        }
    }

    override fun parse(data: ByteArray, offset: Int, length: Int, options: OutputOptions, output: OutputConsumer) {
        val buffer = first as ByteReader
        // Limiting the reader to offset plus length keeps bytes after this slice of the array from
        // being read as sections.
        buffer.reset(data, offset + length)
        buffer.setPosition(offset)
        // A leading 0x78 byte marks zlib-compressed data.
        if (buffer.bytesLeft() > 0 && buffer.peekUnsignedByte() == 120) {
            // The Inflater is created once and reused on every later compressed payload.
            if (fourth == null) {
                fourth = Inflater()
            }
            val inflater = fourth as Inflater
            val inflatedBuffer = second as ByteReader
            // When inflation fails the reader keeps the original bytes and parses them as they
            // are.
            if (MediaUtil.inflate(buffer, inflatedBuffer, inflater)) {
                buffer.reset(inflatedBuffer.data, inflatedBuffer.limit)
            }
        }
        // The cue state is cleared at the start of every call, so a picture left incomplete by a
        // previous call never mixes with this one.
        val builder = third as CueBuilder
        builder.planeWidth = 0
        builder.planeHeight = 0
        builder.bitmapX = 0
        builder.bitmapY = 0
        builder.bitmapWidth = 0
        builder.bitmapHeight = 0
        val bitmapData = builder.bitmapData
        bitmapData.resetLimit(0)
        builder.colorsSet = false
        val cues = ArrayList<SubtitleCue>()
        // Each section starts with a one-byte type and a two-byte length, so fewer than three
        // bytes left cannot hold another header.
        while (buffer.bytesLeft() >= 3) {
            val limit = buffer.limit
            val sectionType = buffer.readUnsignedByte()
            val sectionLength = buffer.readUnsignedShort()
            val nextSectionPosition = buffer.position + sectionLength
            val cue: SubtitleCue?
            if (nextSectionPosition > limit) {
                buffer.setPosition(limit)
                cue = null
            } else {
                val colors = builder.colors
                if (sectionType != 128) {
                    when (sectionType) {
                        // A palette section must be two header bytes plus five bytes per entry;
                        // for a length of 12, two bytes are skipped and 12 / 5 = 2 entries are
                        // read. Clearing the palette first leaves every unlisted index as fully
                        // transparent 0.
                        20 -> if (sectionLength % 5 == 2) {
                            buffer.skipBytes(2)
                            Arrays.fill(colors, 0)
                            val entryCount = sectionLength / 5
                            for (i in 0 until entryCount) {
                                // Each palette entry is index, Y, Cr, Cb and alpha; converted to ARGB.
                                val index = buffer.readUnsignedByte()
                                val luma = buffer.readUnsignedByte()
                                val chromaRed = buffer.readUnsignedByte()
                                val chromaBlue = buffer.readUnsignedByte()
                                val alpha = buffer.readUnsignedByte()
                                val y = luma.toDouble()
                                val cr = (chromaRed - 128).toDouble()
                                val cb = (chromaBlue - 128).toDouble()
                                // R = Y + 1.402 Cr, G = Y − 0.34414 Cb − 0.71414 Cr and B = Y +
                                // 1.772 Cb, each clamped to 0–255, with alpha in the top byte; Y
                                // 128, Cr 128, Cb 128 and alpha 255 give opaque grey 0xFF808080.
                                colors[index] = (MediaUtil.constrainValue((1.402 * cr + y).toInt(), 0, 255) shl 16) or (alpha shl 24) or
                                    (MediaUtil.constrainValue((y - 0.34414 * cb - cr * 0.71414).toInt(), 0, 255) shl 8) or
                                    MediaUtil.constrainValue((cb * 1.772 + y).toInt(), 0, 255)
                            }
                            builder.colorsSet = true
                        }
                        // Picture data may span several sections; the high bit of the byte after
                        // the three skipped bytes marks the first fragment, which carries the size
                        // header.
                        21 -> run {
                            if (sectionLength < 4) {
                                return@run
                            }
                            buffer.skipBytes(3)
                            val isFirstFragment = (0x80 and buffer.readUnsignedByte()) != 0
                            var remaining = sectionLength - 4
                            if (isFirstFragment) {
                                if (remaining < 7) {
                                    return@run
                                }
                                // The 24-bit length counts the four bytes of width and height, so
                                // the bitmap buffer is sized to it minus 4; header bytes are 3
                                // skipped, 1 flag, 3 length and 4 size, leaving sectionLength − 11
                                // for data. A length of 1004 expects 1000 data bytes.
                                var totalLength = buffer.readUnsignedInt24()
                                if (totalLength < 4) {
                                    return@run
                                }
                                builder.bitmapWidth = buffer.readUnsignedShort()
                                builder.bitmapHeight = buffer.readUnsignedShort()
                                totalLength -= 4
                                bitmapData.resetLimit(totalLength)
                                remaining = sectionLength - 11
                            }
                            val bitmapPosition = bitmapData.position
                            val bitmapLimit = bitmapData.limit
                            // Copies only what fits in the space left, appending after earlier
                            // fragments; bytes beyond the expected size are skipped when the
                            // reader jumps to the next section.
                            if (bitmapPosition < bitmapLimit && remaining > 0) {
                                val bytesToRead = Math.min(remaining, bitmapLimit - bitmapPosition)
                                buffer.readBytes(bitmapData.data, bitmapPosition, bytesToRead)
                                bitmapData.setPosition(bitmapPosition + bytesToRead)
                            }
                        }
                        // A section shorter than 19 bytes leaves plane size and bitmap position at
                        // zero, which later blocks the cue.
                        22 -> if (sectionLength >= 19) {
                            builder.planeWidth = buffer.readUnsignedShort()
                            builder.planeHeight = buffer.readUnsignedShort()
                            buffer.skipBytes(11)
                            builder.bitmapX = buffer.readUnsignedShort()
                            builder.bitmapY = buffer.readUnsignedShort()
                        }
                        else -> {}
                    }
                    // Only the end section (type 128) can produce a cue; all others only update
                    // the shared state.
                    cue = null
                } else {
                    // Builds the cue once all parts of the picture and the palette are present.
                    if (builder.planeWidth != 0 && builder.planeHeight != 0 && builder.bitmapWidth != 0 &&
                        builder.bitmapHeight != 0 && bitmapData.limit != 0 && bitmapData.position == bitmapData.limit &&
                        builder.colorsSet
                    ) {
                        bitmapData.setPosition(0)
                        val pixelCount = builder.bitmapWidth * builder.bitmapHeight
                        val argbBitmapData = IntArray(pixelCount)
                        var pixelIndex = 0
                        // A nonzero byte is one pixel of that palette color. A zero byte is
                        // followed by a switch byte: 0 emits nothing and reads on; bit 0x40 makes
                        // a 14-bit length using the next byte; bit 0x80 takes the color from a
                        // further byte, otherwise colors[0]. So 00 45 10 is a run of (5 shl 8) or
                        // 0x10 = 1296 pixels of colors[0].
                        while (pixelIndex < pixelCount) {
                            val colorIndex = bitmapData.readUnsignedByte()
                            val nextPixelIndex: Int
                            if (colorIndex != 0) {
                                nextPixelIndex = pixelIndex + 1
                                argbBitmapData[pixelIndex] = colors[colorIndex]
                            } else {
                                val switchBits = bitmapData.readUnsignedByte()
                                if (switchBits == 0) {
                                    continue
                                }
                                val runLength = if ((switchBits and 0x40) == 0) {
                                    switchBits and 0x3f
                                } else {
                                    ((switchBits and 0x3f) shl 8) or bitmapData.readUnsignedByte()
                                }
                                val runColor = if ((switchBits and 0x80) == 0) colors[0] else colors[bitmapData.readUnsignedByte()]
                                // Runs are clamped at the pixel count so an overlong run cannot
                                // write past the bitmap.
                                nextPixelIndex = Math.min(runLength + pixelIndex, pixelCount)
                                Arrays.fill(argbBitmapData, pixelIndex, nextPixelIndex, runColor)
                            }
                            pixelIndex = nextPixelIndex
                        }
                        // Position and size are fractions of the plane; on a 1920-wide plane a
                        // bitmap at x 480 and 960 wide gets a horizontal position of 0.25 and a
                        // width of 0.5.
                        val bitmap = Bitmap.createBitmap(argbBitmapData, builder.bitmapWidth, builder.bitmapHeight, Bitmap.Config.ARGB_8888)
                        val bitmapX = builder.bitmapX.toFloat()
                        val planeWidth = builder.planeWidth.toFloat()
                        val bitmapY = builder.bitmapY.toFloat()
                        val planeHeight = builder.planeHeight.toFloat()
                        val widthFraction = builder.bitmapWidth / planeWidth
                        val heightFraction = builder.bitmapHeight / planeHeight
                        cue = SubtitleCue(
                            null, null, null, bitmap, bitmapY / planeHeight, 0, 0, bitmapX / planeWidth, 0, Int.MIN_VALUE,
                            -3.4028235E38f, widthFraction, heightFraction, false, -16777216, Int.MIN_VALUE, 0.0f
                        )
                    } else {
                        cue = null
                    }
                    // State is cleared after every end section, whether or not a cue was built, so
                    // the next picture starts from nothing.
                    builder.planeWidth = 0
                    builder.planeHeight = 0
                    builder.bitmapX = 0
                    builder.bitmapY = 0
                    builder.bitmapWidth = 0
                    builder.bitmapHeight = 0
                    bitmapData.resetLimit(0)
                    builder.colorsSet = false
                }
                // Jumping to the section end, whatever the handler read, keeps the reader aligned
                // on the next header even when a section was skipped or only partly read.
                buffer.setPosition(nextSectionPosition)
            }
            if (cue != null) {
                cues.add(cue)
            }
        }
        // The output receives a result on every call, including an empty cue list when no end
        // section completed a picture.
        output.accept(TimedCues(cues, -9223372036854775807L, -9223372036854775807L))
    }

    override fun onDownstreamFormatChanged(windowIndex: Int, periodId: PeriodId?, loadData: LoadData) {
        if (updateEventDispatcher(windowIndex, periodId)) {
            (second as SourceEventDispatcher).downstreamFormatChanged(updateMediaLoadData(loadData, periodId))
        }
    }

    override fun replacementBehavior(): Int = 2

    /**
     * Empties both test tables; any failure is logged with the SdkInstance from the second slot
     * and not rethrown.
     */
    fun clearTestTables() {
        val localRepository = first as LocalRepository
        val sdkInstance = second as SdkInstance
        try {
            sdkInstance.logger.log {
                "clearTestTables() : "
            }
            val storage = localRepository.storage
            storage.clearTable("TEST_INAPP_DATAPOINTS")
            storage.clearTable("TEST_INAPP_BATCH_DATA")
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) {
                "clearTestTables() : "
            }
        }
    }

    /**
     * Returns the number of deleted rows matched by _id, or -1 when the delete threw, which keeps
     * a failure apart from 0 meaning no matching row.
     */
    fun deleteTestDatapoint(datapoint: TestInAppEventEntity): Int {
        (second as SdkInstance).logger.log {
            "deleteTestDatapoint(): Deleting datapoint: $datapoint"
        }
        val storage = (first as LocalRepository).storage
        val selectionArgs = arrayOf(datapoint.id.toString())
        val dao = storage.dao
        val deleted: Int = try {
            dao.databaseHelper.writableDatabase.delete("TEST_INAPP_DATAPOINTS", "_id = ?", selectionArgs)
        } catch (e: Throwable) {
            Logger2Base.print(1, e) { "delete() : " }
            -1
        }
        return deleted
    }

    /**
     * Shows a campaign only when its position is not blocked on this activity, that position was
     * not yet served on it, and the campaign itself was not served on it; a campaign without a
     * position is rejected first.
     */
    fun shouldShowInApp(
        campaignHolder: CampaignPayloadHolder,
        globalState: InAppGlobalCache,
        activityName: String
    ): Boolean {
        val sdkInstance = first as SdkInstance
        sdkInstance.logger.log {
            "shouldShowInApp() : Verifying if campaign ${campaignHolder.meta.campaignId} can be shown."
        }
        val position = campaignHolder.meta.position
        if (position == null) {
            sdkInstance.logger.log {
                "shouldShowInApp() : Campaign ${campaignHolder.meta.campaignId} has no position."
            }
            return false
        }

        val delay = InAppScreenState.isCampaignPositionBlocked(position, activityName)
        val meta = campaignHolder.meta
        val currentPosition = meta.position

        // An activity with no entry in the served-positions map counts as not served.
        val purposeServed = (InAppScreenState.shownPositions[activityName] as Set<Any?>?)?.contains(currentPosition) ?: false
        Logger2Base.print {
            "shouldShowInApp() : Has position $currentPosition been served ?: $purposeServed"
        }

        val campaignId = meta.campaignId
        val trackedPurpose = (globalState.activityCampaigns[activityName] as Set<Any?>?)?.contains(campaignId) ?: false
        // The pending flag is computed only for the log message and does not change the result.
        val pendingCampaign = globalState.pendingCampaigns.contains(campaignId)

        // For example, no delay and position not served but campaign already served on this
        // activity gives false.
        val canShow = !delay && !purposeServed && !trackedPurpose

        sdkInstance.logger.log {
            """
                shouldShowInApp() : Campaign will be shown for activity : $activityName campaign
                id:$campaignId ?: $canShow ( position delay in progress = $delay,
                position served = $purposeServed, served on activity = $trackedPurpose,
                pending = $pendingCampaign )
            """.trimIndent()
        }

        return canShow
    }

    fun getTestBatchData(): List<Any> {
        val sdkInstance = second as SdkInstance
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log {
                "getTestBatchData(): Will try to fetch test batch data"
            }
            // Rows that fail to deserialize are skipped one by one; any other failure yields an
            // empty list, and the finally block closes the cursor on every return path, including
            // the early empty one.
            cursor = (first as LocalRepository).storage.query(
                "TEST_INAPP_BATCH_DATA",
                QueryParams(Projections.testBatchColumns, null, null, 100, 28)
            )
            if (cursor == null || cursor.count == 0) {
                return emptyList()
            }
            val testBatchData = ArrayList<Any>(cursor.count)
            if (cursor.moveToFirst()) {
                do {
                    try {
                        testBatchData.add((third as CampaignMarshaller).testBatchFromCursor(cursor))
                    } catch (t: Throwable) {
                        sdkInstance.logger.log(1, t) {
                            "getTestBatchData() : Could not deserialize test batch data"
                        }
                    }
                } while (cursor.moveToNext())
            }
            return testBatchData
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) {
                "getTestBatchData(): Exception while reading batch data"
            }
            return emptyList()
        } finally {
            cursor?.close()
        }
    }

    override fun onLoadError(
        windowIndex: Int,
        periodId: PeriodId?,
        loadInfo: LoadInfo,
        loadData: LoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        if (updateEventDispatcher(windowIndex, periodId)) {
            (second as SourceEventDispatcher).loadError(loadInfo, updateMediaLoadData(loadData, periodId), error, wasCanceled)
        }
    }

    fun getGlobalState(): GlobalState {
        // An unset global delay reads as 900 and an unset last-shown time as 0, so a fresh install
        // sees a last display at time zero.
        val preferences = (first as LocalRepository).preferences
        val lastShownTime = preferences.getLong("MOE_LAST_IN_APP_SHOWN_TIME", 0L)
        return GlobalState(
            preferences.getLong("in_app_global_delay", 900L),
            lastShownTime,
            CampaignData.currentSeconds()
        )
    }

    fun fetchCampaignPayload(
        campaignToFetch: CampaignPayloadHolder, requestData: CampaignRequestData
    ): Campaign? {
        // Without a current activity the request carries an empty screen name instead of failing.
        val activityName = InAppScreenState.getCurrentActivityName()
        val screenName = activityName ?: ""
        val sdkInstance = first as SdkInstance
        val appContext = InAppInitialiser.getCacheForInstance(sdkInstance).appContexts
        val deviceType = CampaignData.getDeviceType(fourth as Context)
        val remoteRepository = third as RemoteRepository
        val remoteSdkInstance = remoteRepository.sdkInstance
        remoteSdkInstance.logger.log {
            "fetchCampaignPayload() : Fetching campaign payload."
        }
        var campaign: Campaign? = null
        try {
            // Returns null when the module is disabled, when the server answers with an error
            // (after processPayloadFailure handles it) or when anything throws; only a success
            // result yields a campaign.
            if (remoteRepository.isModuleEnabled()) {
                val meta = campaignToFetch.meta
                val payload = CampaignDetailsRequest(
                    remoteRepository.repository.getBaseRequest(),
                    meta.campaignId,
                    screenName,
                    appContext as Set<String>,
                    requestData,
                    meta.campaignContext,
                    deviceType
                )
                when (val result = remoteRepository.requestCampaignPayload(payload)) {
                    is ErrorResult -> {
                        val error = result.data as CampaignError
                        remoteRepository.processPayloadFailure(error, payload)
                    }
                    is SuccessResult -> {
                        campaign = result.data as Campaign
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        } catch (e: Throwable) {
            remoteSdkInstance.logger.log(1, e) {
                "fetchCampaignPayload() :"
            }
        }
        sdkInstance.logger.log {
            "fetchCampaignPayload() : response: $campaign"
        }
        return campaign
    }

    fun fetchCampaigns(
        campaigns: List<*>
    ): CampaignResult {
        val activityName = InAppScreenState.getCurrentActivityName()
        val screenName = activityName ?: ""
        val sdkInstance = first as SdkInstance
        val inAppContexts = InAppInitialiser.getCacheForInstance(sdkInstance).appContexts
        val deviceType = CampaignData.getDeviceType(fourth as Context)
        val remoteRepository = third as RemoteRepository
        val remoteSdkInstance = remoteRepository.sdkInstance
        remoteSdkInstance.logger.log {
            "fetchCampaigns(): Preparing to fetch campaign(s)."
        }
        var campaignResult: CampaignResult
        try {
            // Every failure path, including a disabled module, an error result and a thrown
            // exception, returns an empty CampaignResult with a count of 0, so callers never
            // receive null.
            if (!remoteRepository.isModuleEnabled()) {
                campaignResult = CampaignResult(0, emptyList(), emptyList())
            } else {
                val campaignRequest = CampaignEventsRequest(
                    remoteRepository.repository.getBaseRequest(),
                    campaigns,
                    screenName,
                    inAppContexts as Set<String>,
                    deviceType
                )
                val result = remoteRepository.requestCampaigns(campaignRequest)
                when (result) {
                    is ErrorResult -> {
                        val error = result.data as CampaignError
                        remoteSdkInstance.logger.log {
                            "fetchCampaigns(): error: $error, retryable : ${error.isRetryable}."
                        }
                        val metricTracker = InAppInitialiser.getMetricTracker(remoteSdkInstance)
                        val campaignIds = campaignRequest.campaignIds
                        // Retryable errors with at least one campaign id are tracked as
                        // DLV_MAND_PARM_MIS; retryable errors with no ids, and every non-retryable
                        // error, are tracked as DLV_API_FLR.
                        if (error.isRetryable && campaignIds.isNotEmpty()) {
                            metricTracker.trackStage("DLV_MAND_PARM_MIS", campaignIds)
                        } else {
                            metricTracker.trackStage("DLV_API_FLR", campaignIds)
                        }
                        remoteSdkInstance.logger.log {
                            "fetchCampaigns(): Could not fetch campaigns: $error."
                        }
                        campaignResult = CampaignResult(0, emptyList(), emptyList())
                    }
                    is SuccessResult -> {
                        campaignResult = result.data as CampaignResult
                        // The success result is handed to processCampaignsSuccess before being
                        // returned, so its side effects run even if the caller ignores the result.
                        remoteRepository.processCampaignsSuccess(campaignResult, campaignRequest)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        } catch (e: Throwable) {
            remoteSdkInstance.logger.log(1, e) {
                "fetchCampaigns() : "
            }
            campaignResult = CampaignResult(0, emptyList(), emptyList())
        }
        sdkInstance.logger.log {
            "fetchCampaigns(): Response received - $campaignResult"
        }
        return campaignResult
    }

    fun getInAppStats(): List<Any> {
        val sdkInstance = second as SdkInstance
        var cursor: Cursor? = null
        try {
            cursor = (first as LocalRepository).storage.query(
                "INAPP_STATS",
                QueryParams(Projections.statsColumns, null, null, 30, 28)
            )
            // Stats are returned only when the cursor exists and has a first row; otherwise the
            // method falls through to the empty list after closing the cursor.
            if (cursor != null && cursor.moveToFirst() && cursor.count != 0) {
                val stats = ArrayList<Any>(cursor.count)
                do {
                    try {
                        // A row that fails to deserialize is logged and skipped, so the list can
                        // be shorter than the cursor count.
                        stats.add(
                            (third as CampaignMarshaller).statsFromCursor(
                                cursor
                            )
                        )
                    } catch (t: Throwable) {
                        sdkInstance.logger.log(1, t) {
                            "getInAppStats() : "
                        }
                    }
                } while (cursor.moveToNext())
                return stats
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "getInAppStats() : "
            }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    fun getAllCampaigns(): Map<String, CampaignEntity> {
        val sdkInstance = second as SdkInstance
        var cursor: Cursor? = null
        try {
            val campaigns = HashMap<String, CampaignEntity>()
            cursor = (first as LocalRepository).storage.query(
                "INAPP_V3",
                QueryParams(Projections.campaignColumns, null, null, 0, 60)
            )
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        val entity = (third as CampaignMarshaller).campaignEntityFromCursor(cursor)
                        // Entries are keyed by campaign id, so if two rows share an id the later
                        // row replaces the earlier one.
                        campaigns[entity.campaignId] = entity
                    } catch (t: Throwable) {
                        sdkInstance.logger.log(1, t) {
                            "getAllCampaigns(): Could not deserialize campaign"
                        }
                    }
                } while (cursor.moveToNext())
                return campaigns
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "getAllCampaigns(): "
            }
        } finally {
            cursor?.close()
        }

        // Reached when the cursor is null or empty or when the query threw; each case gives an
        // empty map.
        return emptyMap()
    }

    fun selectBestCampaign(
        campaigns: List<CampaignPayloadHolder>,
    ): CampaignPayloadHolder? {
        val sdkInstance = first as SdkInstance
        if (campaigns.isEmpty()) {
            sdkInstance.logger.log {
                "selectBestCampaign(): Campaign list is empty. Could Not find any Campaign"
            }
            return null
        }

        // Candidates are scanned in the order prepareCampaigns returns them, so earlier entries
        // take precedence; the first one evaluating to SUCCESS wins and the scan stops.
        val dataAccessor = DataAccessor(sdkInstance, 2)
        val globalState = (third as RemoteRepository).repository.getGlobalState()
        val appContexts = InAppInitialiser.getCacheForInstance(sdkInstance).appContexts
        val context = fourth as Context

        sdkInstance.logger.log {
            "selectBestCampaign(): Applying filters."
        }

        val campaignsWithResolvedUi = dataAccessor.prepareCampaigns(campaigns)
        val metricTracker = InAppInitialiser.getMetricTracker(sdkInstance)
        // Every prepared candidate is tracked at the ATM stage before evaluation, even when no
        // activity name is available.
        metricTracker.trackStage("ATM", campaignsWithResolvedUi)

        var bestCampaign: CampaignPayloadHolder? = null
        val activityName = InAppScreenState.getCurrentActivityName()
        if (activityName != null) {
            var index = 0
            while (index < campaignsWithResolvedUi.size) {
                val holder = campaignsWithResolvedUi[index]
                // App state and lock state are read again for each candidate, so changes during
                // the scan are seen by later evaluations.
                val evaluationResult = dataAccessor.evaluateCampaign(
                    holder,
                    appContexts as Set<String>,
                    activityName,
                    globalState,
                    AppStateHelper.getAppState(context),
                    CampaignData.isDeviceLocked(context)
                )

                when (evaluationResult) {
                    EvaluationResult.SUCCESS -> {
                        sdkInstance.logger.log {
                            "selectBestCampaign(): Campaign ${holder.meta.campaignId} added to best campaign"
                        }
                        bestCampaign = holder
                        // Breaking here skips index++, so index still points at the winner after
                        // the loop.
                        break
                    }
                    EvaluationResult.CAMPAIGN_PURPOSE_SERVED -> {
                        sdkInstance.logger.log(3) {
                            "selectBestCampaign(): Campaign ${holder.meta.campaignId} was shown before. Cannot show campaign"
                        }
                        metricTracker.trackEvaluation(holder, EvaluationResult.CAMPAIGN_PURPOSE_SERVED)
                    }
                    else -> {
                        metricTracker.trackEvaluation(holder, evaluationResult)
                    }
                }
                index++
            }

            // Every campaign after the selected one loses to a higher priority campaign.
            if (bestCampaign != null) {
                val priorityMessage = CampaignData.currentIsoTime()
                // Entries after the winner were never evaluated and are tagged as losing to a
                // higher-priority campaign, all with one timestamp; with five candidates and the
                // winner at index 1, entries 2, 3 and 4 are tagged.
                for (i in index + 1 until campaignsWithResolvedUi.size) {
                    metricTracker.trackStageForCampaign(campaignsWithResolvedUi[i], "PRT_HIGH_PRT_CMP_AVL", priorityMessage)
                }
            }

            sdkInstance.logger.log {
                "selectBestCampaign(): Best campaign ${bestCampaign?.meta?.campaignId ?: "NOT FOUND"}"
            }
            return bestCampaign
        }

        sdkInstance.logger.log(1) {
            "selectBestCampaign(): Activity name is not available."
        }
        // Without an activity name no candidate is evaluated; handleMissingActivity receives the
        // whole prepared list.
        CampaignStatsHelper.handleMissingActivity(campaignsWithResolvedUi, sdkInstance)
        return null
    }

    /**
     * Uses the same filters as selectBestCampaign but keeps every candidate that evaluates to
     * SUCCESS, in prepared order, and tags no priority losers.
     */
    fun selectCampaigns(
        campaigns: List<CampaignPayloadHolder>
    ): List<CampaignPayloadHolder> {
        val sdkInstance = first as SdkInstance
        if (campaigns.isEmpty()) {
            sdkInstance.logger.log {
                "selectCampaigns(): Filter List is empty."
            }
            return emptyList()
        }

        val dataAccessor = DataAccessor(sdkInstance, 2)
        val globalState = (third as RemoteRepository).repository.getGlobalState()
        val appContexts = InAppInitialiser.getCacheForInstance(sdkInstance).appContexts
        val context = fourth as Context

        sdkInstance.logger.log {
            "selectCampaigns(): Applying filters."
        }

        val campaignsWithResolvedUi = dataAccessor.prepareCampaigns(campaigns)
        val metricTracker = InAppInitialiser.getMetricTracker(sdkInstance)
        metricTracker.trackStage("ATM", campaignsWithResolvedUi)

        val activityName = InAppScreenState.getCurrentActivityName()
        if (activityName == null) {
            sdkInstance.logger.log(1) {
                "selectCampaigns(): Activity name is not available."
            }
            CampaignStatsHelper.handleMissingActivity(campaignsWithResolvedUi, sdkInstance)
            return emptyList()
        }

        val bestHolder = ArrayList<CampaignPayloadHolder>()
        val size = campaignsWithResolvedUi.size
        for (i in 0 until size) {
            val holder = campaignsWithResolvedUi[i]
            val evaluationResult = dataAccessor.evaluateCampaign(
                holder,
                appContexts as Set<String>,
                activityName,
                globalState,
                AppStateHelper.getAppState(context),
                CampaignData.isDeviceLocked(context)
            )

            when (evaluationResult) {
                EvaluationResult.SUCCESS -> {
                    sdkInstance.logger.log {
                        "selectCampaigns(): Campaign ${holder.meta.campaignId} added to best campaign"
                    }
                    bestHolder.add(holder)
                }
                EvaluationResult.CAMPAIGN_PURPOSE_SERVED -> {
                    sdkInstance.logger.log(3) {
                        "selectCampaigns(): Duplicate campaign ${holder.meta.campaignId}."
                    }
                    metricTracker.trackEvaluation(holder, EvaluationResult.CAMPAIGN_PURPOSE_SERVED)
                }
                else -> {
                    metricTracker.trackEvaluation(holder, evaluationResult)
                }
            }
        }

        sdkInstance.logger.log {
            "selectCampaigns(): Success campaign with count ${bestHolder.size}."
        }

        return bestHolder
    }

    override fun onEncodedData(encodedData: EncodedData) {
        val recorder = fourth as VideoRecorder
        // Audio data while audio is disabled is closed and then rejected with an AssertionError.
        if (recorder.audioState == AudioState.DISABLED) {
            encodedData.close()
            throw AssertionError("Audio is not enabled but audio encoded data is being produced.")
        }
        val muxer = recorder.mediaMuxer
        val recordingRecord = third as RecordingRecord
        if (muxer == null) {
            if (!recorder.isStopping) {
                // The muxer starts only after a video keyframe, so the audio is buffered until then.
                recorder.pendingAudioRingBuffer.enqueue(CopiedEncodedData(encodedData))
                // The muxer starts from audio only when a first video sample is already waiting;
                // otherwise the audio stays buffered.
                if (recorder.pendingFirstVideoData != null) {
                    CameraLog.debug("Recorder", "Received audio data. Starting muxer...")
                    recorder.setupAndStartMediaMuxer(recordingRecord)
                } else {
                    CameraLog.debug("Recorder", "Cached audio data while we wait for video keyframe before starting muxer.")
                }
            } else {
                // While stopping with no muxer the data is not queued, only closed.
                CameraLog.debug("Recorder", "Drop audio data since recording is stopping.")
            }
            encodedData.close()
        } else {
            try {
                recorder.writeAudioData(encodedData, recordingRecord)
            } catch (e: Throwable) {
                // If writing fails, the data is still closed; an error from closing is attached to
                // the original as suppressed and the original is rethrown.
                try {
                    encodedData.close()
                } catch (suppressed: Throwable) {
                    e.addSuppressed(suppressed)
                }
                throw e
            }
            encodedData.close()
        }
    }

    fun getTestDatapoints(): List<Any> {
        val sdkInstance = second as SdkInstance
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log {
                "getTestDatapoints(): Fetching test datapoints."
            }
            // Rows come in ascending gtime order; a fresh cursor starts before the first row, so
            // moveToNext also reads row one.
            cursor = (first as LocalRepository).storage.query(
                "TEST_INAPP_DATAPOINTS",
                QueryParams(Projections.testDatapointColumns, null, "gtime ASC", 100, 12)
            )
            if (cursor == null || cursor.count == 0) {
                sdkInstance.logger.log {
                    "getTestDatapoints(): No test datapoints found."
                }
                return emptyList()
            }
            val testDatapoints = ArrayList<Any>()
            while (cursor.moveToNext()) {
                // Unlike the batch and stats readers, one row that fails to deserialize aborts the
                // whole read, and the outer catch returns an empty list.
                testDatapoints.add((third as CampaignMarshaller).testDatapointFromCursor(cursor))
            }
            return testDatapoints
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "getTestDatapoints(): "
            }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    override fun onLoadStarted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
        // Load-start events follow the same mapping and forwarding as the other load callbacks.
        if (updateEventDispatcher(windowIndex, periodId)) {
            (second as SourceEventDispatcher).loadStarted(loadInfo, updateMediaLoadData(loadData, periodId))
        }
    }

    // Re-creates the dispatchers when the window index or period id of the child changed.
    fun updateEventDispatcher(windowIndex: Int, periodId: PeriodId?): Boolean {
        // A null period id stays null and the event passes at window level; a period the composite
        // source cannot map returns false, and every caller then drops the event.
        val childId = first
        val compositeSource = fourth as CompositeSource
        val childPeriodId: PeriodId?
        if (periodId != null) {
            childPeriodId = compositeSource.adjustPeriodId(childId, periodId)
            if (childPeriodId == null) {
                return false
            }
        } else {
            childPeriodId = null
        }
        val childWindowIndex = compositeSource.adjustWindowIndex(windowIndex, childId)
        val sourceDispatcher = second as SourceEventDispatcher
        // Dispatchers are rebuilt only when the window index or period differs, so consecutive
        // events for the same period reuse the existing ones.
        if (sourceDispatcher.windowIndex != childWindowIndex || !MediaUtil.areEqual(sourceDispatcher.periodId, childPeriodId)) {
            // The main dispatcher takes the composite source's ordinary listeners; the one in the
            // third slot takes its DRM listeners.
            second = SourceEventDispatcher(compositeSource.eventDispatcher.listeners, childWindowIndex, childPeriodId)
        }
        val drmDispatcher = third as SourceEventDispatcher
        if (drmDispatcher.windowIndex != childWindowIndex || !MediaUtil.areEqual(drmDispatcher.periodId, childPeriodId)) {
            third = SourceEventDispatcher(compositeSource.drmEventDispatcher.listeners, childWindowIndex, childPeriodId)
        }
        return true
    }

    companion object {
        // Drops every entry whose expiry time is not later than the given time.
        @JvmStatic
        fun removeExpiredEntries(elapsedRealtime: Long, map: HashMap<Any?, Any?>) {
            // Keys are collected first and removed afterwards, so the map is not changed while its
            // entries are being iterated. Values must be Long expiry times; with {a: 100, b: 300}
            // and a time of 200, only a is removed.
            val arrayList = ArrayList<Any?>()
            for (entry in map.entries) {
                if (entry.value as Long <= elapsedRealtime) {
                    arrayList.add(entry.key)
                }
            }
            for (i in arrayList.indices) {
                val key = arrayList[i]
                map.remove(key)
            }
        }
    }
}

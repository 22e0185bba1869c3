/*
 * Builds a log message or a lazily computed value chosen by an integer code from one context
 * object, for callers that take a no-argument function. Most branches cast the context to the type
 * their code expects and put it into a fixed text, or encode it to JSON inside a one-entry list of
 * LogEntry. Other branches compute real values: a number packed from three longs, a view-model
 * lookup, a checked preferences file, and a scan of the class loader's directories and jars. The
 * jar scan parses each jar's zip central directory by hand, so the end record, the optional zip64
 * record and the entries are read in that order. A second supplier returns a fixed payload-builder
 * message.
 */
package app.logs

import androidx.fragment.app.F_2
import androidx.lifecycle.h0_2
import androidx.lifecycle.k0_2
import androidx.lifecycle.x0_2
import app.action.ActionRouter
import app.action2.Action
import app.archive.CentralDirectoryRecord
import app.banner.CollapsedTemplate
import app.builder.TemplateBuilder
import app.callback.InAppActionCallback
import app.campaign.LogRequest
import app.campaign.path.CampaignChannel
import app.campaign.path.CampaignPathTrigger
import app.debugger.DebuggerViewModelFactory
import app.files.FileUtils
import app.flow.Flow
import app.integration.IntegrationMeta
import app.io.ArchiveFileSystem
import app.io.Buffers
import app.io.FilePath
import app.json.JsonFormat
import app.logging.LogEntry
import app.logging.RemoteLogSource
import moengage.network.models.DeleteUserResponse
import app.notification.NotificationTemplate
import app.numbers.LongTriple
import app.plugin.PluginConfig
import app.plugin.SelfHandledPayload
import app.response.ErrorResponse
import app.response.SuccessResponse
import app.session.TerminationReason
import app.slots.FlowSlot
import app.stats.StatsRequest
import app.storage.FileProducer
import app.task.Task
import app.testinapp.TestInAppEvent
import app.text.TextJoiner
import trigger.evaluator.CampaignModuleCache
import results.ResultHolder
import app.viewmodel.ModelProvider
import app.webview.WebViewError
import app.zip.EntryFilter
import app.zip.ResourceScanner
import app.zip.ZipEntryInfo
import app.zip.ZipFiles
import com.moengage.inapp.internal.widgets.ratingbar.MoECustomRatingBar
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.net.URI
import java.util.Collections

/**
 * Produces the log message (or lazily computed value) selected by [arg] from the captured [context].
 */
class LogMessageSupplier(
    val arg: Int,
    val context: Any?,
) : Function0<Any?> {

    /**
     * The owner argument is discarded, so a supplier built this way behaves exactly like one built
     * from arg and context alone.
     */
    constructor(arg: Int, owner: Any?, context: Any?) : this(arg, context)

    /**
     * Each branch casts context to the type its code expects, so a mismatched pair throws
     * ClassCastException when invoked. Any code not listed, including negative values and values
     * above 28, falls to the last branch and needs a SelfHandledPayload.
     */
    override fun invoke(): Any? = when (arg) {
        25 -> {
            val task = context as Task
            TextJoiner.join(StringBuilder(), task.name as String, " execute(): ")
        }
        26 -> {
            val callback = context as InAppActionCallback
            "PluginInAppActionCallback onClick() not a valid action override."
        }
        24 -> {
            val response = context as ErrorResponse
            val payload = JsonFormat.encode(ErrorResponse.serializer(), response)
            // The encoded JSON string is labelled and returned as a single-element list rather
            // than as text.
            listOf(LogEntry("ResponseFailure", payload))
        }
        23 -> {
            val response = context as SuccessResponse
            val payload = JsonFormat.encode(SuccessResponse.serializer(), response)
            listOf(LogEntry("ResponseSuccess", payload))
        }
        22 -> {
            val view = context as MoECustomRatingBar
            "${view.tag} setRatingIcons(): "
        }
        21 -> {
            // One empty slot per flow.
            val flows = context as Array<Flow>
            arrayOfNulls<FlowSlot>(flows.size)
        }
        20 -> {
            val builder = context as TemplateBuilder
            "Core_ResponseParser parseConfigApiResponse() : "
        }
        19 -> {
            val r = context as DeleteUserResponse
            "deleteUser(): Delete User Response : $r"
        }
        18 -> {
            val event = context as TestInAppEvent
            "InApp_8.6.0_TestInAppEventHelper trackTestInAppEvent(): $event"
        }
        17 -> {
            val reason = context as TerminationReason
            "InApp_8.6.0_TestInAppEventHelper trackSessionTerminationEvent(): Session Termination Reason $reason"
        }
        15 -> {
            val request = context as LogRequest
            // The request held by the LogRequest must itself be a StatsRequest, or the cast fails
            // before any text is built.
            val details = (request.request as StatsRequest).details
            "InApp_8.6.0_ApiManager uploadStats() : $details"
        }
        16 -> {
            context as ModelProvider
            "InApp_8.6.0_AppOpenHandler clearHtmlAssetsCache() : clearing html assets"
        }
        14 -> {
            // Lists the (file system, root) pairs of the class loader's directories and jars.
            scanModuleResources(context as ResourceScanner)
        }
        13 -> {
            val owner = context as x0_2
            // The view model is fetched under a fixed key string through a provider built from the
            // owner and a new h0_2, and the result is cast to k0_2.
            ModelProvider(owner, h0_2())
                .get(k0_2::class.java, "androidx.lifecycle.internal.SavedStateHandlesVM") as k0_2
        }
        12 -> {
            val fragment = context as F_2
            fragment.defaultViewModelCreationExtras
        }
        11 -> {
            val mgr = context as CampaignModuleCache
            "TriggerEvaluator_1.3.0_ModuleCacheManager getPendingEvents() :"
        }
        10 -> {
            val state = context as CampaignChannel
            "TriggerEvaluator_1.3.0_ModuleCacheManager addModuleForCampaignEvaluation() : module = $state"
        }
        9 -> {
            val triggerPoint = context as CampaignPathTrigger
            "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : triggerPoint = $triggerPoint"
        }
        8 -> {
            val factory = context as DebuggerViewModelFactory
            "SDKDebugger_1.2.0_DebuggerViewModelFactory create(): "
        }
        7 -> {
            // Combines the three parts into one number, each shifted 32 bits further left.
            val value = context as LongTriple
            val hi = value.high
            val mid = value.middle
            val lo = value.low
            // For example, high 1, middle 0 and low 2 give 2^64 + 2, because high is shifted 64
            // bits in total and middle 32.
            BigInteger.valueOf(hi).shiftLeft(32).or(BigInteger.valueOf(mid)).shiftLeft(32).or(BigInteger.valueOf(lo))
        }
        6 -> {
            val source = context as RemoteLogSource
            "Core__RemoteLogManager setupLogger() : $source"
        }
        5 -> {
            val producer = context as FileProducer
            val file = producer.invoke() as File
            // Precondition: the extension must equal "preferences_pb" exactly; any other file,
            // including one with no extension, throws before anything is returned.
            if (FileUtils.extensionOf(file) != "preferences_pb") {
                throw IllegalStateException(
                    "File extension for file: $file does not match required extension for Preferences file: preferences_pb"
                )
            }
            // The absolute form of the file is used, so a relative path is resolved against the
            // working directory first.
            io.sentry.hints.i_2.m(file.absoluteFile)
        }
        4 -> {
            val err = context as WebViewError
            val className = err.tag
            val campaignId = err.campaign.campaignId
            "$className onReceivedError() : for campaign: $campaignId"
        }
        3 -> {
            val meta = context as IntegrationMeta
            val metaString = JsonFormat.encode(IntegrationMeta.serializer(), meta)
            listOf(LogEntry("IntegrationMeta", metaString))
        }
        2 -> {
            val template = context as NotificationTemplate
            "RichPush_5.1.0_TemplateBuilder buildTemplate() : Template: $template"
        }
        1 -> {
            val builder = context as TemplateBuilder
            "RichPush_5.1.0_TemplateBuilder buildBigTextStyleNotification() :"
        }
        0 -> {
            val r = context as CollapsedTemplate
            "RichPush_5.1.0_ImageBannerBuilder buildCollapsedImageBanner() : Collapsed template: $r"
        }
        27 -> {
            val router = context as ActionRouter
            "clickDataToJson() : " + (router.action as Action).actionType + " is not a supported action type"
        }
        28 -> {
            val config = context as PluginConfig
            "MoEPluginBase_4.2.0__PluginHelper initConfig() : $config"
        }
        else -> {
            val payload = context as SelfHandledPayload
            "MoEPluginBase_4.2.0__PluginHelper selfHandledCallback(): $payload"
        }
    }

    /**
     * Collects roots in two passes: plain directories found for the empty resource name, then one
     * archive view per jar that has a manifest. Directory roots come first in the returned list.
     */
    private fun scanModuleResources(scanner: ResourceScanner): List<Pair<Any, FilePath>> {
        val classLoader = scanner.classLoader
        val roots = ArrayList<Pair<Any, FilePath>>()
        for (url in Collections.list(classLoader.getResources(""))) {
            val fileSystem = scanner.fileSystem
            // Only "file" URLs become roots; any other protocol gives null and is dropped below.
            val pair: Pair<Any, FilePath>? = if (url.protocol == "file") {
                Pair(fileSystem, io.sentry.hints.i_2.m(File(url.toURI())))
            } else {
                null
            }
            if (pair != null) {
                roots.add(pair)
            }
        }

        val jarRoots = ArrayList<Pair<Any, FilePath>>()
        for (url in Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))) {
            val urlString = url.toString()
            var pair: Pair<Any, FilePath>? = null
            // Only manifests inside local jar files are opened; a jar URL with no "!" separator is
            // skipped.
            if (urlString.startsWith("jar:file:")) {
                val suffixStart = urlString.indexOf("!")
                if (suffixStart != -1) {
                    // Cutting the 4-character "jar:" prefix and everything from "!" on turns
                    // "jar:file:/a/b.jar!/META-INF/MANIFEST.MF" into "file:/a/b.jar".
                    val zipPath = io.sentry.hints.i_2.m(File(URI.create(urlString.substring(4, suffixStart))))
                    val fileSystem = scanner.fileSystem
                    val predicate = EntryFilter.DEFAULT
                    // The handle is closed by use when the archive has been read, also if parsing
                    // throws.
                    val handle = fileSystem.openReadOnly(zipPath)
                    val zip = handle.use {
                        // 22 is the size of the fixed end-record fields read below: 4 signature, 8
                        // for four shorts, 4 skipped, 4 offset and 2 comment length. Any file
                        // shorter than that cannot be a zip.
                        var scanOffset = handle.size() - 22
                        if (scanOffset < 0L) {
                            throw IOException("not a zip: size=" + handle.size())
                        }
                        // The comment length is a 16-bit value, so the end record can lie at most
                        // about 65536 bytes before the last possible start; the scan stops there
                        // or at byte 0.
                        val stopOffset = Math.max(scanOffset - 65536L, 0L)
                        var record: CentralDirectoryRecord
                        var commentByteCount: Int
                        // Scan backwards for the end of central directory signature.
                        while (true) {
                            // A fresh buffered source is opened at each candidate offset and
                            // closed in finally, whether or not the signature matches.
                            val source = Buffers.buffered(handle.sourceAt(scanOffset))
                            try {
                                if (source.readIntLe() == 101010256) {
                                    // Shorts are masked with 0xffff so counts above 32767 are read
                                    // as unsigned.
                                    val diskNumber = source.readShortLe().toInt() and 0xffff
                                    val diskWithCentralDir = source.readShortLe().toInt() and 0xffff
                                    val entryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                    val totalEntryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                    // Differing entry counts or any disk number other than 0 mean
                                    // a multi-disk archive, which is rejected.
                                    if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDir != 0) {
                                        throw IOException("unsupported zip: spanned")
                                    }
                                    // These four bytes are not needed; the central directory
                                    // offset follows them.
                                    source.skip(4L)
                                    // The offset is masked to stay unsigned, so values of 2^31 and
                                    // above are not negative.
                                    val centralDirectoryOffset = source.readIntLe().toLong() and 0xffffffffL
                                    commentByteCount = source.readShortLe().toInt() and 0xffff
                                    record = CentralDirectoryRecord(commentByteCount, entryCount, centralDirectoryOffset)
                                    // The comment is read only to consume it; its text is
                                    // discarded.
                                    source.readString(commentByteCount.toLong())
                                    break
                                }
                            } finally {
                                source.close()
                            }
                            // Moving back one byte at a time lets the signature be found behind a
                            // comment of any length up to the limit.
                            scanOffset -= 1L
                            if (scanOffset < stopOffset) {
                                throw IOException("not a zip: end of central directory signature not found")
                            }
                        }

                        // A zip64 locator, if present, sits just before the end of central directory record.
                        val zip64LocatorOffset = scanOffset - 20
                        // The locator occupies the 20 bytes before the end record (4 signature, 4
                        // disk, 8 offset, 4 disk total); the check is skipped when that offset is
                        // not positive.
                        if (zip64LocatorOffset > 0L) {
                            Buffers.buffered(handle.sourceAt(zip64LocatorOffset)).use { locator ->
                                if (locator.readIntLe() == 117853008) {
                                    val diskWithZip64Record = locator.readIntLe()
                                    val zip64RecordOffset = locator.readLongLe()
                                    // The archive must span exactly one disk, with the zip64
                                    // record on disk 0.
                                    if (locator.readIntLe() != 1 || diskWithZip64Record != 0) {
                                        throw IOException("unsupported zip: spanned")
                                    }
                                    // The zip64 record gives 64-bit counts and offsets that
                                    // replace the 16- and 32-bit values from the end record.
                                    Buffers.buffered(handle.sourceAt(zip64RecordOffset)).use { zip64 ->
                                        val signature = zip64.readIntLe()
                                        if (signature != 101075792) {
                                            throw IOException(
                                                "bad zip: expected " + ZipFiles.toHex(101075792) +
                                                    " but was " + ZipFiles.toHex(signature)
                                            )
                                        }
                                        // The 12 bytes before the disk numbers are not needed.
                                        zip64.skip(12L)
                                        val diskNumber = zip64.readIntLe()
                                        val diskWithCentralDir = zip64.readIntLe()
                                        val entryCount = zip64.readLongLe()
                                        if (entryCount != zip64.readLongLe() || diskNumber != 0 || diskWithCentralDir != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        // These 8 bytes precede the 64-bit central directory
                                        // offset and are skipped.
                                        zip64.skip(8L)
                                        val centralDirectoryOffset = zip64.readLongLe()
                                        // The record is rebuilt with the zip64 count and offset
                                        // but keeps the comment length from the end record.
                                        record = CentralDirectoryRecord(commentByteCount, entryCount, centralDirectoryOffset)
                                    }
                                }
                            }
                        }

                        val centralDirectoryOffset = record.centralDirectoryOffset
                        val entries = ArrayList<ZipEntryInfo>()
                        Buffers.buffered(handle.sourceAt(centralDirectoryOffset)).use { source ->
                            val entryCount = record.entryCount
                            var index = 0L
                            // Entries are read one after another from the central directory start,
                            // exactly entryCount times; a count of 0 gives an empty index.
                            while (index < entryCount) {
                                val entry = ZipFiles.readEntry(source)
                                // Every local header must start before the central directory, else
                                // the archive is rejected.
                                if (entry.offset >= centralDirectoryOffset) {
                                    throw IOException("bad zip: local file header offset >= central directory offset")
                                }
                                // Only entries the default filter accepts go into the index; the
                                // rest are read and dropped.
                                if (predicate.invoke(entry) as Boolean) {
                                    entries.add(entry)
                                }
                                index += 1L
                            }
                        }
                        ArchiveFileSystem(zipPath, fileSystem, ZipFiles.buildIndex(entries))
                    }
                    // Each jar is paired with the scanner's fixed root path rather than with the
                    // jar's own location.
                    pair = Pair(zip, ResourceScanner.rootPath)
                }
            }
            if (pair != null) {
                jarRoots.add(pair)
            }
        }
        // Directory roots precede jar roots in the result.
        return roots + jarRoots
    }
}

/**
 * Supplies the log message for the payload builder's remote log conversion.
 */
class PayloadBuilderLogMessageSupplier(
    val logger: ResultHolder, val mode: Int
) : (() -> Any) {

    override fun invoke(): Any {
        return when (mode) {
            0 -> "Core__PayloadBuilder remoteLogToJson() : "
            else -> "Core__PayloadBuilder remoteLogToJson() : "
        }
    }
}

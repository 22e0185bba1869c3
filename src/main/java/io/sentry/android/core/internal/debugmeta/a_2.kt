/*
 * Plays one of several unrelated callback and service roles per instance. The kind field set by
 * the constructor decides the role and what target and extra hold. The roles include an MPEG
 * program-stream timestamp seeker over peeked bytes, a Sentry debug-meta loader and
 * storage-encryption migration and state saving. They also include task and HTTP completion
 * callbacks, a method-channel handler that turns image data into face-detection tasks with per-id
 * cached detectors, and a location-updates registration call. Most methods cast target and extra
 * to the types their role's constructor stored, so calling a method on an instance built for
 * another role fails at that cast.
 */
package io.sentry.android.core.internal.debugmeta

import android.content.Context
import android.graphics.PointF
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import app.compat.MethodResult
import app.compat.ResultCallback
import bytes.ByteReader
import camera.CameraEntry
import camerastate.SharedState
import channel.FlutterResult
import channel.MethodCall
import channel.MethodCallHandler
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import common.ListenerHolderRef
import common.StringBuilders
import compat.CameraManagerCompat
import components.ComponentRegistry
import database.DataAccessor
import database.DatabaseHelper
import detection.DetectorFactory
import detection.DetectorTask
import detection.FaceDetectorImpl
import detector.BaseDetector
import errors.InitializationException
import extractor.ExtractorInput
import extractor.TimestampSearchResult
import extractor.TimestampSeeker
import face.Face
import face.FaceContour
import face.FaceDetector
import face.FaceDetectorOptions
import face.FaceLandmark
import features.Feature
import helpers.StorageHelper
import http.HttpCall
import http.HttpUtils
import http.ResponseCallback
import image.InputImage
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.internal.debugmeta.IDebugMetaLoader
import io.sentry.protocol.u_2
import listeners.ListenerHolder
import listeners.ListenerKey
import listeners.RemoteCall
import locationclient.ListenerCallback
import locationclient.ListenerTransport
import locationclient.LocationClient
import locationclient.LocationRegistration
import locationclient.LocationRequestWrapper
import locationclient.LocationService
import locationclient.LocationUpdateRequest
import locationclient.ParcelWriter
import locationclient.StatusCallback
import logging.Logger
import media.ParsableByteArray
import media.TimestampAdjuster
import media.Util
import messages.MessageLambda
import migration.EncryptionMigrator
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import prefs.SharedPrefState
import prefs.StorageEncryptionState
import push.PushService
import app.local.storage.LocalRepository
import sdk.SdkInstance
import sdkconfig.SdkConfig
import security.EncryptionConfig
import security.StorageSecurityConfig
import solver.Solver
import solver.Variable
import storage.HandlerLogMessage
import storage.LogMessage
import storage.StorageProvider
import tasks.TaskCompletion
import tasks.TaskExecutors
import threads.ThreadUtils
import timestamps.PsTimestampReader
import tracking.PendingTaskTracker
import registry.PendingTaskRegistry
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Objects
import java.util.Properties

/**
 * Shared callback implementation; [kind] selects which role an instance plays and
 * what [target] and [extra] hold.
 */
open class a_2 : IDebugMetaLoader, Callback, RemoteCall, MethodCallHandler, OnCompleteListener<Any?>, TimestampSeeker {
  /**
   * Role selector fixed at construction; onComplete and toString branch on it. The dedicated
   * constructors set 0, 2, 4, 6, 10, 11, 13, 14 or 15, and the general constructor accepts any
   * value, such as the 7 that onComplete checks for.
   */
  @JvmField
  val kind: Int

  /**
   * Role-dependent primary object: a Context, callback, adjuster, tracker, registry or map,
   * depending on kind.
   */
  @JvmField
  var target: Any? = null

  /**
   * Role-dependent secondary object: a logger, HTTP call, solver, detector map, shared state or
   * scratch buffer.
   */
  @JvmField
  var extra: Any? = null

  /**
   * Sets only the role; target and extra stay null until assigned directly.
   */
  constructor(kind: Int) {
    this.kind = kind
  }

  constructor(kind: Int, target: Any?, extra: Any?) {
    this.kind = kind
    this.target = target
    this.extra = extra
  }

  constructor(payload: Map<*, *>, pushService: PushService) {
    kind = 11
    target = payload
    extra = pushService
  }

  /**
   * Stores the application context when there is one, falling back to the given context, so
   * loadDebugMeta can read assets. The logger may be null.
   */
  constructor(context: Context, logger: ILogger?) {
    kind = 0
    val applicationContext = context.applicationContext
    target = applicationContext ?: context
    extra = logger
  }

  constructor(context: Context, sdkInstance: SdkInstance) {
    kind = 10
    target = context
    extra = sdkInstance
  }

  /**
   * The empty map in extra caches face detectors by the "id" argument across onMethodCall
   * invocations.
   */
  constructor(context: Context?) {
    kind = 6
    extra = HashMap<String?, Any?>()
    target = context
  }

  /**
   * Only extra is set, so toString prints just the brackets and a null target unless a Variable is
   * assigned to target later.
   */
  constructor(solver: Solver?) {
    kind = 4
    extra = solver
  }

  @Throws(InitializationException::class)
  constructor(context: Context, cameraManager: Any?, cameraIds: LinkedHashSet<*>) {
    // Builds one CameraEntry per camera id, all sharing a single SharedState held in extra.
    kind = 13
    val sharedState = SharedState()
    target = HashMap<String, CameraEntry>()
    extra = sharedState
    // Reuses the given manager only if it is already a CameraManagerCompat; anything else,
    // including null, causes a new one bound to the default handler.
    val managerCompat = if (cameraManager is CameraManagerCompat) cameraManager else CameraManagerCompat.from(context, ThreadUtils.defaultHandler())
    // The cast is unchecked, so a set holding non-String ids fails when an element is read.
    for (cameraId in cameraIds as LinkedHashSet<String>) {
      val entry = CameraEntry(context, cameraId, managerCompat, extra as SharedState)
      (target as HashMap<String, CameraEntry>).put(cameraId, entry)
    }
  }

  constructor(adjuster: TimestampAdjuster?) {
    kind = 14
    target = adjuster
    // Scratch buffer reused by every searchForTimestamp call and emptied by onSeekFinished.
    extra = ParsableByteArray()
  }

  /**
   * Fields are crossed relative to the parameters: the callback goes in target and the call in
   * extra, as onFailure and onResponse expect.
   */
  constructor(call: HttpCall?, callback: ResponseCallback?) {
    kind = 2
    extra = call
    target = callback
  }

  constructor(handler: Handler?) {
    kind = 15
    target = HashMap<Any?, Any?>()
    extra = handler
  }

  /**
   * Scans a peeked window from the current input position for pack headers, adjusting each SCR and
   * comparing it with the target. Peeking leaves the read position unchanged, and returned
   * positions are absolute, being startPosition plus a buffer offset.
   */
  override fun searchForTimestamp(input: ExtractorInput, targetTimestamp: Long): TimestampSearchResult {
    val startPosition = input.position
    // Window is at most 20000 bytes; for example, position 1000 in a 5000-byte input gives
    // min(20000, 4000) = 4000.
    val searchLength = Math.min(20000L, input.length - startPosition).toInt()
    val buffer = extra as ParsableByteArray
    buffer.reset(searchLength)
    input.peekFully(buffer.data, 0, searchLength, false)
    // Buffer offset just after the last pack that was fully walked; -1 means none.
    var lastPackEnd = -1
    var lastScrPosition = -1
    // This value marks "no SCR seen yet" and is also what readScr returns when a pack has no
    // usable SCR.
    var lastScrTimestamp = -9223372036854775807L
    while (buffer.bytesLeft() >= 4) {
      // 442 is the pack start code
      if (ByteReader.peekInt(buffer.data, buffer.position) != 442) {
        // Not at a pack start code, so advance one byte and re-test, which resynchronises on
        // garbage data.
        buffer.skipBytes(1)
        continue
      }
      buffer.skipBytes(4)
      val scr = PsTimestampReader.readScr(buffer)
      if (scr != -9223372036854775807L) {
        val timestamp = (target as TimestampAdjuster).adjustTimestamp(scr)
        // Past the target: with no earlier SCR, report this timestamp at the window start;
        // otherwise point at the previous SCR position, the last one known to be at or before the
        // target.
        if (timestamp > targetTimestamp) {
          return if (lastScrTimestamp == -9223372036854775807L) {
            TimestampSearchResult(-1, timestamp, startPosition)
          } else {
            TimestampSearchResult(0, -9223372036854775807L, startPosition + lastScrPosition)
          }
        }
        // Close enough below the target: with target 500000, a timestamp of 450000 gives 550000 >
        // 500000 and returns here, while 300000 is only recorded and scanning continues.
        if (100000L + timestamp > targetTimestamp) {
          val scrPosition = startPosition + buffer.position
          return TimestampSearchResult(0, -9223372036854775807L, scrPosition)
        }
        lastScrPosition = buffer.position
        lastScrTimestamp = timestamp
      }
      // Captured before the pack is walked, so every truncated case below jumps straight to the
      // end of the window.
      val limit = buffer.limit
      // Skip the rest of the pack: header stuffing, an optional system header and the PES packets
      run packHeader@{
        if (buffer.bytesLeft() < 10) {
          buffer.setPosition(limit)
        } else {
          buffer.skipBytes(9)
          // Only the low three bits of this byte give the stuffing length, so at most 7 bytes are
          // skipped.
          val stuffingLength = buffer.readUnsignedByte() and 7
          if (buffer.bytesLeft() < stuffingLength) {
            buffer.setPosition(limit)
          } else {
            buffer.skipBytes(stuffingLength)
            if (buffer.bytesLeft() >= 4) {
              // 443 is the system header start code
              if (ByteReader.peekInt(buffer.data, buffer.position) == 443) {
                buffer.skipBytes(4)
                val systemHeaderLength = buffer.readUnsignedShort()
                if (buffer.bytesLeft() < systemHeaderLength) {
                  buffer.setPosition(limit)
                  return@packHeader
                }
                buffer.skipBytes(systemHeaderLength)
              }
              while (buffer.bytesLeft() >= 4) {
                val startCode = ByteReader.peekInt(buffer.data, buffer.position)
                // Stops at the next pack start, at start code 441, or at any word whose top three
                // bytes are not the 0x000001 prefix, leaving that word for the outer loop.
                if (startCode == 442 || startCode == 441 || startCode ushr 8 != 1) {
                  break
                }
                buffer.skipBytes(4)
                if (buffer.bytesLeft() < 2) {
                  buffer.setPosition(limit)
                  break
                }
                val pesPacketLength = buffer.readUnsignedShort()
                // Jumps over the PES payload by its declared length, clamped so a bogus length
                // cannot move past the window.
                buffer.setPosition(Math.min(buffer.limit, buffer.position + pesPacketLength))
              }
            } else {
              buffer.setPosition(limit)
            }
          }
        }
      }
      // Recorded after every walked pack, including packs whose SCR was unusable.
      lastPackEnd = buffer.position
    }
    // The window ended with every SCR below the target minus 100000, so the last one seen is
    // reported with the end of the last walked pack. With no SCR at all, the shared no-result
    // value is returned.
    return if (lastScrTimestamp != -9223372036854775807L) {
      TimestampSearchResult(-2, lastScrTimestamp, startPosition + lastPackEnd)
    } else {
      TimestampSearchResult.NO_TIMESTAMP_IN_RANGE
    }
  }

  /**
   * Swaps in the empty array so the peeked window is no longer held after seeking ends.
   */
  override fun onSeekFinished() {
    val empty = Util.EMPTY_BYTE_ARRAY
    val buffer = extra as ParsableByteArray
    buffer.resetData(empty, empty.size)
  }

  /**
   * Reads a single properties asset and wraps it in a one-element list. Every handled failure is
   * logged and turns into a null result rather than an exception.
   */
  override fun loadDebugMeta(): List<Properties>? {
    val logger = extra as ILogger?
    val assets = (target as Context).assets
    try {
      BufferedInputStream(assets.open("sentry-debug-meta.properties")).use { stream ->
        val properties = Properties()
        properties.load(stream)
        return Collections.singletonList(properties)
      }
    } catch (e: FileNotFoundException) {
      logger!!.log(SentryLevel.INFO, "%s file was not found.", "sentry-debug-meta.properties")
    } catch (e: IOException) {
      logger!!.log(SentryLevel.ERROR, "Error getting Proguard UUIDs.", e)
    } catch (e: RuntimeException) {
      logger!!.log(SentryLevel.ERROR, e, "%s file is malformed.", "sentry-debug-meta.properties")
    }
    return null
  }

  /**
   * Needs no fields, so any instance can run it. finishMigration only runs when migrateData
   * returns normally, and any Throwable from either step is logged rather than rethrown.
   */
  fun runStorageMigration(context: Context, sdkInstance: SdkInstance, sharedPrefState: SharedPrefState) {
    val startMessage = MessageLambda(27, this, sharedPrefState)
    Logger.log(sdkInstance.logger, 0, null, null, startMessage, 7)
    try {
      Logger.log(sdkInstance.logger, 0, null, null, LogMessage.BEFORE_MIGRATION, 7)
      EncryptionMigrator.migrateData(context, sdkInstance)
      EncryptionMigrator.finishMigration(context, sdkInstance)
      Logger.log(sdkInstance.logger, 0, null, null, LogMessage.AFTER_MIGRATION, 7)
    } catch (e: Throwable) {
      Logger.log(sdkInstance.logger, 1, e, null, LogMessage.MIGRATION_FAILED, 4)
    }
  }

  /**
   * Switches storage to unencrypted mode and copies data from the encrypted databases into
   * unencrypted ones. Failures during the copy are logged and swallowed.
   */
  fun migrateToUnencryptedStorage(context: Context, sdkInstance: SdkInstance) {
    Logger.log(sdkInstance.logger, 0, null, null, HandlerLogMessage(this, 0), 7)
    val localRepository = LocalRepository(context, sdkInstance, 2)
    val sharedPrefState = SharedPrefState.NON_ENCRYPTED
    Logger.log(sdkInstance.logger, 0, null, null, LogMessage(14, localRepository), 7)
    // The preference state changes to NON_ENCRYPTED before copying, so it stays changed even if
    // the migration below throws.
    localRepository.updateSharedPrefState(sharedPrefState)
    try {
      Logger.log(sdkInstance.logger, 0, null, null, LogMessage(16, localRepository), 7)
      val userConfig = SdkConfig()
      // A copy of the configuration with encryption off but the same log settings. It drives the
      // destination accessor, while the second accessor uses the original instance.
      userConfig.storageSecurity = StorageSecurityConfig(EncryptionConfig(false))
      userConfig.logConfig = sdkInstance.config.logConfig
      val updateStateInstanceConfig = SdkInstance(sdkInstance.instanceMeta, userConfig, sdkInstance.settings)
      val eventsDbInstance = DataAccessor(context, updateStateInstanceConfig)
      val interactionsDbInstance = DataAccessor(context, sdkInstance)
      try {
        LocalRepository.migrateDatabases(context, updateStateInstanceConfig, sdkInstance, eventsDbInstance, interactionsDbInstance)
      } finally {
        // Nested finally blocks make the second database close even when closing the first throws.
        try {
          (eventsDbInstance.adapter.helper as DatabaseHelper).writableDatabase.close()
        } finally {
          (interactionsDbInstance.adapter.helper as DatabaseHelper).writableDatabase.close()
        }
      }
      // Reached only after a successful copy and close, so a failed migration keeps this database.
      context.deleteDatabase("MOEInteractions")
      Logger.log(sdkInstance.logger, 0, null, null, LogMessage(17, localRepository), 7)
    } catch (e: Throwable) {
      Logger.log(sdkInstance.logger, 1, e, null, LogMessage(18, localRepository), 4)
    }
    // Runs whether or not the migration succeeded; the removal is done under the StorageProvider
    // class monitor.
    synchronized(StorageProvider::class.java) {
      StorageProvider.instances.remove("YOUR_APP_ID")
    }
    Logger.log(localRepository.sdkInstance.logger, 0, null, null, LogMessage(15, localRepository), 7)
  }

  /**
   * Persists both states for this instance's context, creating the shared storage helper on first
   * use.
   */
  fun storeStorageState(storageEncryptionState: StorageEncryptionState, sharedPrefState: SharedPrefState) {
    val sdkInstance = extra as SdkInstance
    val startMessage = HandlerLogMessage(this, 1)
    Logger.log(sdkInstance.logger, 0, null, null, startMessage, 7)
    if (StorageProvider.commonStorageHelper == null) {
      StorageProvider.commonStorageHelper = StorageHelper(14)
    }
    val context = target as Context
    // Stored as the enum ordinal, so reordering StorageEncryptionState constants changes what
    // earlier saved values mean; the pref state below is stored by name instead.
    StorageProvider.preferences(context).saveInt(storageEncryptionState.ordinal, "is_storage_encryption_enabledYOUR_APP_ID")
    StorageProvider.preferences(context).putString("core_moengage_pref_stateYOUR_APP_ID", sharedPrefState.name)
  }

  /**
   * Drops the finished completion from the owner's pending set under that owner's lock; kind 7
   * treats target as a tracker, and every other kind as a registry.
   */
  override fun onComplete(task: Task<Any?>) {
    when (kind) {
      7 -> {
        val tracker = target as PendingTaskTracker
        val completion = extra as TaskCompletion?
        synchronized(tracker.lock) {
          tracker.pendingTasks.remove(completion)
        }
      }
      else -> {
        val registry = target as PendingTaskRegistry
        val completion = extra as TaskCompletion?
        synchronized(registry.lock) {
          registry.pendingTasks.remove(completion)
        }
      }
    }
  }

  /**
   * Callback exceptions are not propagated to the HTTP client: throwIfFatal sees them first, and
   * anything it lets through is only printed.
   */
  override fun onFailure(call: Call, e: IOException) {
    try {
      (target as ResponseCallback).onFailure(extra as HttpCall?, e)
    } catch (t: Throwable) {
      HttpUtils.throwIfFatal(t)
      t.printStackTrace()
    }
  }

  /**
   * Handles two channel methods and answers notImplemented for any other. Starting detection
   * converts the image, gets or creates the detector cached under "id", and replies asynchronously
   * from the task listeners.
   */
  override fun onMethodCall(call: MethodCall, result: FlutterResult) {
    val method = call.method
    val detectors = extra as HashMap<String?, Any?>
    if (method != "vision#startFaceDetector") {
      if (method != "vision#closeFaceDetector") {
        (result as MethodResult).notImplemented()
      } else {
        // Closing an unknown or null id still reports success.
        val id: String? = call.argument("id")
        val detector = detectors.get(id) as FaceDetector?
        if (detector != null) {
          (detector as BaseDetector).close()
          detectors.remove(id)
        }
        (result as MethodResult).success(null)
      }
    } else {
      val imageData: Map<String, Any?>? = call.argument("imageData")
      val context = target as Context?
      val type = imageData!!.get("type") as String?
      var image: InputImage?
      if (type != null && type == "file") {
        try {
          // On a conversion failure, the error is replied here and image stays null, so nothing
          // further is sent.
          image = InputImage.fromFilePath(context, Uri.fromFile(File(imageData.get("path") as String?)))
        } catch (e: IOException) {
          Log.e("ImageError", "Getting Image failed")
          Log.e("ImageError", e.toString())
          val message = e.toString()
          (result as MethodResult).error(null, "InputImageConverterError", message)
          image = null
        }
      } else if (type != null && type == "bytes") {
        try {
          val metadata = imageData.get("metadata") as Map<*, *>?
          val rawBytes = imageData.get("bytes")
          Objects.requireNonNull(rawBytes)
          val bytes = rawBytes as ByteArray
          val rawWidth = metadata!!.get("width")
          Objects.requireNonNull(rawWidth)
          // Width and height go through a Double parse, so 640 and "640.0" both give 640. Rotation
          // and format use an Integer parse, so "90.0" throws and becomes an error reply.
          val width = java.lang.Double.valueOf(rawWidth.toString()).toInt()
          val rawHeight = metadata.get("height")
          Objects.requireNonNull(rawHeight)
          val height = java.lang.Double.valueOf(rawHeight.toString()).toInt()
          val rawRotation = metadata.get("rotation")
          Objects.requireNonNull(rawRotation)
          val rotation = Integer.parseInt(rawRotation.toString())
          val rawImageFormat = metadata.get("image_format")
          Objects.requireNonNull(rawImageFormat)
          val imageFormat = Integer.parseInt(rawImageFormat.toString())
          // Timestamp taken before construction and passed to logCreation with the image size and
          // format.
          val elapsedRealtime = SystemClock.elapsedRealtime()
          image = InputImage(ByteBuffer.wrap(bytes), width, height, rotation, imageFormat)
          InputImage.logCreation(imageFormat, 2, height, width, bytes.size, rotation, elapsedRealtime)
        } catch (e: Exception) {
          Log.e("ImageError", "Getting Image failed")
          Log.e("ImageError", e.toString())
          val message = e.toString()
          (result as MethodResult).error(null, "InputImageConverterError", message)
          image = null
        }
      } else {
        (result as MethodResult).error(null, "InputImageConverterError", "Invalid Input Image")
        image = null
      }
      if (image != null) {
        val id: String? = call.argument("id")
        // A detector is created only on the first call for an id, so options sent on later calls
        // with the same id are ignored.
        var detector = detectors.get(id) as FaceDetector?
        if (detector == null) {
          val options: Map<String, Any?>? = call.argument("options")
          if (options == null) {
            (result as MethodResult).error(null, "FaceDetectorError", "Invalid options")
            return
          }
          // Each enabled feature maps to mode 2 and a disabled one to 1. A missing option key
          // fails the Boolean cast and escapes this handler.
          val classificationMode = if (options.get("enableClassification") as Boolean) 2 else 1
          val landmarkMode = if (options.get("enableLandmarks") as Boolean) 2 else 1
          val contourMode = if (options.get("enableContours") as Boolean) 2 else 1
          val mode = options.get("mode") as String?
          val performanceMode: Int
          // "accurate" gives 2 and "fast" gives 1. Any other mode throws IllegalArgumentException
          // out of onMethodCall without replying to result.
          if (mode != "accurate") {
            if (mode != "fast") {
              throw IllegalArgumentException("Not a mode:" + options.get("mode"))
            }
            performanceMode = 1
          } else {
            performanceMode = 2
          }
          val minFaceSize = (options.get("minFaceSize") as Double).toFloat()
          val enableTracking = options.get("enableTracking") as Boolean
          val detectorOptions = FaceDetectorOptions(landmarkMode, contourMode, classificationMode, performanceMode, enableTracking, minFaceSize)
          val factory = ComponentRegistry.getInstance().get(DetectorFactory::class.java) as DetectorFactory
          detector = FaceDetectorImpl(factory.pool.obtain(detectorOptions) as DetectorTask, factory.executor, detectorOptions)
          detectors.put(id, detector)
        }
        val task = (detector as FaceDetectorImpl).process(image)
        val methodResult = result as MethodResult
        // Success listener built from this handler and the result, run on the main executor;
        // failures go to ResultCallback.
        val successListener = u_2(2, this, methodResult)
        task.addSuccessListener(TaskExecutors.MAIN, successListener)
        task.addFailureListener(ResultCallback(methodResult, 6))
      }
    }
  }

  /**
   * Parsing happens first: a parse failure is delivered as onFailure instead of onResponse, so the
   * callback gets exactly one of the two for a response.
   */
  override fun onResponse(call: Call, response: Response) {
    val callback = target as ResponseCallback
    val httpCall = extra as HttpCall
    val parsed = try {
      httpCall.parseResponse(response)
    } catch (e: Throwable) {
      HttpUtils.throwIfFatal(e)
      try {
        callback.onFailure(httpCall, e)
      } catch (e1: Throwable) {
        HttpUtils.throwIfFatal(e1)
        e1.printStackTrace()
      }
      return
    }
    // Exceptions from the caller's onResponse are not turned into onFailure; they pass
    // throwIfFatal and are otherwise only printed.
    try {
      callback.onResponse(httpCall, parsed)
    } catch (e: Throwable) {
      HttpUtils.throwIfFatal(e)
      e.printStackTrace()
    }
  }

  /**
   * Registers location updates for the holder behind target using the request in extra. It picks a
   * registration form by whether the client advertises the callback feature, and hands the
   * completion to the remote call.
   */
  override fun accept(client: Any?, completion: Any?) {
    val taskCompletion = completion as TaskCompletion?
    val locationClient = client as LocationClient
    val holderRef = target as ListenerHolderRef
    val request = extra as LocationRequest?
    val holder = holderRef.obtainHolder()
    // Throws if the holder has no listener key, for example after it was detached by an earlier
    // re-registration.
    val key: ListenerKey = Objects.requireNonNull<ListenerKey>(holder.listenerKey as ListenerKey?)
    val features = locationClient.availableFeatures()
    var supportsCallback = false
    if (features != null) {
      var feature: Feature? = null
      for (candidate in features) {
        if ("location_updates_with_callback" == candidate.name) {
          feature = candidate
          break
        }
      }
      // The callback path is used only when the named feature is present with version 1 or higher.
      if (feature != null && feature.version() >= 1L) {
        supportsCallback = true
      }
    }
    // The whole lookup, replace and send sequence runs under the listeners lock, so concurrent
    // registrations for one key cannot interleave.
    synchronized(locationClient.listeners) {
      val existing = locationClient.listeners.get(key) as ListenerTransport?
      val transport: ListenerTransport
      // Without callback support, an existing transport is reused. If a different holder owned it,
      // that holder's listener and key are cleared and the new holder is swapped in under the
      // reference's own lock.
      if (existing != null && !supportsCallback) {
        val existingRef = existing.holderRef
        synchronized(existingRef) {
          val current = existingRef.holder as ListenerHolder
          if (current !== holder) {
            current.listener = null
            current.listenerKey = null
            existingRef.holder = holder
          }
        }
        transport = existing
      } else {
        transport = ListenerTransport(holderRef)
        locationClient.listeners.put(key, transport)
      }
      if (supportsCallback) {
        val service: com.google.android.gms.internal.vision.a_2 = locationClient.service() as LocationService
        val keyId = key.idString()
        val registration = LocationRegistration(2, existing, transport, null, keyId)
        val callback = StatusCallback(null, taskCompletion)
        val parcel = service.q()
        ParcelWriter.write(parcel, registration)
        ParcelWriter.write(parcel, request)
        parcel.writeStrongBinder(callback)
        service.t(parcel, 88)
      } else {
        val service: com.google.android.gms.internal.vision.a_2 = locationClient.service() as LocationService
        // Wraps the request with all flags off and Long.MAX_VALUE as the last argument, binding
        // the completion to the transport through ListenerCallback.
        val requestWrapper = LocationRequestWrapper(request, null, false, false, false, false, Long.MAX_VALUE)
        val listenerCallback = ListenerCallback(taskCompletion, transport)
        val keyId = key.idString()
        val updateRequest = LocationUpdateRequest(1, requestWrapper, null, transport, null, listenerCallback, keyId)
        val parcel = service.q()
        ParcelWriter.write(parcel, updateRequest)
        service.t(parcel, 59)
      }
    }
  }

  /**
   * For kind 4, prints values 0 through 8 of the Variable in target between brackets and then
   * appends the Variable itself; if target is null, only the brackets and null appear. Other kinds
   * use the default.
   */
  override fun toString(): String {
    when (kind) {
      4 -> {
        val variable = target as Variable?
        var text = "[ "
        if (variable != null) {
          for (i in 0 until 9) {
            text = StringBuilders.startWith(text).append((target as Variable).values[i]).append(" ").toString()
          }
        }
        return StringBuilders.join(text, "] ").append(target as Variable?).toString()
      }
      else -> return super.toString()
    }
  }

  companion object {
    /**
     * Copies each contour point of the given type into a two-element [x, y] array of doubles,
     * keeping point order; returns null when the face has no contour of that type.
     */
    @JvmStatic
    fun contourPoints(face: Face, contourType: Int): ArrayList<DoubleArray>? {
      val contour = face.contours.get(contourType) as FaceContour?
      if (contour != null) {
        val list = ArrayList<DoubleArray>()
        for (i in 0 until contour.points.size) {
          val point = contour.points.get(i) as PointF
          list.add(doubleArrayOf(point.x.toDouble(), point.y.toDouble()))
        }
        return list
      }
      return null
    }

    /**
     * Returns the landmark position as [x, y] doubles, or null when the face lacks that landmark
     * type.
     */
    @JvmStatic
    fun landmarkPosition(face: Face, landmarkType: Int): DoubleArray? {
      val landmark = face.landmarks.get(landmarkType) as FaceLandmark?
      if (landmark != null) {
        val position = landmark.position
        return doubleArrayOf(position.x.toDouble(), position.y.toDouble())
      }
      return null
    }
  }
}

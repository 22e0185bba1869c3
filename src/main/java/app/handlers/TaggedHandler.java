/*
 * Bundles many unrelated callbacks in one class. kind is fixed at construction and picks the
 * variant, and payload holds the object each method acts on, cast to whatever type that method
 * needs. Some constructors take kind and payload directly; others fix them, such as kind 5 for a
 * big-endian ByteBuffer reader and kinds 6 and 7, which wire a method channel to a handler built
 * around this object. Only the int constructor, onSuccess, onFailure(Throwable) and toString
 * branch on kind; elsewhere a payload of another type throws ClassCastException. resizeImage plans
 * an image size and sample rate, and saveScaledBitmap encodes and writes the result.
 */
package app.handlers;

import camerax.pigeon.PigeonDispatcher;

import app.codec.BufferEnqueuer;

import app.loader.MessageBuilder;
import app.loader.CoroutineDefaults;
import app.loader.LoaderFactory;
import app.loader.ResultUtils;
import app.loader.ResourceLoader;

import app.task.CloseableResource;

import app.compat.MethodResult;

import app.callbacks.BackInvokedCallbackImpl;

import app.channel.Completions;
import app.channel.Completable;

import app.video.FrameRenderedEvent;
import app.video.VideoRenderer;
import app.video.WebViewInfo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import androidx.appcompat.widget.e0_2;
import androidx.appcompat.widget.r1_2;

import com.credeau.collectdevicedata.DataDeviceDataOutputCallback;

import io.sentry.transport.n_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.UUID;

import app.requests.RequestBuilder;

import app.media.CallbackClickListener;
import app.media.Format;
import app.media.MediaConstants;

import app.core3.ClientType;
import app.core3.ClientConfig;
import app.core3.ClientDetails;
import app.core3.TaggedDelegate;
import app.core3.EventSource;

import org.json.JSONObject;

import app.menu.CoroutineScope;
import app.menu.CampaignData;
import app.menu.MenuCallback;

import app.common.BuildInfo;
import app.common.Checks;
import app.common.Strings;

import app.integration.StoreFactory;

import app.component.ComponentContainer;

import app.backend.BackendFactory;
import app.crypto.CryptoConfig;
import app.decoding.DecoderFactory;
import app.embedding.MessageDispatcher;
import app.engine.RichPushNotifier;
import app.engine.TaskRouter;
import app.executors.ExecutorFactory;
import app.exif.ExifData;
import app.extensions.Extension;
import app.flutter.BinaryMessenger;
import app.flutter.MethodChannel;
import app.flutter.MethodCodec;
import app.fonts.FontCallback;
import app.fonts.FontRequest;
import app.fragments.FragmentNode;
import app.fragments.RequestFragment;
import app.futures.FutureCallback;
import app.geometry.ImageSize;
import app.header.ByteReader;
import app.inject.Provider;
import app.logging.LogOptions;
import app.model.Payload;
import app.model.PayloadWrapper;
import app.network.ContextFactory;
import app.network.NetworkResponse;
import app.platform.ModelSupport;
import app.playback.PlaybackTarget;
import app.provide.PayloadFactory;
import app.provide.PayloadSource;
import app.providers.CachingProvider;
import app.registry.RegistryFactory;
import app.renderer.Capabilities;
import app.scheduling.SchedulerFactory;
import app.telemetry.LogEvent;
import app.text.StyledText;
import app.util.Utilities;

/** Multi-purpose handler whose behaviour is selected by {@code kind}. */
public final class TaggedHandler
    implements DecoderFactory,
        BufferEnqueuer,
        LoaderFactory,
        FutureCallback,
        ByteReader,
        Extension,
        FragmentNode,
        WebViewInfo,
        FontCallback,
        DataDeviceDataOutputCallback,
        MenuCallback,
        EventSource,
        e0_2,
        PayloadFactory {
  /**
   * Set once at construction; the int constructor, onSuccess, onFailure(Throwable) and toString
   * branch on it. The values used here are 4, 5 (byte reader), 6 and 7 (channel handlers), 8, 10
   * (fragment), 21 and 23.
   */
  public final int kind;

  /**
   * The object the handler works on. Each method casts it to the type it needs, for example a
   * ByteBuffer for readByte or an Activity for saveScaledBitmap.
   */
  public Object payload;

  public TaggedHandler(int kind) {
    this.kind = kind;
    // Kinds 8 and 23 leave payload null. Kind 21 gets an access-ordered LinkedHashMap, which
    // iterates from least to most recently accessed entry. Every other kind gets a
    // PigeonDispatcher(2).
    switch (this.kind) {
      case 8:
        this.payload = null;
        break;
      case 21:
        payload = new LinkedHashMap<>(0, 0.75f, true);
        return;
      case 23:
        break;
      default:
        this.payload = new PigeonDispatcher(2);
    }
  }

  public TaggedHandler(MessageDispatcher binaryMessenger) {
    kind = 7;
    MethodChannel channel = new MethodChannel(binaryMessenger, "flutter/spellcheck", MethodCodec.INSTANCE, null);
    // Kind 7: an EventRouter built from kind and this handler receives the spellcheck channel's
    // calls; payload stays null.
    final app.handlers.EventRouter eventRouter = new app.handlers.EventRouter(kind, this);
    channel.setMethodCallHandler(eventRouter);
  }

  public n_2 createSdk() {
    Context context = (Context) this.payload;
    // payload must already hold the Context; a null payload fails fast with IllegalStateException
    // naming the Context class.
    if (context == null) {
      throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
    }
    n_2 sdk = new n_2();
    // The steps run in dependency order: fields b and d are assigned here and read back as
    // Providers further down, so moving those reads earlier would pass null along.
    sdk.b = CachingProvider.of(ExecutorFactory.INSTANCE);

    // A single NetworkResponse built from the Context is shared by every factory below.
    // registryProvider fills several constructor slots, so those parts all get the same provider
    // object.
    NetworkResponse networkResponse = new NetworkResponse(3, context);
    sdk.c = networkResponse;
    RequestBuilder requestBuilder = new RequestBuilder(networkResponse);
    sdk.d = CachingProvider.of(new StoreFactory(networkResponse, requestBuilder));

    ContextFactory contextFactory = new ContextFactory(networkResponse);
    sdk.e = contextFactory;
    Provider backendProvider = CachingProvider.of(new BackendFactory(networkResponse));
    Provider registryProvider = CachingProvider.of(new RegistryFactory(contextFactory, backendProvider));
    sdk.f = registryProvider;

    Utilities utilities = new Utilities(16);
    TaggedDelegate delegate = new TaggedDelegate(networkResponse, registryProvider, 20, utilities);
    Provider executorProvider = (Provider) sdk.b;
    Provider storeProvider = (Provider) sdk.d;
    SchedulerFactory schedulerFactory =
        new SchedulerFactory(executorProvider, storeProvider, delegate, registryProvider, registryProvider);
    r1_2 storage =
        new r1_2(networkResponse, storeProvider, registryProvider, delegate, executorProvider,
            registryProvider, registryProvider, 10);

    RichPushNotifier notifier = new RichPushNotifier();
    notifier.context = executorProvider;
    notifier.template = registryProvider;
    notifier.metaData = delegate;
    notifier.sdkInstance = registryProvider;

    // The last delegate combines the scheduler, the storage and the notifier, and is wrapped in
    // CachingProvider like the other providers before it is stored.
    sdk.g = CachingProvider.of(new TaggedDelegate(schedulerFactory, storage, 13, notifier));
    return sdk;
  }

  public TaggedHandler(BinaryMessenger messenger) {
    kind = 6;
    // Kind 6: the keyboard method channel is routed to a handler built around this object; payload
    // stays null.
    final io.sentry.internal.debugmeta.c_2 debugMetaHandler = new io.sentry.internal.debugmeta.c_2(this);
    new MethodChannel(messenger, "flutter/keyboard", MethodCodec.INSTANCE, null)
        .setMethodCallHandler(debugMetaHandler);
  }

  @Override
  public LogEvent createEvent() {
    ClientConfig clientConfig = (ClientConfig) this.payload;
    LogOptions options = new LogOptions(27, (byte) 0);
    options.config = clientConfig;
    ComponentContainer container = new ComponentContainer(12);
    // The client type follows ModelSupport.isBundled(): thick when it returns true, thin
    // otherwise.
    container.clientType = ModelSupport.isBundled() ? ClientType.TYPE_THICK : ClientType.TYPE_THIN;
    container.details = new ClientDetails(options);
    return new LogEvent(container, 0);
  }

  public TaggedHandler(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  public TaggedHandler(int kind, Object payload, Object obj) {
    this.kind = kind;
    this.payload = payload;
  }

  public TaggedHandler(ByteBuffer buffer) {
    this.kind = 5;
    this.payload = buffer;
    // The buffer is set to big-endian, the same high-byte-first order that readShort builds by
    // hand.
    buffer.order(ByteOrder.BIG_ENDIAN);
  }

  @Override
  public Object get() {
    // payload must be a PayloadSource; each call casts its value to Payload and wraps it in a new
    // PayloadWrapper.
    Object value = ((PayloadSource) this.payload).get();
    return new PayloadWrapper((Payload) value);
  }

  @Override
  public void setParameters(Bundle bundle) {
    ((MediaCodec) this.payload).setParameters(bundle);
  }

  @Override
  public long skip(long byteCount) {
    ByteBuffer byteBuffer = (ByteBuffer) this.payload;
    // The skip is clamped to what is left, so the position never moves past the limit: with 10
    // bytes remaining and byteCount 100, the position advances by 10 and 10 is returned.
    int skipped = (int) Math.min(byteBuffer.remaining(), byteCount);
    byteBuffer.position(byteBuffer.position() + skipped);
    return skipped;
  }

  @Override
  public int readByte() {
    ByteBuffer byteBuffer = (ByteBuffer) this.payload;
    // -1 signals an empty buffer. A stored byte comes back sign-extended, from -128 to 127, so
    // callers mask it as readShort does.
    if (byteBuffer.remaining() < 1) {
      return -1;
    }
    return byteBuffer.get();
  }

  @Override
  public int readShort() {
    // The first byte read is the high byte, and the masks strip sign extension. Bytes 0x12, 0x34
    // give 0x1234 = 4660, and 0xFF, 0x00 give 0xFF00, not a negative value.
    return (readByte() << 8 & 65280) | (readByte() & 255);
  }

  @Override
  public void onFailure(String str) {
    // Logs the message, then passes it to the MethodResult payload's error together with a fixed
    // code string.
    android.util.Log.e("GatorSDK",str);
    ((MethodResult) payload)
            .error(null, "GatorSDK_ERROR", str);
  }

  @Override
  public void start() {
  }

  @Override
  public void shutdown() {
  }

  @Override
  public void flush() {
  }

  /**
   * Returns false for every input string.
   */
  public boolean isSupported(String str) {
    return false;
  }

  public void onRequestReceived(BackInvokedCallbackImpl backInvokedCallbackImpl) {
  }

  public void onConfigured(BackInvokedCallbackImpl backInvokedCallbackImpl) {
  }

  public CryptoConfig getCryptoConfig() {
    return null;
  }

  public PlaybackTarget getTarget() {
    // payload must be a PlaybackTarget, and it is returned as it is.
    return (PlaybackTarget) this.payload;
  }

  public int getState() {
    return 1;
  }

  @Override
  public void queueSecureInputBuffer(int index, androidx.work.b_2 cryptoData, long presentationTimeUs, int flags) {
    // The crypto info is read from cryptoData, and the buffer is queued at offset 0 on the
    // MediaCodec payload.
    MediaCodec.CryptoInfo cryptoInfo = (MediaCodec.CryptoInfo) cryptoData.i;
    ((MediaCodec) this.payload).queueSecureInputBuffer(index, 0, cryptoInfo, presentationTimeUs, flags);
  }

  @Override
  public void waitUntilQueued() {
  }

  @Override
  public void onFontLoaded(Typeface typeface) {
    // payload must be the StyledText waiting for this font.
    StyledText styledText = (StyledText) this.payload;
    FontRequest fontRequest = styledText.fontRequest;
    // Any pending request is marked cancelled, even when the typeface turns out to be unchanged.
    if (fontRequest != null) {
      fontRequest.cancelled = true;
    }
    // Only a different typeface triggers refresh(false), so receiving the same typeface twice does
    // no redraw work.
    if (styledText.typeface != typeface) {
      styledText.typeface = typeface;
      styledText.refresh(false);
    }
  }

  @Override
  public boolean onMenuSelected(CampaignData menu) {
    androidx.appcompat.widget.k_2 presenter = (androidx.appcompat.widget.k_2) this.payload;
    CampaignData currentMenu = presenter.c;
    // Selecting the menu already held in presenter.c returns false and changes nothing. Otherwise
    // the chosen item's id goes into presenter.y, and the call is forwarded to presenter.e if set,
    // whose answer is returned.
    if (menu == currentMenu) {
      return false;
    }
    presenter.y = ((CoroutineScope) menu).item.itemId;
    MenuCallback next = presenter.e;
    if (next != null) {
      return next.onMenuSelected(menu);
    }
    return false;
  }

  @Override
  public void onCloseMenu(CampaignData campaignData, boolean closeAll) {
    // Only a CoroutineScope entry closes its parent's root menu, with false. The close is then
    // forwarded to the presenter's e callback for every entry, if that callback is set.
    if (campaignData instanceof CoroutineScope) {
      ((CoroutineScope) campaignData).parent.getRootMenu().close(false);
    }
    MenuCallback next = ((androidx.appcompat.widget.k_2) this.payload).e;
    if (next != null) {
      next.onCloseMenu(campaignData, closeAll);
    }
  }

  @Override
  public void onFrameDropped() {
    ((VideoRenderer) this.payload).updateDroppedCounters(0, 1);
  }

  @Override
  public void onSuccess(Object obj) {
    // Kind 4 ignores success; every other kind completes the Completable payload with a null
    // value.
    switch (this.kind) {
      case 4:
        break;
      default:
        Completions.complete(null, (Completable) this.payload);
        break;
    }
  }

  @Override
  public void onFailure(Throwable th) {
    // On failure, kind 4 closes the CloseableResource payload; every other kind fails the
    // Completable payload with th.
    switch (this.kind) {
      case 4:
        ((CloseableResource) this.payload).close();
        break;
      default:
        Completions.fail(th, (Completable) this.payload);
        break;
    }
  }

  @Override
  public void onFirstFrameRendered() {
    VideoRenderer renderer = (VideoRenderer) this.payload;
    // The renderer's surface must already be set; checkNotNull runs before the surface is read.
    Checks.checkNotNull(renderer.surface);
    Surface surface = renderer.surface;
    TaskRouter taskRouter = renderer.taskRouter;
    Handler handler = (Handler) taskRouter.primary;
    // The event is posted only when the router's primary handler exists, and it carries the time
    // taken now, not when the handler runs it. firstFrameRendered is set either way.
    if (handler != null) {
      long elapsedRealtime = SystemClock.elapsedRealtime();
      handler.post(new FrameRenderedEvent(taskRouter, surface, elapsedRealtime));
    }
    renderer.firstFrameRendered = true;
  }

  @Override
  public void queueInputBuffer(int index, int size, long presentationTimeUs, int flags) {
    ((MediaCodec) this.payload).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
  }

  @Override
  public void onSuccess(JSONObject jSONObject) {
    ((MethodResult) this.payload).success(jSONObject.toString());
  }

  public UUID getCommonUuid() {
    return MediaConstants.COMMON_UUID;
  }

  @Override
  public CoroutineDefaults build(ResultUtils resultUtils) {
    MessageBuilder messageBuilder = MessageBuilder.DEFAULT;
    // Builds a ResourceLoader over the Resources payload with MessageBuilder.DEFAULT.
    return new ResourceLoader((Resources) this.payload, messageBuilder);
  }

  @Override
  public String toString() {
    // Only kind 10 adds the RequestFragment payload to the default text.
    switch (this.kind) {
      case 10:
        return super.toString() + "{fragment=" + (RequestFragment) payload + "}";
      default:
        return super.toString();
    }
  }

  /**
   * Returns the original path when the size can't be read, when no limits are given and
   * imageQuality is at least 100, or when decoding fails. Otherwise it returns the path of a
   * scaled copy in the Activity cache directory.
   */
  public String resizeImage(
      String originalImagePath, Double maxWidth, Double maxHeight, int imageQuality) {
    // bmOptions holds all the information about the image e.g. height, width
    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
    // A bounds-only decode fills outWidth and outHeight without allocating pixels; both stay -1
    // when the file can't be decoded.
    bmOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(originalImagePath, bmOptions);
    ImageSize originalSize = new ImageSize(bmOptions.outWidth, bmOptions.outHeight);

    double originalWidth = originalSize.getWidth();
    double originalHeight = originalSize.getHeight();
    double aspectRatio = originalWidth / originalHeight;

    boolean hasMaxWidth = maxWidth != null;
    boolean hasMaxHeight = maxHeight != null;

    // Each side is capped by its rounded limit; a null limit keeps the original size.
    double width = hasMaxWidth ? Math.min(originalWidth, Math.round(maxWidth)) : originalWidth;
    double height =
        hasMaxHeight ? Math.min(originalHeight, Math.round(maxHeight)) : originalHeight;

    // Scaling happens only when a limit is strictly below the matching original side.
    boolean shouldDownscaleWidth = hasMaxWidth && maxWidth < originalWidth;
    boolean shouldDownscaleHeight = hasMaxHeight && maxHeight < originalHeight;
    boolean hasInvalidDimensions = originalSize.getWidth() == -1 || originalSize.getHeight() == -1;

    // An unreadable size returns the path unchanged, and the values computed above are then never
    // used.
    if (hasInvalidDimensions) {
      return originalImagePath;
    }

    boolean shouldScale = shouldDownscaleWidth || shouldDownscaleHeight;

    if (shouldScale) {
      // The aspect ratio is kept by fitting inside both caps. For 4000x3000 with only maxWidth
      // 1000, newHeight is 750, which is not above the 3000 cap, so the result is 1000x750. Adding
      // maxHeight 500 makes 750 exceed the cap, so width becomes round(500 x 4000/3000) = 667 and
      // the result is 667x500.
      double newHeight = width / aspectRatio;
      double newWidth = height * aspectRatio;

      if (newHeight > height) {
        width = Math.round(newWidth);
      } else {
        height = Math.round(newHeight);
      }
    }

    // If no new width or height were specified, and the given quality is 100,
    // return the path to the original image with no further processing.
    if (maxWidth == null && maxHeight == null && imageQuality >= 100) {
      return originalImagePath;
    }

    ImageSize targetSize = new ImageSize((float) width, (float) height);

    BitmapFactory.Options options = new BitmapFactory.Options();
    int desiredWidth = (int) targetSize.getWidth();
    int desiredHeight = (int) targetSize.getHeight();
    // If necessary, play dimension calcuation to limit memory consumption
    int initialHeight = bmOptions.outHeight;
    int initialWidth = bmOptions.outWidth;
    // inSampleSize makes the decoder skip pixels, so a large source never loads at full size. For
    // 4000x3000 towards 1000x750, the halves are 2000x1500, and the loop doubles 1 to 2 to 4. It
    // stops when 500 falls below 1000, so the image decodes at about 1000x750.
    int inSampleSize = 1;

    if (initialHeight > desiredHeight || initialWidth > desiredWidth) {
      int halfHeight = initialHeight / 2;
      int halfWidth = initialWidth / 2;
      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) >= desiredHeight
          && (halfWidth / inSampleSize) >= desiredWidth) {
        inSampleSize *= 2;
      }
    }

    options.inSampleSize = inSampleSize;
    Bitmap unscaledBitmap = BitmapFactory.decodeFile(originalImagePath, options);

    // A failed decode returns the original path rather than throwing.
    if (unscaledBitmap == null) {
      return originalImagePath;
    }

    File imageFile;
    try {
      // Only the last path segment is kept, so the scaled file lands directly in the cache
      // directory with a scaled_ prefix.
      String[] pathElements = originalImagePath.split("/");
      String originalImageFileName = pathElements[pathElements.length - 1];
      imageFile =
          saveScaledBitmap(
              unscaledBitmap,
              (double) targetSize.getWidth(),
              (double) targetSize.getHeight(),
              imageQuality,
              originalImageFileName);
      String imageFilePath = imageFile.getPath();
      try {
        // Keeping the Exif data in the compressed picture
        ExifData srcExif = new ExifData(originalImagePath);
        ExifData destExif = new ExifData(imageFilePath);

        Utilities.copyExif(srcExif, destExif);
      } catch (Exception e) {
        // An Exif copy failure is only logged, and the scaled file is still returned.
        android.util.Log.e("ImageResizer", "Error preserving Exif data on selected image: " + e);
      }
    } catch (IOException e) {
      // I/O failures while saving are rethrown unchecked, so no path is returned in that case.
      throw new RuntimeException(e);
    }

    return imageFile.getPath();
  }

  /**
   * payload must be an Activity, whose cache directory receives the file.
   */
  public File saveScaledBitmap(
      Bitmap bitmap,
      Double maxWidth,
      Double maxHeight,
      int imageQuality,
      String originalImageFileName)
      throws IOException {
    // intValue drops any fraction, and the sizes passed by resizeImage are already rounded.
    // Filtering is turned off for this scale.
    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth.intValue(), maxHeight.intValue(), false);

    String scaledImageFileName = Strings.concat("/scaled_", originalImageFileName);

    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    Activity activity = (Activity) this.payload;

    if (scaledBitmap.hasAlpha()) {
      android.util.Log.d(
          "ImageResizer",
          "image_picker: compressing is not supported for type PNG. Returning the image with original quality");
    }
    // Bitmaps with alpha are written as PNG, which ignores imageQuality; all others are written as
    // JPEG at imageQuality.
    Bitmap.CompressFormat compressFormat =
        scaledBitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

    scaledBitmap.compress(compressFormat, imageQuality, stream);
    // The name starts with a slash, but File(parent, child) still resolves it inside the cache
    // directory. A later call with the same file name overwrites the earlier output.
    File file = new File(activity.getCacheDir(), scaledImageFileName);
    // Missing parent directories are created before the stream is opened.
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }
    FileOutputStream fos = new FileOutputStream(file);
    // The stream is closed even if the write throws, and the exception still propagates.
    try {
      fos.write(stream.toByteArray());
    } finally {
      fos.close();
    }

    return file;
  }

  public int getImageFormatSupport(Format format) {
    // A missing or non-image MIME type gives all zeros.
    if (format.mimeType == null || !CallbackClickListener.isImage(format.mimeType)) {
      return Capabilities.create(0, 0, 0, 0);
    }
    // The first argument is 4 for the formats listed without conditions, for HEIC/HEIF from SDK 26
    // and for AVIF from SDK 34. It is 1 for those formats on older SDKs and for any other image
    // type.
    switch (format.mimeType) {
      case "image/bmp":
      case "image/jpeg":
      case "image/png":
      case "image/webp":
        return Capabilities.create(4, 0, 0, 0);
      case "image/heic":
      case "image/heif":
        return BuildInfo.sdkInt >= 26
                ? Capabilities.create(4, 0, 0, 0)
                : Capabilities.create(1, 0, 0, 0);
      case "image/avif":
        return BuildInfo.sdkInt >= 34
                ? Capabilities.create(4, 0, 0, 0)
                : Capabilities.create(1, 0, 0, 0);
      default:
        return Capabilities.create(1, 0, 0, 0);
    }
  }
}

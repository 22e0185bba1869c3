package co.belrabex.hypersnapsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public final class Utils {
    /** The text fields of a secure QR, in the order they come after its version mark. */
    private static final String[] SECURE_QR_FIELDS = {"emailMobileIndicator", "referenceId", "name", "dob", "gender",
            "co", "dist", "lm", "house", "loc", "pc", "po", "state", "street", "subdist", "vtc"};
    private static final int SECURE_QR_DELIMITER = 255;

    private Utils() {
    }

    /** The throwable's message, or its class name when it has none. */
    public static String getErrorMessage(Throwable throwable) {
        if (throwable == null) return "";
        String message = throwable.getLocalizedMessage();
        return message != null ? message : throwable.getClass().getName();
    }

    /** The device's first address that is not a loopback one (IPv4 or IPv6); "" when it has none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (java.net.NetworkInterface network : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(network.getInetAddresses())) {
                    if (address.isLoopbackAddress()) continue;
                    boolean isIPv4 = address instanceof java.net.Inet4Address;
                    if (isIPv4 == useIPv4) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            HVLogUtils.e("Utils", "getIPAddress() failed: " + getErrorMessage(e), e);
        }
        return "";
    }

    /** True while the activity is neither finishing nor destroyed. */
    public static boolean isActivityActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Whole minutes from date to now. */
    public static long timeDifferenceInMinutes(Date date) {
        return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - date.getTime());
    }

    /** The video's length in ms; 0 when there is no such file or it can't be read. */
    public static Long getVideoDuration(String path, Context context, MediaMetadataRetriever retriever) {
        if (path == null || !new File(path).isFile()) return 0L;
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (RuntimeException e) {
            HVLogUtils.e("Utils", "getVideoDuration() failed for " + path + ": " + getErrorMessage(e), e);
            return 0L;
        }
    }

    /** Copies the first `seconds` of the video at src to dst, every track, without re-encoding. */
    public static void trimVideo(String src, String dst, int seconds) throws IOException {
        if (src == null || !new File(src).isFile()) throw new IOException("no video at " + src);
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<Integer, Integer> tracks = new HashMap<>();
            int bufferSize = 1 << 20;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks.put(i, muxer.addTrack(format));
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            muxer.start();
            long endUs = TimeUnit.SECONDS.toMicros(seconds);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0 || extractor.getSampleTime() > endUs) break;
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks.get(extractor.getSampleTrackIndex()), buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) muxer.release();
        }
    }

    /**
     * XML as JSON: each element becomes an object of its attributes, under its name in its parent
     * (repeated names gather in an array); an element's text goes under "content", or stands as
     * the value itself when the element has no attributes and no children.
     */
    public static String XMLToJSON(String xml) throws IOException, JSONException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml.trim()));
            JSONObject root = new JSONObject();
            Deque<JSONObject> elements = new ArrayDeque<>();
            Deque<StringBuilder> texts = new ArrayDeque<>();
            elements.push(root);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    JSONObject element = new JSONObject();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    elements.push(element);
                    texts.push(new StringBuilder());
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    JSONObject element = elements.pop();
                    String text = texts.pop().toString().trim();
                    Object value = element;
                    if (!text.isEmpty()) {
                        if (element.length() == 0) value = text;
                        else element.put("content", text);
                    }
                    addChild(elements.peek(), parser.getName(), value);
                }
            }
            if (!texts.isEmpty()) throw new IOException("Not well-formed XML: the text ends with an element still open");
            return root.toString();
        } catch (XmlPullParserException e) {
            throw new IOException("Not well-formed XML: " + e.getMessage(), e);
        }
    }

    private static void addChild(JSONObject parent, String name, Object value) throws JSONException {
        Object existing = parent.opt(name);
        if (existing == null) {
            parent.put(name, value);
        } else if (existing instanceof JSONArray) {
            ((JSONArray) existing).put(value);
        } else {
            parent.put(name, new JSONArray().put(existing).put(value));
        }
    }

    /**
     * A secure QR's digits as JSON: the digits are one big number whose bytes are a GZIP stream of
     * fields split by byte 255. A leading "V2"-style field marks the version; the text fields
     * follow it (the photo and signature bytes after them are left out).
     */
    public static String secureQRDataToJSON(String digits) throws IOException, JSONException {
        byte[] compressed = new BigInteger(digits).toByteArray();
        byte[] data;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
            data = out.toByteArray();
        }
        JSONObject json = new JSONObject();
        int start = 0;
        int field = 0;
        boolean versionRead = false;
        for (int i = 0; i < data.length && field < SECURE_QR_FIELDS.length; i++) {
            if ((data[i] & 0xFF) != SECURE_QR_DELIMITER) continue;
            String value = new String(data, start, i - start, StandardCharsets.ISO_8859_1);
            start = i + 1;
            if (!versionRead) {
                versionRead = true;
                if (value.startsWith("V")) {
                    json.put("version", value);
                    continue;
                }
            }
            json.put(SECURE_QR_FIELDS[field++], value);
        }
        return json.toString();
    }

    /** Told of a file once it is saved. */
    public interface FileOperationCallback {
        void onSaved(File file);
    }

    /** Copies what [uri] points at (a picked file) into [file]. Runs on the caller's thread. */
    public static void copyUriToFile(Context context, Uri uri, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("nothing to read at " + uri);
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
        }
    }
}

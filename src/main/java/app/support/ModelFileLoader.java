/*
 * Memory-maps the bundled model asset read-only and returns the buffer. It opens the asset's file
 * descriptor, maps exactly the byte range the asset occupies, then closes the stream and the
 * descriptor. A mapping stays valid after its channel is closed, so the buffer remains usable
 * after cleanup.
 */
package app.support;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class ModelFileLoader {
    public static MappedByteBuffer loadModelBuffer(Context context) throws IOException {
        java.util.Objects.requireNonNull(context, "Context should not be null.");
        AssetFileDescriptor fileDescriptor = context.getAssets().openFd("yolov5n_224x224_Lite.tflite");

        MappedByteBuffer readOnlyBuffer;
        try {
            FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());

            try {
                FileChannel channel = inputStream.getChannel();
                // The asset may sit inside a larger file, so the map starts at startOffset and
                // spans declaredLength rather than the whole file.
                long startOffset = fileDescriptor.getStartOffset();
                long declaredLength = fileDescriptor.getDeclaredLength();
                readOnlyBuffer = channel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
            } catch (Throwable thr) {
                try {
                    inputStream.close();
                } catch (Throwable closeThr) {
                    thr.addSuppressed(closeThr);
                }
                throw thr;
            }

            inputStream.close();
        } catch (Throwable thr) {
            // The descriptor is closed on every failure path, with the same suppressed-exception
            // handling.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (Throwable closeThr) {
                    thr.addSuppressed(closeThr);
                }
            }
            throw thr;
        }

        fileDescriptor.close();
        return readOnlyBuffer;
    }
}

/*
 * Reads a whole input into one byte array: readStream fills a queue of growing chunks and passes
 * them, with the count of bytes read, to concatChunks, which joins them into the result.
 */
package app.support;

import com.google.firebase.messaging.d_2;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class ByteStreams {

   /**
    * Joins queued chunks into totalLength bytes; the last chunk may be only partly filled, so only
    * the needed prefix is copied. Example: 100 bytes read into a 128-byte chunk gives copyOf to
    * 100, remaining -28, and the loop is skipped.
    */
   public static byte[] concatChunks(ArrayDeque chunks, int totalLength) {
      if(chunks.isEmpty()) {
         return new byte[0];
      } else {
         byte[] first = (byte[])chunks.remove();
         if(first.length == totalLength) {
            return first;
         } else {
            int remaining = totalLength - first.length;
            byte[] result = Arrays.copyOf(first, totalLength);

            while(remaining > 0) {
               byte[] chunk = (byte[])chunks.remove();
               int count = Math.min(remaining, chunk.length);
               System.arraycopy(chunk, 0, result, totalLength - remaining, count);
               remaining -= count;
            }

            return result;
         }
      }
   }

   public static byte[] readStream(d_2 input) throws IOException {
      ArrayDeque chunks = new ArrayDeque(20);
      // Integer.highestOneBit(0) is 0, so the first chunk is 128 bytes; growth below 4096 is
      // fourfold, then twofold: 128, 512, 2048, 8192, 16384.
      int bufferSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));

      // Each new chunk is larger than the last until the maximum array size is reached.
      int nextSize;
      for(int total = 0; total < 2147483639; bufferSize = nextSize) {
         int chunkSize = Math.min(bufferSize, 2147483639 - total);
         byte[] chunk = new byte[chunkSize];
         chunks.add(chunk);
         int offset = 0;

         while(offset < chunkSize) {
            int read = input.read(chunk, offset, chunkSize - offset);
            if(read == -1) {
               return concatChunks(chunks, total);
            }

            offset += read;
            total += read;
         }

         long grown = (long)bufferSize;
         if(bufferSize < 4096) {
            grown *= 4L;
         } else {
            grown *= 2L;
         }

         if(grown > 2147483647L) {
            nextSize = Integer.MAX_VALUE;
         } else if(grown < -2147483648L) {
            nextSize = Integer.MIN_VALUE;
         } else {
            nextSize = (int)grown;
         }
      }

      // Once the cap is filled, one further byte means the input cannot fit.
      if(input.read() != -1) {
         throw new OutOfMemoryError("input is too large to fit in a byte array");
      } else {
         return concatChunks(chunks, 2147483639);
      }
   }
}

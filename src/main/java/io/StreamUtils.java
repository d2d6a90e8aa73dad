package io;

import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utils class for InputStream
 */
public final class StreamUtils {


    /**
     * Default-argument form: when bit 2 of mask is set, bufferSize is ignored and DEFAULT_BUFFER_SIZE (8192)
     * bytes are used. The marker argument is not read.
     */
    public static long copyTo(InputStream from, OutputStream to, int bufferSize, int mask, Object marker) throws IOException {
        return copyTo(from,to, (mask&2)!=0 ? ConstantsKt.DEFAULT_BUFFER_SIZE:bufferSize);
    }

    /**
     * Copy the contents of this as a byte stream to the given output stream, returning the number of
     * bytes copied.
     * @param from InputStream to copy from.
     * @param to OutputStream to copy to.
     * @param bufferSize that is used to copy from this stream to the output stream
     * @return The number of bytes copied.
     * @throws IOException if reading or writing fails
     */
    public static final long copyTo(InputStream from, OutputStream to, int bufferSize) throws IOException {
        Intrinsics.checkNotNullParameter(from, "$this$copyTo");
        Intrinsics.checkNotNullParameter(to, "out");

        byte[] buffer = new byte[bufferSize];
        int read = from.read(buffer);
        long bytesCopied = 0;

        // A negative count marks end of stream. The total is a long so copies past 2 GiB do not
        // overflow.
        while (read>=0) {
            to.write(buffer,0,read);
            bytesCopied += read;

            read = from.read(buffer);
        }

        return bytesCopied;
    }
}

/*
 * Wraps Kotlin's lazy and Okio's buffer for the cloud-config update flow, and gunzips reply
 * bodies.
 */
package lib.common.util.ext;

import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSource;
import okio.Okio;
import okio.Sink;

/** Helpers of the cloud-config update flow. */
public final class ValueUtils {
    private ValueUtils() {
    }

    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }

    public static BufferedSink buffer(Sink sink) {
        return Okio.buffer(sink);
    }

    /** Gunzips a reply body. */
    public static byte[] unpack(byte[] body) throws IOException {
        // Reads the whole decompressed body into memory; data that is not valid gzip throws
        // IOException.
        return Okio.buffer(new GzipSource(new Buffer().write(body))).readByteArray();
    }
}

/*
 * Sends a check-update request for a list of configs. requestUpdate builds a SystemCondition from
 * the match conditions, first reselecting each dimension when gray is positive. It then encodes
 * the request with Wire, gzips it and Base64-encodes the result inline with the URL encoder's
 * settings. The text is appended as the body query parameter. The request goes out through
 * HttpClient with a product-id header. A 200 response with a body is unpacked and decoded; any
 * other outcome is logged and turned into a response carrying only the HTTP code, or -1 when no
 * response arrived.
 */
package cloudconfig.update;

import app.config.dynamic.ConditionParams;
import app.config.dynamic.util.Base64Encoder;
import app.config.net.HttpClient;
import app.config.net.HttpRequest;
import app.config.net.HttpResponse;
import app.logging.Logger;

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.SystemCondition;
import com.squareup.wire.ProtoAdapter;

import common.text.support.util.TextBuilders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import lib.common.util.ext.ValueUtils;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;
import okio.Sink;

import org.jetbrains.annotations.NotNull;

public final class UpdateRequestSender {
    public final HttpClient client;
    public final Logger logger;
    public final String productId;
    public final ConditionParams matchConditions;

    public UpdateRequestSender(@NotNull HttpClient client, @NotNull Logger logger, @NotNull String productId, @NotNull ConditionParams matchConditions) {
        this.client = client;
        this.logger = logger;
        this.productId = productId;
        this.matchConditions = matchConditions;
    }

    /**
     * Logs at info level; bit 0 of mask selects the "Request" tag, otherwise the tag is null, and
     * every call here passes 1.
     */
    public static void log(UpdateRequestSender sender, Object message, String tag, int mask) {
        String logTag = (mask & 1) != 0 ? "Request" : null;
        Logger.i(sender.logger, logTag, String.valueOf(message), null, null, 12);
    }

    @NotNull
    public final CheckUpdateConfigResponse requestUpdate(@NotNull String checkUpdateUrl, @NotNull List<CheckUpdateConfigItem> checkConfigs, int gray) {
        try {
            ConditionParams conditions = this.matchConditions;
            // A positive gray builds a copy whose dimensions each pass through select with gray
            // and their dimension index, while tag, flags and customParams are copied unchanged;
            // gray of 0 or less uses the stored conditions as they are.
            if (gray > 0) {
                String tag = conditions.tag;
                String dimen9 = conditions.select(gray, 9, conditions.dimen9, "");
                String packageName = conditions.select(gray, 0, conditions.packageName, "");
                // The integer dimensions get a default of 0 and come back through Number before
                // intValue.
                int dimen1 = ((Number) conditions.select(gray, 1, conditions.dimen1, 0)).intValue();
                String dimen2 = conditions.select(gray, 2, conditions.dimen2, "");
                String dimen3 = conditions.select(gray, 3, conditions.dimen3, "");
                String dimen4 = conditions.select(gray, 4, conditions.dimen4, "");
                int dimen6 = ((Number) conditions.select(gray, 6, conditions.dimen6, 0)).intValue();
                String dimen5 = conditions.select(gray, 5, conditions.dimen5, "");
                String dimen7 = conditions.select(gray, 7, conditions.dimen7, "");
                int dimen10 = ((Number) conditions.select(gray, 10, conditions.dimen10, 0)).intValue();
                int flags = conditions.flags;
                Map<String, String> customParams = conditions.customParams;
                conditions = new ConditionParams(tag, dimen9, packageName, dimen1, dimen2, dimen3, dimen4, dimen6, dimen5, dimen7, dimen10, flags, customParams);
            }

            String productId = this.productId;
            String dimen9 = conditions.dimen9;
            String packageName = conditions.packageName;
            Integer dimen1 = conditions.dimen1;
            String dimen2 = conditions.dimen2;
            String dimen3 = conditions.dimen3;
            String dimen4 = conditions.dimen4;
            Integer dimen6 = conditions.dimen6;
            String dimen5 = conditions.dimen5;
            String dimen7 = conditions.dimen7;
            Integer dimen10 = conditions.dimen10;
            Integer flags = conditions.flags;
            // SystemCondition's argument order differs from the ConditionParams constructor above
            // (dimen5 before dimen6, dimen9 after dimen7), so keep each value matched to its slot
            // when editing.
            SystemCondition condition = new SystemCondition(packageName, dimen1, dimen2, dimen3, dimen4, dimen5, dimen6, dimen7, dimen9, dimen10,
                    flags, null, 2048, null);
            Map<String, String> customParams = conditions.customParams;
            CheckUpdateConfigRequest request = new CheckUpdateConfigRequest(checkConfigs, productId, condition, customParams, null, 16, null);
            Base64Encoder encoder = Base64Encoder.URL_ENCODER;
            // Wire's generated ADAPTER serializes the request to protobuf bytes.
            byte[] requestBytes = CheckUpdateConfigRequest.ADAPTER.encode(request);

            // gzip the encoded request
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(requestBytes.length);
            byte[] gzipped;
            try {
                Sink sink = Okio.sink(byteOutputStream);
                BufferedSink gzipSink = ValueUtils.buffer(new GzipSink(sink));
                try {
                    gzipSink.write(requestBytes);
                } finally {
                    // Closing the gzip sink flushes it and writes the gzip trailer, so toByteArray
                    // must run after this close or the stream would be truncated.
                    gzipSink.close();
                }
                gzipped = byteOutputStream.toByteArray();
            } catch (Throwable e) {
                // On any failure the byte stream is closed and the same throwable is rethrown to
                // the outer handler.
                byteOutputStream.close();
                throw e;
            }
            byteOutputStream.close();

            // Base64-encode the gzipped bytes with the URL encoder
            int gzippedLength = gzipped.length;
            int encodedLength;
            // With padding every started 3-byte group costs 4 characters: 10 bytes give (10 + 2) /
            // 3 * 4 = 16.
            if (encoder.doPadding) {
                encodedLength = (gzippedLength + 2) / 3 * 4;
            } else {
                int remainder = gzippedLength % 3;
                int fullGroups = gzippedLength / 3 * 4;
                if (remainder == 0) {
                    remainder = 0;
                } else {
                    // Without padding a leftover of 1 byte needs 2 characters and 2 bytes need 3,
                    // so 10 bytes give 3 * 4 + 2 = 14.
                    remainder++;
                }
                encodedLength = fullGroups + remainder;
            }
            int lineMax = encoder.lineMax;
            if (lineMax > 0) {
                // Separators go between lines, not after the last one, hence (length - 1) /
                // lineMax; 16 characters with lineMax 76 add none.
                encodedLength += (encodedLength - 1) / lineMax * encoder.lineSeparator.length;
            }
            byte[] encoded = new byte[encodedLength];
            int sourceEnd = gzipped.length;
            char[] alphabet;
            if (encoder.urlSafe) {
                alphabet = Base64Encoder.URL_SAFE_ALPHABET;
            } else {
                alphabet = Base64Encoder.STANDARD_ALPHABET;
            }
            // Only whole 3-byte groups go through the main loop. When lines are limited, a chunk
            // is capped at lineMax / 4 * 3 bytes so it fills exactly one line, for example 57
            // bytes for a 76-character line.
            int chunkLength = sourceEnd / 3 * 3;
            int fullEnd = chunkLength;
            int lineLimit = encoder.lineMax;
            if (lineLimit > 0) {
                int lineChunk = lineLimit / 4 * 3;
                if (chunkLength > lineChunk) {
                    chunkLength = lineChunk;
                }
            }
            int sourcePos = 0;
            int destPos = 0;
            int chunkEnd;
            // Each pass encodes one chunk, which is one output line when lines are limited.
            for (; sourcePos < fullEnd; sourcePos = chunkEnd) {
                chunkEnd = Math.min(sourcePos + chunkLength, fullEnd);
                int out = destPos;
                int last;
                // Three bytes pack into 24 bits and leave as four 6-bit alphabet indices: 0x4D
                // 0x61 0x6E give 0x4D616E and indices 19, 22, 5, 46.
                for (int in = sourcePos; in < chunkEnd; in = last + 1) {
                    int second = in + 1;
                    int high = (gzipped[in] & 0xff) << 16;
                    last = second + 1;
                    int bits = high | (gzipped[second] & 0xff) << 8 | gzipped[last] & 0xff;
                    int pos1 = out + 1;
                    encoded[out] = (byte) alphabet[bits >>> 18 & 0x3f];
                    int pos2 = pos1 + 1;
                    encoded[pos1] = (byte) alphabet[bits >>> 12 & 0x3f];
                    int pos3 = pos2 + 1;
                    encoded[pos2] = (byte) alphabet[bits >>> 6 & 0x3f];
                    out = pos3 + 1;
                    encoded[pos3] = (byte) alphabet[bits & 0x3f];
                }
                // Each 3 input bytes produced 4 output characters.
                int written = (chunkEnd - sourcePos) / 3 * 4;
                destPos += written;
                // A separator follows only a full line with more input after it, which matches the
                // separator count added to encodedLength.
                if (written == encoder.lineMax && chunkEnd < sourceEnd) {
                    byte[] separator = encoder.lineSeparator;
                    int separatorLength = separator.length;
                    int separatorIndex = 0;
                    while (separatorIndex < separatorLength) {
                        encoded[destPos] = separator[separatorIndex];
                        separatorIndex++;
                        destPos++;
                    }
                }
            }
            int end;
            // One or two bytes remain past the last whole group.
            if (sourcePos < sourceEnd) {
                int nextPos = sourcePos + 1;
                int first = gzipped[sourcePos] & 0xff;
                int pos = destPos + 1;
                // The first character takes the top 6 bits of the leftover byte.
                encoded[destPos] = (byte) alphabet[first >> 2];
                // A single leftover byte yields 2 characters, its low 2 bits shifted into the
                // second, plus two '=' (61) when padding.
                if (nextPos == sourceEnd) {
                    destPos = pos + 1;
                    encoded[pos] = (byte) alphabet[first << 4 & 0x3f];
                    if (encoder.doPadding) {
                        int padPos = destPos + 1;
                        encoded[destPos] = 61;
                        destPos = padPos + 1;
                        encoded[padPos] = 61;
                    }
                    end = destPos;
                } else {
                    // Two leftover bytes yield 3 characters, plus one '=' when padding.
                    int second = gzipped[nextPos] & 0xff;
                    int pos2 = pos + 1;
                    encoded[pos] = (byte) alphabet[first << 4 & 0x3f | second >> 4];
                    destPos = pos2 + 1;
                    encoded[pos2] = (byte) alphabet[second << 2 & 0x3f];
                    if (encoder.doPadding) {
                        end = destPos + 1;
                        encoded[destPos] = 61;
                    } else {
                        end = destPos;
                    }
                }
            } else {
                end = destPos;
            }
            // The array is trimmed when the bytes written differ from the precomputed length.
            if (end != encodedLength) {
                encoded = Arrays.copyOf(encoded, end);
            }
            int encodedSize = encoded.length;
            // This String constructor sets each char's high byte to the given 0, turning each
            // ASCII Base64 byte directly into one char.
            String body = new String(encoded, 0, 0, encodedSize);

            StringBuilder builder = new StringBuilder();
            // A URL that already has a '?' gets "&body=…", otherwise "?body=…", and
            // cloudConfigVersion always follows.
            boolean hasQuery = StringsKt.contains(checkUpdateUrl, "?", false);
            String url = builder.append(TextBuilders.newBuilder(checkUpdateUrl).append(hasQuery ? '&' : '?').toString()).append("body=").append(body)
                    .append("&cloudConfigVersion=2.3.2.1").toString();
            HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder();
            requestBuilder.url(url);
            String requestProductId = request.getProduct_id();
            // The product id header falls back to an empty string when the request has none.
            requestBuilder.header("cloud_conf_product_id", requestProductId != null ? requestProductId : "");
            // Sets the request's timeouts from 10000, 10000 and -1.
            requestBuilder.setTimeouts(10000, 10000, -1);
            HttpRequest httpRequest = requestBuilder.build();
            HttpResponse response = null;

            try {
                response = this.client.execute(httpRequest);
                // Only status 200 with a non-null body counts as success; the body is read again
                // and null-checked before decoding.
                if (response.code == 200 && response.body() != null) {
                    ProtoAdapter<CheckUpdateConfigResponse> adapter = CheckUpdateConfigResponse.ADAPTER;
                    byte[] responseBody = response.body();
                    if (responseBody == null) {
                        throw new NullPointerException();
                    }
                    // The body passes through ValueUtils.unpack before Wire decodes it as
                    // CheckUpdateConfigResponse.
                    CheckUpdateConfigResponse result = adapter.decode(ValueUtils.unpack(responseBody));
                    String message = "url: " + httpRequest.url + " \n request: " + request + " \n response: " + result;
                    Logger.d(logger, "Request", message, null, null, 12);
                    return result;
                }
                // Any other status, or a 200 without a body, is logged with its reason, headers
                // and body text decoded as UTF-8, then falls through to the fallback response.
                StringBuilder failure = new StringBuilder().append("url: ").append(httpRequest.url).append(" , request: ")
                        .append(request).append(" \n error response: code[").append(response.code).append("], reason: ")
                        .append(response.message).append(", \n header[").append(response.headers).append("],\n body:[");
                byte[] errorBody = response.body();
                String errorText;
                if (errorBody != null) {
                    errorText = new String(errorBody, Charsets.UTF_8);
                } else {
                    errorText = null;
                }
                log(this, failure.append(errorText).append("] ").toString(), null, 1);
            } catch (IOException e) {
                StringBuilder errorBuilder = TextBuilders.newBuilder("url: ");
                errorBuilder.append(httpRequest.url);
                errorBuilder.append(" , request: ");
                errorBuilder.append(request);
                errorBuilder.append(" \n error :");
                errorBuilder.append(e);
                errorBuilder.append(' ');
                log(this, errorBuilder.toString(), null, 1);
            } catch (TimeoutException e) {
                StringBuilder errorBuilder = TextBuilders.newBuilder("url: ");
                errorBuilder.append(httpRequest.url);
                errorBuilder.append(" , request: ");
                errorBuilder.append(request);
                errorBuilder.append(" \n error :");
                errorBuilder.append(e);
                errorBuilder.append("  ");
                log(this, errorBuilder.toString(), null, 1);
            }

            // response stays null only when execute threw, giving code -1; otherwise the HTTP code
            // is kept, so a 404 yields a response with code 404 and no other fields.
            Integer code = response != null ? Integer.valueOf(response.code) : Integer.valueOf(-1);
            return new CheckUpdateConfigResponse(code, null, null, null, null, 30, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception escape undeclared; the RuntimeException
        // return type is never produced and only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

// Stand-in for the HTTP centre's OkHttp-shaped client: HTTP/1.1 over a socket (TLS for https), one listener per call.
package com.heytap.nearx.okhttp3;

import com.heytap.nearx.tap.CallAttachments;

import net.client.common.model.CallTiming;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A minimal HTTP/1.1 GET client. Unlike OkHttp, it keeps no connection pool, opens a new socket
 * for each request and each redirect hop, and never consults a proxy selector.
 */
public final class OkHttpClient {

    private static final int TIMEOUT_MILLIS = 10_000;

    /** Redirects followed per call before it fails, as in the client this stands in for. */
    private static final int MAX_FOLLOW_UPS = 20;

    private final EventListener.Factory eventListenerFactory;

    public OkHttpClient(EventListener.Factory eventListenerFactory) {
        this.eventListenerFactory = eventListenerFactory;
    }

    public Call newCall(Request request) {
        return new RealCall(request);
    }

    private final class RealCall implements Call {

        private final Request request;

        RealCall(Request request) {
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        /**
         * Unlike OkHttp, a second execute of the same call is not refused: it runs again with a
         * new listener.
         */
        @Override
        public Response execute() throws IOException {
            EventListener listener = eventListenerFactory.create(this);
            CallAttachments.setTiming(this, new CallTiming());
            listener.callStart(this);
            try {
                HttpUrl url = request.url;
                // Every 3xx with a Location is followed here, 304 included, whereas OkHttp follows
                // only 300 to 303, 307 and 308.
                Response response = run(listener, url);
                // A 3xx with a Location is followed on the same call: each hop is a new attempt.
                for (int hops = 0; response.code >= 300 && response.code <= 399 && response.header("Location") != null; hops++) {
                    if (hops == MAX_FOLLOW_UPS) {
                        throw new ProtocolException("Too many follow-up requests: " + (hops + 1));
                    }
                    url = url.resolve(response.header("Location"));
                    response = run(listener, url);
                }
                listener.callEnd(this);
                return response;
            } catch (IOException e) {
                listener.callFailed(this, e);
                throw e;
            }
        }

        private Response run(EventListener listener, HttpUrl url) throws IOException {
            listener.dnsStart(this, url.host());
            List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(url.host()));
            // Resolved by the local resolver: dnsType 0, on the call and on its route alike.
            CallAttachments.setDnsType(this, 0);
            listener.dnsEnd(this, url.host(), addresses);

            // Only the first resolved address is tried, whereas OkHttp moves on to the next one
            // when a connect fails.
            InetSocketAddress address = new InetSocketAddress(addresses.get(0), url.port());
            Proxy proxy = Proxy.NO_PROXY;
            listener.connectStart(this, address, proxy);
            Socket socket = new Socket();
            try {
                socket.connect(address, TIMEOUT_MILLIS);
                socket.setSoTimeout(TIMEOUT_MILLIS);
                listener.connectSocketEnd(this, address, proxy);
                if (url.isHttps()) {
                    listener.secureConnectStart(this);
                    SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                            .createSocket(socket, url.host(), url.port(), true);
                    ssl.startHandshake();
                    socket = ssl;
                    listener.secureConnectEnd(this, new Handshake());
                }
            } catch (IOException e) {
                socket.close();
                listener.connectFailed(this, address, proxy, null, e);
                throw e;
            }
            listener.connectEnd(this, address, proxy, Protocol.HTTP_1_1);

            Route route = new Route(new Address(request.networkType()), address, 0);
            Connection connection = new Connection() {
                @Override
                public Route route() {
                    return route;
                }

                @Override
                public Protocol protocol() {
                    return Protocol.HTTP_1_1;
                }
            };
            try (Socket open = socket) {
                listener.connectionAcquired(this, connection);
                listener.newSteam(this);
                Response response = exchange(listener, open, url);
                listener.connectionReleased(this, connection);
                return response;
            }
        }

        private Response exchange(EventListener listener, Socket socket, HttpUrl url) throws IOException {
            listener.requestHeadersStart(this);
            StringBuilder head = new StringBuilder("GET ").append(url.target())
                    .append(" HTTP/1.1\r\nHost: ").append(url.host()).append(':').append(url.port())
                    .append("\r\nConnection: close\r\n");
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream out = socket.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            listener.requestHeadersEnd(this, request);
            out.flush();
            listener.requestEnd(this, true);

            InputStream in = new BufferedInputStream(socket.getInputStream());
            listener.responseHeadersStart(this);
            String[] status = readLine(in).split(" ", 3);
            if (status.length < 2 || !status[0].startsWith("HTTP/")) {
                throw new IOException("Unexpected status line: " + String.join(" ", status));
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                // A repeated header name keeps only its last value, unlike OkHttp, which keeps
                // every value.
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            int code = Integer.parseInt(status[1]);
            String message = status.length > 2 ? status[2] : "";
            listener.responseHeadersEnd(this, new Response(code, message, headers, new byte[0]));

            listener.responseBodyStart(this);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String length = headers.get("Content-Length");
            // Without Content-Length, the body runs to the end of the stream. A chunked body keeps
            // its chunk framing, which OkHttp would decode.
            long left = length != null ? Long.parseLong(length) : Long.MAX_VALUE;
            byte[] buffer = new byte[8192];
            for (int n; left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1; left -= n) {
                body.write(buffer, 0, n);
            }
            if (length != null && left > 0) {
                throw new IOException("Body ended " + left + " bytes early");
            }
            listener.responseBodyEnd(this, body.size());
            Response response = new Response(code, message, headers, body.toByteArray());
            listener.responseEnd(this, true, response);
            return response;
        }

        private String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != '\n'; b = in.read()) {
                if (b == -1) {
                    throw new IOException("Connection closed in the response head");
                }
                line.write(b);
            }
            return line.toString(StandardCharsets.UTF_8.name()).replace("\r", "");
        }
    }
}

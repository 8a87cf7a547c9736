/*
 * Tests QuicEventListener by running real calls through a client whose listener factory wraps a
 * delegate listener, an EventDispatcher and an HttpStatHelper. The dispatcher records each event
 * type and checks that the event belongs to the call under test. The delegate records which of its
 * four overridden callbacks were forwarded, and the stat callback collects every report. Each test
 * checks the event order, the forwarded callbacks and the single report per call, whose list
 * fields hold one comma-separated entry per attempt, for a success, a redirect, a refused
 * connection and an unknown host.
 */
package net.sydavik.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.heytap.nearx.okhttp.extension.StatConfig;
import com.heytap.nearx.okhttp3.Call;
import com.heytap.nearx.okhttp3.EventListener;
import com.heytap.nearx.okhttp3.OkHttpClient;
import com.heytap.nearx.okhttp3.Request;
import com.heytap.nearx.tap.CallAttachments;
import com.heytap.nearx.tap.RequestTracker;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.sun.net.httpserver.HttpServer;

import net.client.common.EventType;
import net.client.common.Events.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static net.client.common.EventType.*;

@RunWith(RobolectricTestRunner.class)
public class QuicEventListenerTest {

    private final List<EventType> events = new ArrayList<>();
    private final List<String> delegated = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    /**
     * Assigned in call() before execute, so the dispatcher's identity check compares against the
     * call under test.
     */
    private Call call;

    private Call call(String url) {
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.register((type, args) -> {
            // Each event carries its CallEvent as the first argument.
            assertSame(call, ((CallEvent) args[0]).getCall());
            events.add(type);
        });
        // Only these four callbacks are recorded; other callbacks the listener forwards would
        // leave no trace in delegated.
        EventListener delegate = new EventListener() {
            @Override
            public void callStart(Call c) {
                delegated.add("callStart");
            }

            @Override
            public void newSteam(Call c) {
                delegated.add("newSteam");
            }

            @Override
            public void callEnd(Call c) {
                delegated.add("callEnd");
            }

            @Override
            public void callFailed(Call c, IOException ioe) {
                delegated.add("callFailed");
            }
        };
        // Every report must use the id "call"; its values map is kept for assertions.
        HttpStatHelper helper = new HttpStatHelper(new StatConfig(100, (code, category, id, values) -> {
            assertEquals("call", id);
            reports.add(values);
        }));
        OkHttpClient client = new OkHttpClient(c -> new QuicEventListener(delegate, dispatcher, helper));
        call = client.newCall(new Request.Builder().url(url).build());
        return call;
    }

    /**
     * Each named field must split into one item per attempt. For example, the redirect test has
     * two attempts, so "protocols" must hold two comma-separated entries. An empty field still
     * splits into one item.
     */
    private void assertAttempts(int attempts, Map<String, String> report) {
        for (String list : Arrays.asList("protocols", "dns_times", "connect_times", "tls_times", "request_times",
                "response_header_times", "ips", "routes")) {
            assertEquals(list, attempts, report.get(list).split(",").length);
        }
    }

    @Test
    public void loopbackCallRecordsEachPhaseAndReportsOneSuccess() throws Exception {
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stat", exchange -> {
            // A declared length of 2 matches the "ok" body.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            assertEquals("ok", new String(call("http://127.0.0.1:" + port + "/stat?q=1").execute().body()));
        } finally {
            server.stop(0);
        }

        // Every phase of one HTTP/1.1 attempt, in order, with no TLS events for a plain http URL.
        assertEquals(Arrays.asList(CALL_START, DNS_START, DNS_END, CONNECTION_START, CONNECTION_END,
                CONNECTION_ACQUIRED, REQUEST_HEADER_START, REQUEST_HEADER_END, RESPONSE_HEADER_START,
                RESPONSE_HEADER_END, RESPONSE_BODY_START, RESPONSE_BODY_END, CONNECTION_RELEASED, CALL_END), events);
        // newSteam appears once, for the single attempt.
        assertEquals(Arrays.asList("callStart", "newSteam", "callEnd"), delegated);
        assertNotEquals(0L, CallAttachments.getTiming(call).callEnd);
        assertEquals("127.0.0.1", RequestTracker.INSTANCE.connectionAddress(call.request()));
        assertEquals(Integer.valueOf(200), RequestTracker.INSTANCE.responseCode(call.request()));

        assertEquals(1, reports.size());
        Map<String, String> report = reports.get(0);
        assertEquals("127.0.0.1", report.get("host"));
        // The report's path leaves out the query string ?q=1.
        assertEquals("/stat", report.get("path"));
        assertEquals("200", report.get("code"));
        assertEquals("HTTP_1_1", report.get("protocols"));
        // The single route is loopback, reported as TYPE_LOCAL.
        assertEquals("TYPE_LOCAL", report.get("routes"));
        assertEquals("true", report.get("success"));
        assertAttempts(1, report);
    }

    @Test
    public void aRedirectIsFollowedOnTheSameCallAndReportedOnceWithBothAttempts() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/ping");
            // A 302 with length -1 has no body; the relative Location sends the client to /ping on
            // the same server.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/ping", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            assertEquals(200, call("http://127.0.0.1:" + server.getAddress().getPort() + "/moved").execute().code);
        } finally {
            server.stop(0);
        }

        // Both attempts belong to one call, so callStart and callEnd appear once and newSteam
        // appears once per attempt.
        assertEquals(Arrays.asList("callStart", "newSteam", "newSteam", "callEnd"), delegated);
        assertEquals(1, reports.size());
        Map<String, String> report = reports.get(0);
        assertEquals("200", report.get("code"));
        assertEquals("true", report.get("success"));
        assertAttempts(2, report);
    }

    @Test
    public void refusedConnectionFillsTheAttemptsRequestSlotsWithZero() throws Exception {
        int port;
        // Binds a free port and closes it at once, so a connection to that port is expected to be
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        try {
            call("http://127.0.0.1:" + port + "/stat").execute();
            fail();
        } catch (ConnectException expected) {
            // reported below
        }

        // The call fails after CONNECTION_FAILED, so no request or response events follow.
        assertEquals(Arrays.asList(CALL_START, DNS_START, DNS_END, CONNECTION_START, CONNECTION_FAILED, CALL_FAILED),
                events);
        assertEquals(Arrays.asList("callStart", "callFailed"), delegated);
        assertEquals(1, reports.size());
        Map<String, String> report = reports.get(0);
        // No protocol was negotiated, so the list holds "HTTP". The request and response slots of
        // the failed attempt are filled with 0.
        assertEquals("HTTP", report.get("protocols"));
        assertEquals("0", report.get("request_times"));
        assertEquals("0", report.get("response_header_times"));
        assertTrue(report.get("connect_errors").contains("ConnectException"));
        assertEquals("false", report.get("success"));
        assertAttempts(1, report);
    }

    @Test
    public void unknownHostFailsTheCallWithHttpStandingInForTheProtocol() throws Exception {
        try {
            // The reserved .invalid domain does not resolve, so the call fails during DNS.
            call("http://stat.invalid/stat").execute();
            fail();
        } catch (UnknownHostException expected) {
            // reported below
        }

        // DNS_START has no DNS_END, and no connection is tried.
        assertEquals(Arrays.asList(CALL_START, DNS_START, CALL_FAILED), events);
        assertEquals(1, reports.size());
        Map<String, String> report = reports.get(0);
        assertEquals("stat.invalid", report.get("host"));
        assertEquals("HTTP", report.get("protocols"));
        // The single protocol field stays empty while the protocols list still reports "HTTP".
        assertEquals("", report.get("protocol"));
        assertTrue(report.get("error").contains("UnknownHostException"));
        assertEquals("false", report.get("success"));
        // Each timing list holds a single "0", one entry for the one failed attempt.
        for (String list : Arrays.asList("dns_times", "connect_times", "tls_times", "request_times",
                "response_header_times")) {
            assertEquals(list, "0", report.get(list));
        }
    }
}

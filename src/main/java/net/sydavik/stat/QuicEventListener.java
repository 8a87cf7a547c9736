/*
 * Forwards each callback to an optional delegate listener and most of them to an optional event
 * dispatcher, stamps uptime milliseconds into the call's CallTiming, and builds a per-call
 * CallStat that is reported through HttpStatHelper. callStart creates the CallStat and attaches it
 * to the call, and later callbacks read it back through CallAttachments. DNS, connect and TLS
 * durations are kept in instance fields between callbacks and are appended to parallel lists in
 * the stat once per connection attempt, by connectionAcquired, connectFailed or callFailed. These
 * fields belong to the listener, not to a call, so they hold whatever the most recent callback
 * set. QUIC timings are reported only when the stat's protocol is exactly "QUIC".
 */
package net.sydavik.stat;

import android.os.SystemClock;

import net.client.common.EventType;
import net.client.common.Events.EventDispatcher;
import net.client.common.model.CallTiming;
import net.client.common.model.RouteType;

import shared.util.lang.ext.ValueUtils;

import com.heytap.nearx.okhttp3.Call;
import com.heytap.nearx.okhttp3.Connection;
import com.heytap.nearx.okhttp3.EventListener;
import com.heytap.nearx.okhttp3.Handshake;
import com.heytap.nearx.okhttp3.HttpUrl;
import com.heytap.nearx.okhttp3.Protocol;
import com.heytap.nearx.okhttp3.Request;
import com.heytap.nearx.okhttp3.Response;
import com.heytap.nearx.tap.CallAttachments;
import com.heytap.nearx.tap.RequestTracker;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.nearx.taphttp.statitics.bean.CallStat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.List;

public final class QuicEventListener extends EventListener {

    /**
     * Gets every overridden callback right after the superclass call; null skips forwarding.
     */
    public final EventListener delegate;

    /**
     * Receives an EventType and a new CallEvent wrapping the call, plus the callback's arguments;
     * null turns dispatching off.
     */
    public final EventDispatcher eventDispatcher;

    /**
     * Creates the CallStat in callStart and takes every report; when null, callStart attaches no
     * new stat and all reports are skipped.
     */
    public final HttpStatHelper statHelper;

    /**
     * Compared by isQuic with the stat's protocol name, exactly and case-sensitively.
     */
    public final String quicProtocol = "QUIC";

    /**
     * Clamped DNS duration set by dnsEnd and copied into the stat by addTimings and connectFailed.
     * It is cleared only on a redirect, so an attempt that does no lookup reports the previous
     * value.
     */
    public long dnsTime;

    /**
     * Clamped connect duration set by connectEnd. It is recorded the same way as dnsTime and
     * cleared only on a redirect.
     */
    public long connectTime;

    /**
     * Clamped TLS duration set by secureConnectEnd. It is recorded the same way as dnsTime and
     * cleared only on a redirect.
     */
    public long tlsTime;

    /**
     * Set by connectFailed after it has appended that attempt's entries, and cleared by dnsStart
     * and requestHeadersStart. While it is set, callFailed does not append entries, so one failed
     * attempt is not counted twice.
     */
    public boolean connectionFailed;

    public QuicEventListener(EventListener delegate, EventDispatcher eventDispatcher, HttpStatHelper statHelper) {
        this.delegate = delegate;
        this.eventDispatcher = eventDispatcher;
        this.statHelper = statHelper;
    }

    /**
     * Never negative, so an unset or out-of-order end counts as zero. For example, start 100 and
     * end 130 give 30, while start 120 and end 0 give 0.
     */
    public final long duration(long start, long end) {
        return start > end ? 0 : end - start;
    }

    /**
     * Closes the call's timing. For a QUIC stat it also reports the body time as the raw
     * difference responseBodyEnd minus responseBodyStart, through callQuicBody with success.
     * Non-QUIC success is reported earlier, in responseHeadersEnd.
     */
    @Override
    public void callEnd(Call call) {
        super.callEnd(call);

        if (delegate != null) {
            delegate.callEnd(call);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.CALL_END, new CallEvent(call));
        }

        // Runs before the stat is read, so the timing is closed even when no stat is attached.
        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.end();
        }

        CallStat stat = CallAttachments.getCallStat(call);
        if (stat != null && isQuic(stat.getProtocol())) {
            CallTiming callTiming = CallAttachments.getTiming(call);
            if (callTiming != null) {
                stat.setQuicBodyTime(callTiming.responseBodyEnd - callTiming.responseBodyStart);
                if (statHelper != null) {
                    statHelper.callQuicBody(stat, true);
                }
            }
        }
    }

    /**
     * Closes the timing and reports the exception. If no connect failure was recorded for this
     * attempt, it also appends the attempt's timings with zero-filled gaps. Then it sends the
     * failure report, and for QUIC a failed body report.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);

        if (delegate != null) {
            delegate.callFailed(call, ioe);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.CALL_FAILED, new CallEvent(call), ioe);
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.end();
        }

        CallStat stat = CallAttachments.getCallStat(call);
        if (stat != null) {
            if (statHelper != null) {
                statHelper.callException(stat, ioe);
            }
            // A lookup failure adds "HTTP" to the protocols list, the same fallback name
            // connectFailed uses when no protocol is known.
            if (ioe instanceof UnknownHostException) {
                stat.getProtocols().add("HTTP");
            }

            // connectFailed has already recorded the timings when connectionFailed is set.
            if (!connectionFailed) {
                // Here the connection succeeded or was never tried, so the current field values
                // become this attempt's entries.
                CallTiming time = CallAttachments.getTiming(call);
                if (time != null) {
                    addTimings(stat, time);
                    // The lists are aligned per attempt, and the request list may trail the
                    // connect list by at most one. For example, with 3 connect entries (after
                    // addTimings) and 1 request entry, a 0 is added to bring it to 2, and the
                    // measured entry below makes 3.
                    if ((stat.getConnectTimes().size() - stat.getRequestTimes().size()) == 2) {
                        stat.getRequestTimes().add(0L);
                    }
                    // If response headers never started, the end stamp is still 0 and duration
                    // gives 0.
                    stat.getRequestTimes().add(duration(time.requestHeadersStart, time.responseHeadersStart));
                    // Applies the same lag-by-two padding to the response header list against the
                    // request list.
                    if ((stat.getRequestTimes().size() - stat.getResponseHeaderTimes().size()) == 2) {
                        stat.getResponseHeaderTimes().add(0L);
                    }
                    // No headers were received, so this attempt's response header slot is 0.
                    stat.getResponseHeaderTimes().add(0L);
                }
            }

            if (statHelper != null) {
                statHelper.callEnd(stat, false);
            }
            // QUIC calls get a failed body report as well as the general failure report.
            if (isQuic(stat.getProtocol()) && statHelper != null) {
                statHelper.callQuicBody(stat, false);
            }
        }
    }

    /**
     * Marks the call start and has statHelper create a stat keyed by host, encoded path and the
     * request's network type. Every stat branch in later callbacks depends on the stat attached
     * here.
     */
    @Override
    public void callStart(Call call) {
        super.callStart(call);
        if (delegate != null) {
            delegate.callStart(call);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.CALL_START, new CallEvent(call));
        }
        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.callStart = SystemClock.uptimeMillis();
        }
        HttpUrl url = call.request().url;
        if (statHelper != null) {
            CallStat stat = statHelper.callStart(url.host(), url.encodedPath(), call.request().networkType());
            if (stat != null) {
                CallAttachments.setCallStat(call, stat);
            }
        }
    }

    /**
     * Stamps connectEnd and turns the connect interval into both connectTime and the stat's QUIC
     * connect time.
     */
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);


        if (delegate != null) {
            delegate.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
        if (eventDispatcher != null) {
            // A null protocol is replaced with a placeholder Object so the dispatch arguments keep
            // their positions.
            eventDispatcher.dispatch(EventType.CONNECTION_END, new CallEvent(call), inetSocketAddress, proxy, protocol == null ? new Object() : protocol, call.request().url.toString());
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.connectEnd = SystemClock.uptimeMillis();
        }

        CallStat stat = CallAttachments.getCallStat(call);
        if (stat != null) {
            CallTiming time = CallAttachments.getTiming(call);
            if (time != null) {
                // The field gets the clamped duration, while the stat's QUIC connect time takes
                // the raw difference.
                connectTime = duration(time.connectStart, time.connectEnd);
                stat.setQuicConnectTime(time.connectEnd - time.connectStart);
            }
        }
    }

    /**
     * Closes any open connect or TLS interval at the failure time. It then appends this attempt's
     * entries with zero request and header slots, records the protocol, and reports the failure
     * with a route type derived from the call's DNS type.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);

        if (delegate != null) {
            delegate.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.CONNECTION_FAILED, new CallEvent(call), inetSocketAddress, proxy, ioe);
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            long current = SystemClock.uptimeMillis();
            // The connect end is filled in only if connectEnd never stamped it, so a stamp that
            // already exists is kept.
            if (timing.connectEnd == 0L) {
                timing.connectEnd = current;
            }
            // A handshake that started but never finished is treated as ending now. A handshake
            // that never started stays at 0.
            if (timing.secureConnectStart > 0L && timing.secureConnectEnd == 0L) {
                timing.secureConnectEnd = current;
            }
        }

        CallStat stat = CallAttachments.getCallStat(call);
        if (stat != null) {
            connectionFailed = true;
            stat.getDnsTimes().add(dnsTime);
            // connectTime and tlsTime still hold values from the last connectEnd and
            // secureConnectEnd, not from the end stamps filled in above.
            stat.getConnectTimes().add(connectTime);
            stat.getTlsTimes().add(tlsTime);

            // No request is sent on a failed connect, so the request and header slots get 0. Each
            // list is padded first when it lags the one before it by two.
            if ((stat.getConnectTimes().size() - stat.getRequestTimes().size()) == 2) {
                stat.getRequestTimes().add(0L);
            }
            stat.getRequestTimes().add(0L);
            if ((stat.getRequestTimes().size() - stat.getResponseHeaderTimes().size()) == 2) {
                stat.getResponseHeaderTimes().add(0L);
            }
            stat.getResponseHeaderTimes().add(0L);

            // Without a negotiated protocol, the attempt is recorded as "HTTP".
            stat.setProtocol(protocol != null ? protocol.name() : "HTTP");
            stat.getProtocols().add(stat.getProtocol());
            RouteType type = RouteType.TYPE_LOCAL;
            Integer dnsType = CallAttachments.getDnsType(call);
            // The DNS type attached to the call maps 3 to DIRECT_IP, 2 to HTTP_ALLNET and 1 to
            // HTTP. Any other value keeps TYPE_LOCAL.
            switch (ValueUtils.toInt(dnsType)) {
                case 3:
                    type = RouteType.TYPE_DIRECT_IP;
                    break;
                case 2:
                    type = RouteType.TYPE_HTTP_ALLNET;
                    break;
                case 1:
                    type = RouteType.TYPE_HTTP;
                    break;
            }
            if (statHelper != null) {

                // When the socket address has no resolved InetAddress, null goes through
                // ValueUtils.nonNull instead of a host address string.
                statHelper.connFailed(stat, ValueUtils.nonNull(inetSocketAddress.getAddress() != null ? inetSocketAddress.getAddress().getHostAddress() : null),
                        type, ioe);
            }
        }
    }

    /**
     * Only forwards to the delegate. Nothing is dispatched or timed.
     */
    @Override
    public void connectSocketEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectSocketEnd(call, inetSocketAddress, proxy);

        if (delegate != null) {
            delegate.connectSocketEnd(call, inetSocketAddress, proxy);
        }
    }

    /**
     * Stamps connectStart, which connectEnd later subtracts.
     */
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);

        if (delegate != null) {
            delegate.connectStart(call, inetSocketAddress, proxy);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.CONNECTION_START, new CallEvent(call), inetSocketAddress, proxy);
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.connectStart = SystemClock.uptimeMillis();
        }
    }

    /**
     * Records the route's network type on the call and appends this attempt's DNS, connect and TLS
     * entries. It then sets the stat protocol from the negotiated protocol, reports the
     * acquisition with a route type, and passes the remote address to RequestTracker.
     */
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);

        if (delegate != null) {
            delegate.connectionAcquired(call, connection);
        }

        CallAttachments.setNetworkType(call, connection.route().address().network);
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.CONNECTION_ACQUIRED, new CallEvent(call), connection.route().socketAddress() != null ? connection.route().socketAddress() : "");
        }
        CallStat stat = CallAttachments.getCallStat(call);
        if (stat != null) {
            CallTiming timing = CallAttachments.getTiming(call);
            if (timing != null) {
                addTimings(stat, timing);
            }
            int dnsType = connection.route().dnsType;
            Protocol protocol = connection.protocol();
            stat.setProtocol(ValueUtils.nonNull(protocol != null ? protocol.name() : null));
            stat.getProtocols().add(stat.getProtocol());
            if (statHelper != null) {
                // Compares the route's dnsType with the values of TYPE_HTTP, TYPE_HTTP_ALLNET and
                // TYPE_DIRECT_IP in that order, and uses the first match. If none matches, it
                // falls back to TYPE_LOCAL.
                RouteType type = dnsType != RouteType.TYPE_HTTP.value
                        ? dnsType != RouteType.TYPE_HTTP_ALLNET.value ? dnsType != RouteType.TYPE_DIRECT_IP.value ? RouteType.TYPE_LOCAL : RouteType.TYPE_DIRECT_IP
                        : RouteType.TYPE_HTTP_ALLNET : RouteType.TYPE_HTTP;
                statHelper.connAcquire(stat, ValueUtils.nonNull(connection.route().socketAddress().getAddress() != null ? connection.route().socketAddress().getAddress().getHostAddress() : null),
                        type, connection.route().address().network);
            }
            // Replaces the domain set in dnsStart. InetAddress.getHostName may perform a reverse
            // lookup when the address was built without a name.
            InetAddress hostAddress = connection.route().socketAddress().getAddress();
            if (hostAddress != null) {
                String host = hostAddress.getHostName();
                if (host != null) {
                    stat.setQuicDomain(host);
                }
            }
        }
        // Runs whether or not a stat is attached, so the tracker sees every acquired connection.
        InetAddress remoteAddress = connection.route().socketAddress().getAddress();
        String addr = remoteAddress != null ? remoteAddress.getHostAddress() : null;
        RequestTracker.INSTANCE.onConnectionAddress(call.request(), ValueUtils.nonNull(addr));
    }

    /**
     * Forwards and dispatches the release, and touches no timing or stat.
     */
    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);

        if (delegate != null) {
            delegate.connectionReleased(call, connection);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.CONNECTION_RELEASED, new CallEvent(call), connection);
        }
    }

    /**
     * Stamps dnsEnd and stores the lookup duration, clamped in dnsTime and raw in the stat's QUIC
     * DNS time.
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);

        if (delegate != null) {
            delegate.dnsEnd(call, domainName, inetAddressList);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.DNS_END, new CallEvent(call), domainName, inetAddressList);
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.dnsEnd = SystemClock.uptimeMillis();
        }

        CallStat stat = CallAttachments.getCallStat(call);
        if (stat != null) {
            CallTiming time = CallAttachments.getTiming(call);
            if (time != null) {
                dnsTime = duration(time.dnsStart, time.dnsEnd);
                stat.setQuicDnsTime(time.dnsEnd - time.dnsStart);
            }
        }
    }

    /**
     * Stamps dnsStart. When a stat exists, it starts a fresh attempt by clearing connectionFailed
     * and recording the looked-up domain.
     */
    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);

        if (delegate != null) {
            delegate.dnsStart(call, domainName);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.DNS_START, new CallEvent(call), domainName);
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.dnsStart = SystemClock.uptimeMillis();
        }

        // Reset connectionFailed for this lookup.
        CallStat stat = CallAttachments.getCallStat(call);
        if (stat != null) {
            // Without a stat the flag is left as it was, but requestHeadersStart clears it again
            // anyway.
            connectionFailed = false;
            stat.setQuicDomain(domainName);
        }
    }

    /**
     * Only forwards to the delegate.
     */
    @Override
    public void newSteam(Call call) {
        super.newSteam(call);
        if (delegate != null) {
            delegate.newSteam(call);
        }
    }

    /**
     * Stamps requestBodyEnd. No stat in this class reads it.
     */
    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);

        if (delegate != null) {
            delegate.requestBodyEnd(call, byteCount);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.REQUEST_BODY_END, new CallEvent(call), byteCount);
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.requestBodyEnd = SystemClock.uptimeMillis();
        }
    }

    /**
     * Stamps requestBodyStart. No stat in this class reads it.
     */
    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);

        if (delegate != null) {
            delegate.requestBodyStart(call);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.REQUEST_BODY_START, new CallEvent(call));
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.requestBodyStart = SystemClock.uptimeMillis();
        }
    }

    /**
     * Only forwards to the delegate.
     */
    @Override
    public void requestEnd(Call call, boolean isSuccess) {
        super.requestEnd(call, isSuccess);
        if (delegate != null) {
            delegate.requestEnd(call, isSuccess);
        }
    }

    /**
     * Stamps requestHeadersEnd on the call's timing.
     */
    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);

        if (delegate != null) {
            delegate.requestHeadersEnd(call, request);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.REQUEST_HEADER_END, new CallEvent(call), request);
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.requestHeadersEnd = SystemClock.uptimeMillis();
        }
    }

    /**
     * Stamps requestHeadersStart, which starts both the request time and the QUIC header time.
     */
    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);

        if (delegate != null) {
            delegate.requestHeadersStart(call);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.REQUEST_HEADER_START, new CallEvent(call));
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.requestHeadersStart = SystemClock.uptimeMillis();
        }
        // A request going out means the connect succeeded, so a later callFailed must record this
        // attempt's timings itself.
        connectionFailed = false;
    }

    /**
     * Stamps responseBodyEnd, which callEnd uses for the QUIC body time.
     */
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);

        if (delegate != null) {
            delegate.responseBodyEnd(call, byteCount);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.RESPONSE_BODY_END, new CallEvent(call), byteCount);
        }
        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.responseBodyEnd = SystemClock.uptimeMillis();
        }
    }

    /**
     * Stamps responseBodyStart, which callEnd uses for the QUIC body time.
     */
    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        if (delegate != null) {
            delegate.responseBodyStart(call);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.RESPONSE_BODY_START, new CallEvent(call));
        }
        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.responseBodyStart = SystemClock.uptimeMillis();
        }
    }

    /**
     * Only forwards to the delegate.
     */
    @Override
    public void responseEnd(Call call, boolean isSuccess, Response response) {
        super.responseEnd(call, isSuccess, response);

        if (delegate != null) {
            delegate.responseEnd(call, isSuccess, response);
        }
    }

    /**
     * Records the response code and header timing. For a redirect it resets per-hop state so the
     * next request is measured fresh. Any other code ends the stat with a success report.
     */
    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        if (delegate != null) {
            delegate.responseHeadersEnd(call, response);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.RESPONSE_HEADER_END, new CallEvent(call), response);
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.responseHeadersEnd = SystemClock.uptimeMillis();
        }
        // The tracker gets the code even when no stat is attached.
        RequestTracker.INSTANCE.onResponseCode(call.request(), response.code);
        CallStat stat = CallAttachments.getCallStat(call);
        if (stat != null) {

            int code = response.code;
            if (statHelper != null) {
                statHelper.callResponseHeadersEnd(stat, code, stat.getProtocol());
            }

            CallTiming time = CallAttachments.getTiming(call);

            if (time != null) {
                if (isQuic(stat.getProtocol())) {
                    // The QUIC header time spans from sending request headers to receiving the
                    // full response headers, taken as a raw difference.
                    stat.setQuicHeaderTime(time.responseHeadersEnd - time.requestHeadersStart);
                    if (statHelper != null) {
                        statHelper.callQuicEnd(stat, true);
                    }
                }
                // Pads the response header list when it trails the request list by two, as in
                // callFailed.
                if ((stat.getRequestTimes().size() - stat.getResponseHeaderTimes().size()) == 2) {
                    stat.getResponseHeaderTimes().add(0L);
                }
                stat.getResponseHeaderTimes().add(duration(time.responseHeadersStart, time.responseHeadersEnd));
            }
            // 300-399 are redirect codes; the call is not reported as ended on a redirect.
            if (code >= 300 && code <= 399) {
                // Only the per-hop fields, the start time, the protocol and the QUIC values are
                // reset. The DNS, connect, TLS, request and header lists keep earlier hops'
                // entries.
                dnsTime = 0L;
                connectTime = 0L;
                tlsTime = 0L;
                stat.setQuicStartTime(SystemClock.uptimeMillis());
                stat.setProtocol("");
                stat.setQuicDnsTime(0);
                stat.setQuicConnectTime(0);
                stat.setQuicHeaderTime(0);
                stat.getQuicErrorMessage().setLength(0);
            } else {
                if (statHelper != null) {
                    statHelper.callEnd(stat, true);
                }
                stat.setBodyException(true);
            }
        }
    }

    /**
     * Stamps responseHeadersStart and appends the request time, measured from requestHeadersStart
     * to this stamp.
     */
    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        if (delegate != null) {
            delegate.responseHeadersStart(call);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.RESPONSE_HEADER_START, new CallEvent(call));
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.responseHeadersStart = SystemClock.uptimeMillis();
        }
        CallStat stat = CallAttachments.getCallStat(call);
        if (stat != null) {
            CallTiming time = CallAttachments.getTiming(call);
            if (time != null) {
                // Keeps the request list at most one entry behind the connect list, as in
                // callFailed.
                if ((stat.getConnectTimes().size() - stat.getRequestTimes().size()) == 2) {
                    stat.getRequestTimes().add(0L);
                }
                stat.getRequestTimes().add(duration(time.requestHeadersStart, time.responseHeadersStart));
            }
        }

    }

    /**
     * Stamps secureConnectEnd and keeps the clamped handshake duration for the next addTimings or
     * connectFailed. No QUIC stat field is set here.
     */
    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        if (delegate != null) {
            delegate.secureConnectEnd(call, handshake);
        }
        if (eventDispatcher != null) {
            // A null handshake is replaced with a placeholder Object so the dispatch arguments
            // keep their positions.
            eventDispatcher.dispatch(EventType.SECURE_CONNECT_END, new CallEvent(call), handshake == null ? new Object() : handshake, call.request().url.toString());
        }

        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.secureConnectEnd = SystemClock.uptimeMillis();
        }

        CallStat stat = CallAttachments.getCallStat(call);
        if (stat != null) {
            CallTiming time = CallAttachments.getTiming(call);
            if (time != null) {
                tlsTime = duration(time.secureConnectStart, time.secureConnectEnd);
            }
        }
    }

    /**
     * Stamps secureConnectStart. connectFailed checks it to decide whether to close an unfinished
     * handshake.
     */
    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        if (delegate != null) {
            delegate.secureConnectStart(call);
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(EventType.SECURE_CONNECT_START, new CallEvent(call));
        }
        CallTiming timing = CallAttachments.getTiming(call);
        if (timing != null) {
            timing.secureConnectStart = SystemClock.uptimeMillis();
        }
    }

    /**
     * Adds one entry to each of the DNS, connect and TLS lists, so these three always grow
     * together.
     */
    public final void addTimings(CallStat stat, CallTiming timing) {
        stat.getDnsTimes().add(dnsTime);
        stat.getConnectTimes().add(connectTime);
        stat.getTlsTimes().add(tlsTime);
    }

    /**
     * Matches only the exact string "QUIC", so a different case does not count.
     */
    public final boolean isQuic(String protocol) {
        return protocol.equals(quicProtocol);
    }
}

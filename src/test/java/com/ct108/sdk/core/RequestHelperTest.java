/*
 * Tests the request helper against a local JDK HttpServer that sends back each request's method,
 * raw query, body and a few headers as a JSON object. Each test sends through the helper with a
 * Rec listener. await then runs the Robolectric main looper until the listener fires, and the test
 * asserts on the echoed fields. The path picks the server's behaviour, and every path that arrives
 * is appended to arrived, which lets the priority test check the order of dispatch. stop undoes
 * the static event flag and the data-center config that tests change.
 */
package com.ct108.sdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.sun.net.httpserver.HttpServer;
import com.uc108.mobile.basicexperience.BasicEventUtil;
import com.uc108.mobile.basicexperience.EventDataManager;
import com.uc108.mobile.basicexperience.EventType;
import com.uc108.mobile.ctdatacenter.data.AppDataCenter;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    /**
     * Obtained through getInstance rather than constructed, and stop resets only the event flag
     * and the data-center config, not the helper.
     */
    private final RequestHelper helper = RequestHelper.getInstance();
    /**
     * Synchronized because the server handler appends from its own thread while the test thread
     * polls and reads the list.
     */
    private final List<String> arrived = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A fresh latch for each test instance; only higherPriorityGoesFirst requests /block and
     * counts it down.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;
    private String test;

    /** Echoes the request as JSON; /500 fails, /text is not JSON, /block waits for the gate. */
    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back when the base URL is built;
        // backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            arrived.add(p);
            try {
                // The wait is bounded, so if a test never opens the gate the handler still answers
                // after 5 seconds instead of hanging the server thread.
                if (p.equals("/block")) gate.await(5, TimeUnit.SECONDS);
                InputStream in = ex.getRequestBody();
                StringBuilder b = new StringBuilder();
                // Each byte becomes one char, so the echo matches the sent body only for
                // single-byte content such as the JSON and form bodies used here.
                for (int c; (c = in.read()) != -1; ) b.append((char) c);
                // With the platform org.json, a null value from a missing header or an absent
                // query removes the key instead of storing it, so a test that reads such a field
                // would throw.
                JSONObject o = new JSONObject().put("m", ex.getRequestMethod())
                        .put("q", ex.getRequestURI().getRawQuery()).put("b", b)
                        .put("h", ex.getRequestHeaders().getFirst("Host"))
                        .put("ct", ex.getRequestHeaders().getFirst("Content-Type"))
                        .put("bes", ex.getRequestHeaders().getFirst("BesLinkData"))
                        .put("gs", ex.getRequestHeaders().getFirst("GsClientData"));
                // The length is taken from the encoded bytes before sendResponseHeaders, because
                // the declared length must match what is written.
                byte[] out = (p.equals("/text") ? "hello" : o.toString()).getBytes("UTF-8");
                ex.sendResponseHeaders(p.equals("/500") ? 500 : 200, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception e) {
                // HttpHandler.handle may throw only IOException, so the latch's
                // InterruptedException and JSON errors are wrapped.
                throw new RuntimeException(e);
            }
            ex.close();
        });
        server.start();
        // The URL uses a host name rather than the bound address; higherPriorityGoesFirst checks
        // that this name arrives as the Host header.
        test = "http://sdk.test-host.example:" + server.getAddress().getPort();
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        // Both the static flag and the config are reset so that a test enabling them does not leak
        // into the next one.
        BasicEventUtil.isInTcyApp = false;
        AppDataCenter.getInstance().getConfig().put("tcyApp", false).put("environment", 1);
    }

    /**
     * Records the outcome of one request: the parsed body on success, or the error code, plus
     * whether the callback ran on the main looper.
     */
    static class Rec implements BaseListener.Listener<JSONObject> {
        boolean done, main;
        JSONObject json;
        int code;

        public void onSuccess(JSONObject o, BaseResponse r) { json = o; end(); }

        public void onError(int c, Exception e, BaseResponse r) { code = c; end(); }

        void end() {
            // Captured at callback time so that await can fail a test whose callback arrives on a
            // worker thread.
            main = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    /**
     * Polls up to 1000 rounds of idling the main looper plus a 5 ms sleep, about 5 seconds. The
     * idle is needed because Robolectric's paused looper runs posted callbacks only when told to.
     */
    private static Rec await(Rec r) throws Exception {
        for (int i = 0; i < 1000 && !r.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(r.done && r.main);
        return r;
    }

    @Test
    public void configuresBaseUrls() {
        // Before configure, the default base uses port 1505; the other getters are checked only
        // after switching to the 1507 set.
        assertEquals("http://sdk.test-host.example:1505/", helper.getSdkBaseUrl());
        helper.configure(RequestHelper.DEBUG_URL_1507);
        assertEquals("http://sdk.test-host.example:1507/", helper.getSdkBaseUrl());
        assertEquals("http://payproxy.test-host.example:1507/", helper.getPaymentBaseUrl());
        assertEquals("http://rnrconfigapi.test-host.example:1507/", helper.getRealNameConfigUrl());
        assertEquals("http://oauthlogin.test-auth.example:1507/", helper.getOauthHostUrl());
        assertEquals("http://user.test-auth.example:1906/mobile/UserBindAuthMobile.aspx", helper.getBindHardInfoUrl());
    }

    @Test
    public void postsJsonWithEventHeaderInTcyApp() throws Exception {
        // Both the data-center config and the static flag are set, and onPoint records the event
        // before the request so that getHeaderValue has stored data to compare against.
        AppDataCenter.getInstance().getConfig().put("tcyApp", true);
        BasicEventUtil.isInTcyApp = true;
        BasicEventUtil.onPoint(EventType.CREATE_ORDER_PARAMS);
        Rec r = new Rec();
        helper.sendPriorityPostJsonRequest(new JSONObject().put("k", "v"), test + "/post", r, EventType.CREATE_ORDER_PARAMS);
        JSONObject o = await(r).json;
        assertEquals("POST", o.getString("m"));
        assertEquals("{\"k\":\"v\"}", o.getString("b"));
        assertTrue(o.getString("ct").startsWith("application/json"));
        assertEquals(BasicEventUtil.getHeaderValue(EventType.CREATE_ORDER_PARAMS).toString(), o.getString("bes"));
    }

    @Test
    public void sendsFormToResolvedAddressInRelease() throws Exception {
        AppDataCenter.getInstance().getConfig().put("environment", 0);
        BasicEventUtil.isInTcyApp = true;
        String url = "http://sdk.prod-host.example:" + server.getAddress().getPort() + "/form";
        assertEquals(url.replace("sdk.prod-host.example", "127.0.0.1"), helper.getIpUrl(url));
        Map<String, Object> form = new LinkedHashMap<>();
        // This entry is expected to leave the body and travel as a header, which the gs and b
        // assertions check.
        form.put("GsClientData", "gs1");
        form.put("a", "x y");
        // A null value is dropped from the encoded body and recorded instead as an event under
        // CREATE_ORDER_PARAMS, whose responseData names the key and code 1000.
        form.put("c", null);
        Rec r = new Rec();
        helper.sendPriorityURLEncodedRequest(form, url, r);
        JSONObject o = await(r).json;
        assertEquals("a=x+y", o.getString("b"));
        assertEquals("gs1", o.getString("gs"));
        assertEquals("sdk.prod-host.example", o.getString("h"));
        assertEquals("application/x-www-form-urlencoded", o.getString("ct"));
        assertEquals("支付参数为空 : c code:1000",
                EventDataManager.getInstance().getPrevEventData(EventType.CREATE_ORDER_PARAMS).data.responseData);
    }

    @Test
    public void getAppendsQueryOrFailsAtOnce() throws Exception {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("a", "1 2");
        q.put("b", "z");
        Rec r = new Rec();
        helper.sendGetJsonRequest(q, test + "/get", r);
        assertEquals("GET", await(r).json.getString("m"));
        // The space in "1 2" is form-encoded as "+", and insertion order from the LinkedHashMap is
        // kept in the query.
        assertEquals("a=1+2&b=z", r.json.getString("q"));
        q.put("c", null);
        r = new Rec();
        helper.sendGetJsonRequest(q, test + "/get", r);
        // Read without await, so the -1003 error must already have been delivered synchronously
        // when one query value is null.
        assertEquals(-1003, r.code);
    }

    @Test
    public void higherPriorityGoesFirst() throws Exception {
        Rec block = new Rec(), low = new Rec(), high = new Rec();
        helper.sendGetJsonRequest(null, test + "/block", block);
        while (arrived.isEmpty()) Thread.sleep(5);
        helper.sendGetJsonRequest(null, test + "/low", low);
        // Sent after /low but expected at the server before it, according to the arrived order
        // asserted below.
        helper.sendPriorityGetJsonRequest(test + "/high", high);
        gate.countDown();
        // Only low is awaited here because it is expected last; high is awaited afterwards for its
        // Host field.
        await(low);
        assertEquals(Arrays.asList("/block", "/high", "/low"), arrived);
        assertEquals("sdk.test-host.example", await(high).json.getString("h"));
    }

    @Test
    public void errorsReachListener() throws Exception {
        Rec r = new Rec();
        helper.sendPriorityGetJsonRequest(test + "/500", r);
        assertEquals(500, await(r).code);
        r = new Rec();
        helper.sendPriorityGetJsonRequest(test + "/text", r);
        assertEquals(RequestManager.ERROR_PARSE, await(r).code);
        // Opening and closing a socket yields a port with nothing listening, so the request fails
        // to connect and should report ERROR_NETWORK.
        ServerSocket s = new ServerSocket(0);
        s.close();
        r = new Rec();
        helper.sendPriorityGetJsonRequest("http://sdk.test-host.example:" + s.getLocalPort() + "/", r);
        assertEquals(RequestManager.ERROR_NETWORK, await(r).code);
    }
}

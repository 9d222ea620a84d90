/*
 * Tests event tracking through BasicEventUtil. onPointWithReturn builds a PreciseDataBean that is
 * chained to earlier events by session id and index, and setUp removes the stored lists for the
 * three event types, both unkeyed and under "p". Timed events are held open until a second call
 * closes them. Reports are counted as log lines under one tag. The tests cover the disabled case,
 * session chaining, timed events, new sessions and result-code mapping.
 */
package com.uc108.mobile.basicexperience;

import static com.uc108.mobile.basicexperience.EventType.*;
import static org.junit.Assert.*;

import com.uc108.preciselogsdk.PreciseDataBean;

import java.util.HashMap;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BasicEventUtilTest {
    private final EventDataManager events = EventDataManager.getInstance();

    @Before
    public void setUp() {
        // The flag is static, so it is turned on here and off again in tearDown.
        BasicEventUtil.isInTcyApp = true;
        for (EventType t : new EventType[]{LAUNCH_GAME, CREATE_ORDER_PARAMS, PAY_CREATE_ORDER}) {
            events.removeEventList(t, null);
            events.removeEventList(t, "p");
        }
    }

    @After
    public void tearDown() {
        BasicEventUtil.isInTcyApp = false;
    }

    private static PreciseDataBean on(EventType t, EventType from, CommonData d) {
        return BasicEventUtil.onPointWithReturn(t, from, d);
    }

    private static CommonData data(int code, String msg) {
        CommonData d = new CommonData();
        d.resultCode = code;
        d.resultMsg = msg;
        return d;
    }

    private static int reported() {
        // Each report writes one log line under this tag, so the count of lines equals the number
        // of reported events.
        return ShadowLog.getLogsForTag("CtPreciseLogsdk").size();
    }

    @Test
    public void nothingOutsideTcyApp() {
        BasicEventUtil.isInTcyApp = false;
        BasicEventUtil.onPoint(CREATE_ORDER_PARAMS);
        // With the flag off, nothing is built, stored or reported, and the header value is an
        // empty JSON object.
        assertNull(on(CREATE_ORDER_PARAMS, null, null));
        assertNull(events.getPrevEventData(CREATE_ORDER_PARAMS));
        assertEquals(0, reported());
        assertEquals("{}", BasicEventUtil.getHeaderValue(CREATE_ORDER_PARAMS).toString());
    }

    @Test
    public void untimedEventsChainInOneSession() throws Exception {
        PreciseDataBean a = on(CREATE_ORDER_PARAMS, null, null);
        // The first event has fromEvent "0" and index 1; the next call takes the previous event's
        // code as fromEvent and index 2.
        assertEquals("10201", a.event);
        assertEquals("0", a.fromEvent);
        assertEquals(1, a.eventSessionIndex);
        PreciseDataBean b = on(CREATE_ORDER_PARAMS, null, null);
        assertEquals(a.eventSessionId, b.eventSessionId);
        assertEquals("10201", b.fromEvent);
        assertEquals(2, b.eventSessionIndex);
        // An explicit from-event keeps LAUNCH_GAME in the same session as index 3.
        PreciseDataBean c = on(LAUNCH_GAME, CREATE_ORDER_PARAMS, null);
        assertEquals(a.eventSessionId, c.eventSessionId);
        assertEquals(3, c.eventSessionIndex);
        assertEquals(3, reported());
        // The header holds the latest bean's event JSON, and a null type gives an empty object.
        assertEquals(c.getEventJson().toString(), BasicEventUtil.getHeaderValue(LAUNCH_GAME).toString());
        assertEquals("{}", BasicEventUtil.getHeaderValue(null).toString());
    }

    @Test
    public void timedEventHeldOpenUntilClosed() throws Exception {
        CommonData d = data(0, "");
        d.requestUrl = "u";
        // The opening call of a timed event is stored but not reported, so the count stays at 0.
        PreciseDataBean open = on(PAY_CREATE_ORDER, null, d);
        assertEquals(0, reported());
        // The sleep makes sure the end timestamp is later than the begin timestamp at millisecond
        // resolution.
        Thread.sleep(5);
        PreciseDataBean closed = on(PAY_CREATE_ORDER, null, null);
        assertEquals(1, reported());
        assertEquals(open.eventSessionId, closed.eventSessionId);
        assertEquals(open.eventBeginTs, closed.eventBeginTs);
        assertTrue(closed.eventEndTs > closed.eventBeginTs);
        // The request URL given on the opening call carries into the closed bean as requestUri.
        assertEquals("u", closed.data.requestUri);
        assertEquals(1, closed.eventSessionIndex);
        // first event again: the stored pair is cleared and a new session opens
        PreciseDataBean next = on(PAY_CREATE_ORDER, null, null);
        assertNotEquals(open.eventSessionId, next.eventSessionId);
        assertEquals("0", next.fromEvent);
        assertEquals(1, reported());
    }

    @Test
    public void firstEventStartsNewSession() {
        // Called twice with no from-event, LAUNCH_GAME starts a new session each time, leaving one
        // entry in its list under the "" key.
        PreciseDataBean a = on(LAUNCH_GAME, null, null);
        PreciseDataBean b = on(LAUNCH_GAME, null, null);
        assertNotEquals(a.eventSessionId, b.eventSessionId);
        assertEquals(1, b.eventSessionIndex);
        assertEquals(1, events.getEventList(LAUNCH_GAME, "").size());
    }

    @Test
    public void resultCodesAndExtras() {
        // Pairs of input and expected code: 0 gives 200, 404 and 2000 stay as they are, 2001 and
        // -1 give 1000. A non-zero input also appends " code:" and the input to the message.
        int[][] codes = {{0, 200}, {404, 404}, {2000, 2000}, {2001, 1000}, {-1, 1000}};
        for (int[] c : codes) {
            PreciseDataBean b = on(CREATE_ORDER_PARAMS, null, data(c[0], "m"));
            assertEquals(c[1], b.code);
            assertEquals(c[0] == 0 ? "m" : "m code:" + c[0], b.data.responseData);
        }
        CommonData d = data(5, "m");
        d.packageName = "p";
        d.speed = 7;
        d.extraMap = new HashMap<>();
        d.extraMap.put("gameAbbr", "g");
        // The supplier replaces the response text, speed goes into addJsonObject, and gameAbbr
        // becomes gameCode. The test also expects resultMsg on the passed data to be rewritten to
        // the extra map's JSON.
        d.commonResultMsg = () -> "common";
        PreciseDataBean b = on(CREATE_ORDER_PARAMS, null, d);
        assertEquals("common", b.data.responseData);
        assertEquals("{\"speed\":7}", b.data.addJsonObject);
        assertEquals("g", b.data.gameCode);
        assertEquals("{\"gameAbbr\":\"g\"}", d.resultMsg);
        // The package name keys the stored event, so the bean is found under "p".
        assertSame(b, events.getPrevEventData(CREATE_ORDER_PARAMS, "p"));
    }
}

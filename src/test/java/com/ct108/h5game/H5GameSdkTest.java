/*
 * Checks H5GameSdk.startH5Game under Robolectric by reading the activity it starts and comparing
 * the rebuilt url and its decoded GsClientData JSON with expected text. A plain activity is
 * resumed before each test. Settings changed through H5Page.set are put back after each test, so
 * tcy mode does not leak between tests.
 */
package com.ct108.h5game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;

import com.uc108.mobile.tcy.userlibrary.UserUtils;
import com.uc108.mobileccsdk.CCSDK;

import java.net.URLDecoder;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class H5GameSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Games start from the resumed activity: one of this test's. */
    @Before
    public void resumeActivity() {
        Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void restore() throws Exception {
        // Undoes every H5Page.set from the test, including tcyApp and openGameAggregation, before
        // the next test reads the config.
        H5Page.restore();
    }

    /**
     * Smallest parameter map startH5Game accepts here: the library game GAME_ID with code dgz,
     * version 2.0 and the given page url.
     */
    private Map<String, Object> params(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", H5Page.GAME_ID);
        params.put("url", url);
        params.put("appcode", "dgz");
        params.put("appvers", "2.0");
        return params;
    }

    /** Starts the game; returns the started url's GsClientData, the url in out[0]. */
    private JSONObject start(Map<String, Object> params, String[] out) throws Exception {
        H5GameSdk.getInstance().startH5Game(params);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(H5GameActivity.class.getName(), intent.getComponent().getClassName());
        out[0] = intent.getStringExtra("url");
        // The regex keeps only the GsClientData query value up to the next ampersand, which is
        // then URL-decoded and parsed; for example "...&GsClientData=%7B%7D&x=1" yields an empty
        // JSON object.
        return new JSONObject(URLDecoder.decode(out[0].replaceAll(".*GsClientData=([^&]*).*", "$1"), "UTF-8"));
    }

    @Test
    public void startH5GameOpensRebuiltUrl() throws Exception {
        String[] url = new String[1];
        JSONObject gs = start(params("http://h5.example/g/i.html?a=1"), url);
        // Expected order: SDK parameters, then GsClientData, the combopack and ref block, channel
        // and client ids, gameid and gamecode, and the page's own query a=1 last. GsClientData is
        // copied from the actual url because its hardware info varies.
        assertEquals("http://h5.example/g/i.html?gamesdkvers=1.4.0&imei=" + UserUtils.getImei()
                + "&os=1&maincode=wfbj&combopack=true&userid=0&accesstoken=null&GsClientData="
                + url[0].replaceAll(".*GsClientData=([^&]*).*", "$1")
                + "&combopack=true&refgameid=0&refgamecode=&tcychannelid=900001"
                + "&parterappid=wx0000000000000000&appclientid=10001&cooperateid=100002"
                + "&gameid=" + H5Page.GAME_ID + "&gamecode=dgz&a=1", url[0]);
        // Putting null into a JSONObject removes MobileHardInfo, so the fixed rest can be compared
        // as text; the next line checks the removed part separately.
        assertEquals("{\"GameId\":" + H5Page.GAME_ID + ",\"GameCode\":\"dgz\",\"GameVers\":\"2.0\","
                + "\"GroupId\":6,\"Channel\":\"900001\",\"HardId\":\"" + UserUtils.getHardID() + "\","
                + "\"PkgType\":\"1\",\"UnionMiniGameId\":\"0\"}",
                new JSONObject(gs.toString()).put("MobileHardInfo", null).toString());
        assertTrue(gs.getJSONObject("MobileHardInfo").has("Model"));
    }

    @Test
    public void tcyModeAddsCuidAndMyGameWithoutCombopackBlock() throws Exception {
        H5Page.set("tcyApp", true);
        H5Page.set("openGameAggregation", false);
        String[] url = new String[1];
        JSONObject gs = start(params("http://h5.example/g?a=1"), url);
        assertEquals(CCSDK.getInstance().getCuid(), gs.getString("cuid"));
        // In tcy mode with aggregation off, combopack turns false and the whole refgameid block is
        // left out.
        assertTrue(url[0], url[0].contains("&combopack=false&") && !url[0].contains("refgameid"));
        // inMyGames also takes the game back out of my games.
        assertTrue(H5Page.inMyGames());
    }

    @Test
    public void openNowKeepsOutGameIdAndUrlWithoutQueryStillStarts() throws Exception {
        Map<String, Object> params = params("http://h5.example/g?a=1");
        params.put("open_now", true);
        String[] url = new String[1];
        start(params, url);
        // With open_now the url ends right after cooperateid with the page's query, so gameid and
        // gamecode are not added.
        assertTrue(url[0], url[0].endsWith("&cooperateid=100002&a=1"));
        start(params("http://h5.example/g"), url);
        // A url without a query still gets a question mark and all parameters, and ends with a
        // trailing ampersand where the page query would follow.
        assertTrue(url[0], url[0].startsWith("http://h5.example/g?gamesdkvers=") && url[0].endsWith("&gamecode=dgz&"));
    }
}

/*
 * Drives each tcy_ bridge handler of a running H5GameActivity through H5Page.call and checks what
 * it changes: the web view and loading view, started intents, the clipboard, broadcasts and logs.
 * Handlers that only act in tcy mode are first called with tcyApp as configured, then again after
 * H5Page.set turns it on. The after method restores the setting, so each test starts from the same
 * config.
 */
package com.ct108.h5game.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.ct108.h5game.H5Page;
import com.uc108.mobile.api.apimanager.EventWebActivity;

import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class H5ForAppImplTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() throws Exception {
        H5Page.restore();
    }

    @Test
    public void loadsUrlAndExitRefreshLoadSuccessReachActivity() throws Exception {
        H5Page p = new H5Page();
        ShadowWebView web = shadowOf(p.web);
        // On creation the activity loads the url it was started with.
        assertEquals(H5Page.URL, web.getLastLoadedUrl());
        p.call("tcy_onLoadSuccess", null);
        // tcy_onLoadSuccess hides the loading view; tcy_refresh then reloads once and shows it
        // again; tcy_exit finishes the activity.
        assertEquals(View.GONE, p.loading.getVisibility());
        p.call("tcy_refresh", null);
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.VISIBLE, p.loading.getVisibility());
        p.call("tcy_exit", null);
        assertTrue(p.activity.isFinishing());
    }

    @Test
    public void openBrowserOpensHttpLinksOnly() throws Exception {
        H5Page p = new H5Page();
        // Data that is not JSON, JSON without a url, and a non-http scheme are each ignored
        // without starting anything.
        for (String bad : new String[] {"x", "{}", "{\"url\":\"ftp://h5.example/a\"}"}) {
            p.call("tcy_openBrowser", bad);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        p.call("tcy_openBrowser", new JSONObject().put("url", "https://h5.example/a"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://h5.example/a", intent.getDataString());
        // The link goes out as a browsable VIEW intent carrying the url as its data.
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void copyToClipboardCopiesText() throws Exception {
        new H5Page().call("tcy_copyToClipboard", new JSONObject().put("copyText", "房号 8"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("房号 8", clipboard.getText().toString());
    }

    @Test
    public void openUrlShowsPageUnderTitleInTcyModeOnly() throws Exception {
        H5Page p = new H5Page();
        JSONObject data = new JSONObject().put("url", "http://h5.example/e").put("title", "活动");
        p.call("tcy_openUrl", data);
        H5Page.set("tcyApp", true);
        p.call("tcy_openUrl", "{\"title\":\"t\"}");
        // Neither the call made before tcy mode nor the tcy mode call without a url started an
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        p.call("tcy_openUrl", data);
        // The started intent is built into a real EventWebActivity: its layout holds the title as
        // the first child and a WebView loading the url as the second.
        EventWebActivity page = Robolectric.buildActivity(EventWebActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("活动", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("http://h5.example/e", shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
    }

    @Test
    public void gameNotificationsAreOrderedBroadcastsInTcyMode() throws Exception {
        final List<String> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast becomes one string of code, msg, extra and whether it was
                // ordered; for example code 3, msg m, extra e, ordered gives "3metrue".
                got.add(intent.getIntExtra("code", 0) + intent.getStringExtra("msg")
                        + intent.getStringExtra("extra") + isOrderedBroadcast());
            }
        }, new IntentFilter(app.getPackageName() + ".gameNotification"), Context.RECEIVER_NOT_EXPORTED);
        H5Page p = new H5Page();
        JSONObject data = new JSONObject().put("msg", "m").put("extra", "e");
        p.call("tcy_startGame", data);
        H5Page.set("tcyApp", true);
        p.call("tcy_startGame", "x");
        // Outside tcy mode, and for data that is not JSON, nothing is broadcast.
        assertTrue(got.isEmpty());
        p.call("tcy_startDownloadGame", data);
        p.call("tcy_stopDownloadGame", new JSONObject().put("msg", "m"));
        p.call("tcy_startGame", data);
        // Start download, stop download and start game send codes 3, 4 and 5 in that order, all
        // ordered. The stop call sent no extra, and "4mtrue" shows its extra arrived empty rather
        // than null.
        assertEquals(Arrays.asList("3metrue", "4mtrue", "5metrue"), got);
    }

    @Test
    public void loginH5GameSignsInWithChannelExtrasAndAddsGameInTcyMode() throws Exception {
        H5Page p = new H5Page();
        p.call("tcy_loginH5Game", "{\"appcode\":\"x\"}");
        // Outside tcy mode, and with no appid, nothing is logged under AppProtocol.
        assertTrue(ShadowLog.getLogsForTag("AppProtocol").isEmpty());
        H5Page.set("tcyApp", true);
        p.call("tcy_loginH5Game", new JSONObject().put("appid", H5Page.GAME_ID).put("appcode", "dgz"));
        String log = ShadowLog.getLogsForTag("AppProtocol").get(0).msg;
        // The login log line starts with the game id and carries the recommender, game code and
        // channel extras.
        assertTrue(log, log.startsWith("login " + H5Page.GAME_ID + " ") && log.contains("RecommenderID=0")
                && log.contains("GameCode=dgz") && log.contains("ChannelID=900001"));
        assertTrue(H5Page.inMyGames());
    }
}

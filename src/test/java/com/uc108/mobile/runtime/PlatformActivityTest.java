package com.uc108.mobile.runtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uc108.mobile.basecontent.GlobalApplication;
import com.uc108.mobile.basicexperience.BasicEventUtil;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.ctpermission.PermissionCallbackAdapter;
import com.uc108.mobile.ctpermission.PermissionHelper;
import com.uc108.mobile.gamecenter.widget.GameLoadingDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlatformActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    ClipboardManager clp = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    @Before
    public void launched() {
        GlobalApplication.setIsDestroyed(false);
    }

    private ActivityController<PlatformActivity> game() {
        return Robolectric.buildActivity(PlatformActivity.class, new Intent().putExtra("LaunchPath", "g/main.lua")).setup();
    }

    private Intent start(Context c, String user, String invite, Bundle b) {
        assertEquals(PlatformActivity.ErrorCode.SUCCESS, PlatformActivity.startGame(c, "g/main.lua", "/lib", user, "u", invite, b));
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(int s) {
        ShadowLooper.idleMainLooper(s, TimeUnit.SECONDS);
    }

    @Test
    public void startGameChecksArgsAndStartsByOrientation() {
        assertEquals(PlatformActivity.ErrorCode.INVALID_CONTEXT, PlatformActivity.startGame(null, "g", null, null, null, null, null));
        assertEquals(PlatformActivity.ErrorCode.INVALID_LAUNCH_PATH, PlatformActivity.startGame(app, "", null, null, null, null, null));
        assertNull(shadowOf(app).getNextStartedActivity());
        Bundle b = new Bundle();
        b.putBoolean("vertical", true);
        b.putString("content", "{\"roomtype\":3}");
        Intent i = start(app, "7", "{}", b);
        assertEquals(PlatformActivityV.class.getName(), i.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
        assertEquals("g/main.lua|2|2|/lib|{\"roomtype\":3}|-1", i.getStringExtra("LaunchPath") + "|" + i.getIntExtra("LaunchMode", 0) + "|"
                + i.getIntExtra("LaunchSubMode", 0) + "|" + i.getStringExtra("DynamicLibraryPath") + "|" + i.getStringExtra("content") + "|" + i.getIntExtra("subtype", -1));
        assertFalse(b.containsKey("vertical") || i.hasExtra("vertical"));
        assertEquals(1001, PlatformActivity.typeCurrent);
    }

    @Test
    public void payloadFallsBackFromBundleToUserInviteEvent() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        Bundle b = new Bundle();
        b.putString("content", "{}");
        Intent i = start(a, "7", null, b);
        assertEquals(PlatformActivityH.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getFlags());
        assertEquals(1002, PlatformActivity.typeCurrent);
        PlatformActivity.typeCurrent = -1;
        i = start(a, "7", "{}", null);
        assertEquals(PlatformActivity.class.getName(), i.getComponent().getClassName());
        JSONObject user = new JSONObject(i.getStringExtra("content"));
        assertEquals("2 7 u", i.getIntExtra("subtype", -1) + " " + user.getString("userID") + " " + user.getString("userName"));
        i = start(a, "", "{\"r\":1}", null);
        assertEquals("1 {\"r\":1}", i.getIntExtra("subtype", -1) + " " + i.getStringExtra("content"));
        BasicEventUtil.isInTcyApp = true;
        i = start(a, null, null, null);
        BasicEventUtil.isInTcyApp = false;
        assertEquals(0, i.getIntExtra("subtype", -1));
        assertTrue(new JSONObject(i.getStringExtra("content")).getString("eventSessionId").length() > 0);
    }

    @Test
    public void lifecycleNotifiesGameStatePluginAndClearsCopiedText() {
        clp.setText("房间#1234567#");
        ActivityController<PlatformActivity> c = game();
        assertTrue(PlatformActivity.isRunning());
        idle(1);
        assertEquals("", clp.getText().toString());
        c.get().onActivityResult(5, Activity.RESULT_OK, null);
        String[] got = {""};
        new PermissionHelper(c.get(), new PermissionCallbackAdapter() {
            public void requestPermissionsSuccess() {
                got[0] = "ok";
            }
        });
        c.get().onRequestPermissionsResult(108, new String[]{"c"}, new int[]{0});
        assertEquals("ok", got[0]);
        c.pause().stop();
        assertFalse(PlatformActivity.isRunning());
        c.destroy();
        String s = "";
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (BroadcastActions.TAG_GAME_ENTER_PLAYTOGETHERROOM.equals(i.getAction())) s += i.getIntExtra("mcruntime_code", 0);
        }
        assertEquals("231", s);
        s = "";
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("TcyPluginWrapper")) s += l.msg.split(" ")[0] + ",";
        assertEquals("init,onResume,onActivityResult,onPause,onDestroy,", s);
    }

    @Test
    public void clipboardRuleEdges() {
        ActivityController<PlatformActivity> c = game();
        PlatformActivity p = c.get();
        assertTrue(p.isOurCopyText("a#123456") && p.isOurCopyText("#123456789#b"));
        assertFalse(p.isOurCopyText("a#12345") || p.isOurCopyText("a#1234567890") || p.isOurCopyText("a#12a456") || p.isOurCopyText("123456#"));
        String[] texts = {"x$123456789012", "x$1234567890123", "$12345", "a$12345a$"};
        String s = "";
        for (String t : texts) {
            clp.setText(t);
            c.pause().resume();
            idle(1);
            s += clp.getText() + ",";
        }
        assertEquals(",x$1234567890123,$12345,a$12345a$,", s);
    }

    @Test
    public void engineLibraryLoadsWhenTinkerHasNone() {
        assertEquals(0, game().get().onLoadNativeLibraries());
    }

    @Test
    public void loadingDialogShownUntilDestroyedOrFifteenSeconds() {
        PlatformActivity p = game().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof GameLoadingDialog && d.isShowing());
        p.destroyLoadingDialog();
        assertFalse(d.isShowing());
        game();
        d = ShadowDialog.getLatestDialog();
        idle(14);
        assertTrue(d.isShowing());
        idle(1);
        assertFalse(d.isShowing());
    }

    @Test
    public void endCocosSavesStateAndQuitBroadcasts() {
        PlatformActivity p = game().get();
        assertEquals("g/main.lua", PlatformActivity.getCrashInfo().get("LaunchPath"));
        p.endCocos();
        assertEquals(2, app.getSharedPreferences("plugin_game_state", 0).getInt("game_state", 0));
        assertTrue(p.isFinishing());
        p.destoryRuntime();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(BroadcastActions.TAG_SETGAME_QUIT, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void destroyedAppRestartsThroughSplash() {
        GlobalApplication.setIsDestroyed(true);
        PlatformActivity p = game().get();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("com.cymevo.m.hallhomemodule.ui.SplashActivity", i.getComponent().getClassName());
        assertTrue(p.isFinishing() && GlobalApplication.isDoRestart && !GlobalApplication.isDestroyed());
        GlobalApplication.isDoRestart = false;
        assertTrue(ShadowLog.getLogsForTag("TcyPluginWrapper").isEmpty());
    }
}

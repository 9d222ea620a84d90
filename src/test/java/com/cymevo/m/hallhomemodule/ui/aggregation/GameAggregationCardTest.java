/*
 * Drives the aggregation card inside a real SplashActivity. launch builds the activity, runs the
 * main looper and keeps the first GameAggregationCard in the window. The all, texts and item
 * helpers walk the view tree to read visible labels and find items by them. task registers
 * DownloadTask objects with the download manager to feed progress. The tests cover item labels,
 * folder popups, progress marks, and the choice between the four-grid and large layouts. Because
 * the manager keeps its tasks across tests, tearDown overwrites both packages' tasks with finished
 * ones.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.sp.GameAggregationConfigManager;
import com.cymevo.m.hallhomemodule.ui.FolderPopupWindow;
import com.cymevo.m.hallhomemodule.ui.SplashActivity;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem.App;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem.Content;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameAggregationCardTest {
    /**
     * Package names that key both the installed-package checks and the download tasks.
     */
    private static final String DDZ = "com.uc108.mobile.ddz";
    private static final String XQ = "com.uc108.mobile.xq";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SplashActivity> controller;
    private GameAggregationCard card;

    @After
    public void tearDown() {
        // Null for tests that never call launch, such as fourGridOrLargeGames.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // the download manager outlives the test: leave its tasks finished
        task(DDZ, false, 16, 100);
        task(XQ, false, 16, 100);
    }

    /**
     * Installs must happen before launch or before building a card, because the tests expect the
     * layout to reflect installed packages when it is built.
     */
    private void install(String... packages) {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private void launch() {
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first card in pre-order; the call throws IndexOutOfBoundsException if the
        // window holds none.
        card = all(controller.get().getWindow().getDecorView(), GameAggregationCard.class).get(0);
    }

    /**
     * Pre-order collection that includes the root itself when it matches, so all(item,
     * GameItemView.class) would contain item.
     */
    private static <T> List<T> all(View view, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (type.isInstance(view)) {
            result.add(type.cast(view));
        }
        // The instanceof test is part of the loop condition, so a plain View ends the loop before
        // any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            result.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return result;
    }

    private static List<String> texts(View root) {
        List<String> result = new ArrayList<>();
        for (TextView text : all(root, TextView.class)) {
            // isShown requires this view and every ancestor to be visible, so labels inside hidden
            // parents are left out, and so is empty text.
            if (text.isShown() && text.length() > 0) {
                result.add(text.getText().toString());
            }
        }
        return result;
    }

    /**
     * Returns the first match in pre-order whose visible texts include name, or null; callers call
     * methods on the result directly.
     */
    private static <T extends View> T item(View root, Class<T> type, String name) {
        for (T view : all(root, type)) {
            if (texts(view).contains(name)) {
                return view;
            }
        }
        return null;
    }

    /**
     * The total is fixed at 100, so finished reads as a percentage; for example, 10 is expected to
     * show as "10%". The returned object is the one registered, so later setters in a test change
     * the task the card sees.
     */
    private static DownloadTask task(String pkg, boolean silent, int status, long finished) {
        DownloadTask task = new DownloadTask(pkg, silent);
        task.setStatus(status);
        task.setDownloadTotalSize(100);
        task.setDownloadFinishedSize(finished);
        GameDownloadManager.getInstance().addDownloadTask(task);
        return task;
    }

    private FolderPopupWindow popup() {
        // Null when no popup has been shown yet, which
        // myFolderGuideWithoutMyGamesFolderOpensNothing relies on.
        return (FolderPopupWindow) shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void launcherShowsGamesItemsAndFolders() {
        // A one-element array so the anonymous receiver can increment a local.
        final int[] inited = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inited[0]++;
            }
        }, new IntentFilter("ACTION_AGGREGATION_DATA_INITED"));
        launch();
        assertEquals(Arrays.asList("斗地主", "掼蛋", "跑得快", "升级", "中国象棋", "四川麻将", "排行榜", "活动",
                "我的游戏", "本地游戏", "棋类合集", "更多游戏"), texts(card));
        assertEquals(1, inited[0]);
        assertNotNull(card.findViewWithTag("mygamefolder"));
        // Every image inside every game item must have a drawable once the looper has idled, so
        // icon loading has finished by then.
        for (GameItemView item : all(card, GameItemView.class)) {
            for (ImageView icon : all(item, ImageView.class)) {
                assertNotNull(icon.getDrawable());
            }
        }
    }

    @Test
    public void folderOpensAndBackClosesIt() {
        launch();
        item(card, FolderItemView.class, "棋类合集").performClick();
        FolderPopupWindow chess = popup();
        assertTrue(chess.isShowing());
        assertEquals(Arrays.asList("棋类合集", "中国象棋", "跳棋", "围棋"), texts(chess.getContentView()));
        // The first back press is expected to close the open folder popup and leave the activity
        // running.
        controller.get().onBackPressed();
        assertFalse(chess.isShowing());
        assertFalse(controller.get().isFinishing());

        // The guide opens a new popup, so popup() now returns it rather than the closed folder
        // popup.
        card.showMyFolderGuide();
        assertTrue(popup().isShowing());
        assertEquals(Arrays.asList("我的游戏", "新下载的游戏都放在这里"), texts(popup().getContentView()));
    }

    @Test
    public void myFolderGuideWithoutMyGamesFolderOpensNothing() {
        launch();
        // After re-initialising with this single app and these arguments, the card no longer has
        // the tagged my-games folder, and the guide must then show no popup.
        card.initUiWithGameCount(Arrays.asList(app("1002", "asset:///icons/gd.png")), null, null, null, false, true);
        assertNull(card.findViewWithTag("mygamefolder"));
        card.showMyFolderGuide();
        assertNull(popup());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void newDownloadFliesToMyGamesAndSuccessSetsTips() {
        launch();
        // Cleared first so that the true read later can only come from the completed download.
        HomeShowLogic.getInstance().setShowTips(false);
        DownloadTask task = task(DDZ, false, 2, 10);
        card.onNewDownload(task);
        // The test takes the first RelativeLayout in the window as the layer for the flying icon.
        RelativeLayout anim = all(controller.get().getWindow().getDecorView(), RelativeLayout.class).get(0);
        for (ImageView view : all(anim, ImageView.class)) {
            assertNotNull(view.getDrawable());
        }
        assertTrue(texts(item(card, GameItemView.class, "斗地主")).contains("10%"));
        // Advancing the main looper clock by 2 seconds lets the animation end, after which its
        // layer is INVISIBLE and the game sits in my games and in stored preferences.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, anim.getVisibility());
        assertEquals(DDZ, HomeShowLogic.getInstance().getMyGames().get(0).gamePackageName);
        assertTrue(GameAggregationConfigManager.getInstance().getSetStringValue("key_userdownload").contains(DDZ));

        // Finishing the task (100 of 100, status 16) should set the tips flag and remove the
        // progress mark from the item.
        task.setDownloadFinishedSize(100);
        task.setStatus(16);
        card.updateDownloadStatus(task, false);
        assertTrue(HomeShowLogic.getInstance().isShowTips());
        assertFalse(texts(item(card, GameItemView.class, "斗地主")).contains("10%"));
    }

    @Test
    public void silentTasksReachOnlyTheViewsAndOnlyWith128() {
        launch();
        HomeShowLogic logic = HomeShowLogic.getInstance();
        // A silent task shows no progress while at status 2, even after onGameCenterUpdate, and
        // appears in the item only after its status becomes 128. It never enters the folder's
        // status map.
        DownloadTask silent = task(XQ, true, 2, 30);
        card.updateDownloadStatus(silent, false);
        assertFalse(texts(item(card, GameItemView.class, "中国象棋")).contains("30%"));
        card.onGameCenterUpdate();
        assertFalse(texts(item(card, GameItemView.class, "中国象棋")).contains("30%"));
        silent.setStatus(128);
        card.updateDownloadStatus(silent, false);
        assertTrue(texts(item(card, GameItemView.class, "中国象棋")).contains("30%"));
        assertFalse(logic.getFolderByName("棋类合集").getFloderDownloadTaskStatus().containsKey(XQ));

        // A non-silent task for the same package is tracked by the folder holding the game and by
        // my games, but not by the local-games folder.
        card.updateDownloadStatus(task(XQ, false, 2, 30), false);
        assertTrue(logic.getFolderByName("棋类合集").getFloderDownloadTaskStatus().containsKey(XQ));
        assertTrue(logic.getFolderByName("我的游戏").getFloderDownloadTaskStatus().containsKey(XQ));
        assertFalse(logic.getFolderByName("本地游戏").getFloderDownloadTaskStatus().containsKey(XQ));
    }

    @Test
    public void openClearsThePopupMarkAndUninstallLeavesMyGames() {
        // One installed package and one pending task before launch, so the my-games folder is
        // expected to start with exactly one icon.
        install(DDZ);
        task(XQ, false, 2, 50);
        launch();
        View myFolder = card.findViewWithTag("mygamefolder");
        assertEquals(1, all(myFolder, ImageView.class).size());
        item(card, FolderItemView.class, "棋类合集").performClick();
        assertTrue(texts(popup().getContentView()).contains("50%"));
        // Opening the game clears the progress mark inside the popup while the item on the card
        // keeps its "50%".
        card.onGameOpen(XQ);
        assertFalse(texts(popup().getContentView()).contains("50%"));
        assertTrue(texts(item(card, GameItemView.class, "中国象棋")).contains("50%"));

        // myFolder was captured before uninstalling, so the icon count shows that the same folder
        // view was emptied in place.
        card.onGameUnInstall(DDZ);
        assertTrue(HomeShowLogic.getInstance().getMyGames().isEmpty());
        assertEquals(0, all(myFolder, ImageView.class).size());
    }

    @Test
    public void loadErrorClosesThePopupAndEmptiesTheCard() {
        launch();
        // A popup is opened first so that loadError can be seen closing it as well as clearing
        // every visible text.
        item(card, FolderItemView.class, "本地游戏").performClick();
        card.loadError();
        assertFalse(popup().isShowing());
        assertFalse(controller.get().isFinishing());
        assertTrue(texts(card).isEmpty());
    }

    /**
     * contentType 1 is used here for game entries; the function entry built in
     * fourGridOrLargeGames uses 2 with a content value.
     */
    private static App app(String id, String iconUrl) {
        App app = new App();
        app.id = id;
        app.contentType = 1;
        app.iconUrl = iconUrl;
        return app;
    }

    /**
     * Builds a fresh card outside any activity and reports true when the first child of its first
     * child is a HorizontalScrollView, which the test treats as the four-grid layout.
     */
    private boolean fourGrid(App... apps) {
        GameAggregationCard card = new GameAggregationCard(app);
        card.initUiWithGameCount(Arrays.asList(apps), null, null, null, false, false);
        return ((ViewGroup) card.getChildAt(0)).getChildAt(0) instanceof HorizontalScrollView;
    }

    @Test
    public void fourGridOrLargeGames() {
        String icon = "asset:///icons/gd.png";
        App function = new App();
        function.contentType = 2;
        function.content = new Content();
        function.content.value = "rank";
        // With nothing installed, four games, an empty list, a function entry and several icon
        // combinations give four-grid, while a single 1002 with an icon or a single 1001 without
        // one does not.
        assertTrue(fourGrid(app("1001", icon), app("1002", icon), app("1003", icon), app("1004", icon)));
        assertFalse(fourGrid(app("1002", icon)));
        assertTrue(fourGrid(app("1002", null)));
        assertFalse(fourGrid(app("1001", null)));
        assertTrue(fourGrid(app("1001", icon), app("1002", null)));
        assertTrue(fourGrid(function));
        assertTrue(fourGrid());

        // Installs persist for the rest of the method, so the same input can give a different
        // result. For example, an empty list gives four-grid before this install, not after it,
        // and gives four-grid again once the second package is installed.
        install(DDZ);
        assertFalse(fourGrid());
        assertTrue(fourGrid(app("1002", icon)));
        assertFalse(fourGrid(app("1001", icon)));
        install("com.uc108.mobile.gd");
        assertTrue(fourGrid());
        assertFalse(fourGrid(app("1001", icon), app("1002", icon)));
    }
}

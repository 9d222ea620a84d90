/*
 * Tests how HomeShowLogic places games and folders into pages of PAGE_SIZE slots. start sets the
 * static showMyGames flag, clears the singleton and loads n games. layout renders getAppBeans as
 * one string: a "|" opens each page, "-" marks a bean of appType 100001, and any other bean shows
 * its appId or, without one, its gameName. The expected strings show 12 slots per page.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeShowLogicTest {
    private final HomeShowLogic logic = HomeShowLogic.getInstance();

    // games 1001.. in library order, n of them
    private static List<App> games(int first, int n) {
        // Ids wrap within 1001 to 1010 through the modulo; for example, games(1, 2) gives 1002 and
        // 1003, and games(0, 10) gives 1001 through 1010.
        List<App> apps = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            App app = new App();
            app.id = String.valueOf(1001 + (first + i) % 10);
            app.contentType = 1;
            apps.add(app);
        }
        return apps;
    }

    // appId, folder name or "-" for an empty slot, page by page
    private String layout() {
        StringBuilder sb = new StringBuilder();
        List<AppBean> all = logic.getAppBeans();
        for (int i = 0; i < all.size(); i++) {
            AppBean bean = all.get(i);
            // A slot whose index is a multiple of PAGE_SIZE opens a page, so index 12 starts the
            // second "|" group.
            sb.append(i % HomeShowLogic.PAGE_SIZE == 0 ? "|" : " ")
                    .append(bean.appType == 100001 ? "-" : bean.appId != null ? bean.appId : bean.gameName);
        }
        return sb.toString();
    }

    private void start(boolean showMyGames, int games) {
        // The flag is static and shared across tests, so it is set before clear and before every
        // load.
        HomeShowLogic.showMyGames = showMyGames;
        logic.clear();
        logic.getAppBeans(games(0, games));
    }

    @Test
    public void lastPageTakesLeftGamesAndFolders() {
        start(false, 10);
        for (String name : new String[]{"A", "B", "C"}) {
            // Each folder holds the single game 1001.
            logic.setupFolder(name, games(0, 1), false);
        }
        logic.addFindGameItem();
        logic.addFolders();
        // Expected result for 10 games and 3 folders: page one has 8 games, my games, A, B and the
        // find-game item. Page two has the remaining 1009 and 1010, and C in its ninth slot.
        assertEquals("|1001 1002 1003 1004 1005 1006 1007 1008 我的游戏 A B 更多游戏"
                + "|1009 1010 - - - - - - C - - -", layout());
    }

    @Test
    public void foldersBeyondTheGamesGetPagesOfTheirOwn() {
        start(true, 2);
        for (String name : new String[]{"A", "B", "C", "D", "E"}) {
            logic.setupFolder(name, games(0, 1), false);
        }
        logic.addFolders();
        // Two games and five folders: folders fill slots 9 to 12 of page one, and D and E go to
        // the same slots on a page of their own.
        assertEquals("|1001 1002 - - - - - - 我的游戏 A B C"
                + "|- - - - - - - - D E - -", layout());
    }

    @Test
    public void withoutMyGamesFolderMyGamesGoFirst() {
        for (String pkg : new String[]{"com.uc108.mobile.ddz", "com.uc108.mobile.gd"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        HomeShowLogic.showMyGames = false;
        logic.clear();
        logic.getAppBeans(games(1, 2));
        logic.addFolders();
        // The loaded list is 1002 and 1003, yet the layout starts with 1001, so with showMyGames
        // false an installed game is placed ahead of the list.
        assertEquals("|1001 1002 1003 - - - - - - - - -", layout());
    }

    @Test
    public void downloadOfGameMissingFromCacheAddsNothing() {
        start(true, 2);
        // A task whose package matches no loaded game must not put a null entry into my games.
        logic.addItem(new DownloadTask("com.example.unknown", false));
        assertFalse(logic.getMyGames().contains(null));
    }
}

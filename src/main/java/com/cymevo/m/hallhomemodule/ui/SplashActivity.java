/*
 * Builds the launcher screen in code: a gradient root, a title, the game card, and a hidden icon
 * layer that it hands to HomeShowLogic. It registers for OPEN_FOLDER events, which open a folder
 * popup on the card, and unregisters in onDestroy. It then reads the bundled JSON into a
 * HomePageCardItem and passes its fields to the card, or calls loadError when reading fails. A
 * back press is swallowed while the card reports its popup as shown.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.aggregation.GameAggregationCard;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.cymevo.m.hallhomemodule.util.HomePageBgManager;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;
import com.uc108.mobile.basecontent.GlobalApplication;
import com.uc108.mobile.basecontent.eventbus.EventBusManager;
import com.uc108.mobile.basecontent.eventbus.eventextras.OpenFolderExtra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the game card fed from the bundled home page data (assets/home_page.json).
 */
public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    private static final String HOME_PAGE_FILE = "home_page.json";
    private GameAggregationCard card;

    /**
     * Casts every extra to OpenFolderExtra. Events without a view are ignored, because the popup
     * needs that view to show.
     */
    private final EventBusManager.Subscriber openFolderSubscriber = new EventBusManager.Subscriber() {
        @Override
        public void onEvent(String tag, Object extra) {
            OpenFolderExtra folder = (OpenFolderExtra) extra;
            if (folder.view == null) {
                return;
            }
            card.showPopUpWindow(folder.name, folder.view, folder.position, folder.showGuide);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalApplication.setIsDestroyed(false);

        FrameLayout root = new FrameLayout(this);
        root.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.rgb(0x2B, 0x5C, 0xC8), Color.rgb(0x6A, 0x3C, 0xB0)}));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        int padding = PxUtils.dip2px(16);
        title.setPadding(padding, padding, padding, padding);
        content.addView(title);
        card = new GameAggregationCard(this);
        content.addView(card, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(content);

        // 新下载游戏飞入我的游戏的动画图标
        RelativeLayout animView = new RelativeLayout(this);
        animView.setVisibility(View.GONE);
        int iconSize = PxUtils.dip2px(48);
        CtSimpleDraweView animBg = new CtSimpleDraweView(this);
        animView.addView(animBg, new RelativeLayout.LayoutParams(iconSize, iconSize));
        CtSimpleDraweView animIcon = new CtSimpleDraweView(this);
        // Added after animBg, so the icon is drawn above its background in the same square.
        animView.addView(animIcon, new RelativeLayout.LayoutParams(iconSize, iconSize));
        root.addView(animView, new FrameLayout.LayoutParams(iconSize, iconSize));
        // Both layers are iconSize squares inside an iconSize container, so they overlap exactly.
        setContentView(root);

        HomeShowLogic.getInstance().setAnimView(animView, animIcon, animBg);
        // Registered only after card is set, because the subscriber calls card directly.
        EventBusManager.register("OPEN_FOLDER", openFolderSubscriber);

        HomePageCardItem homePage = loadHomePage();
        // On a failed read, the card shows its error state and the data setup below is skipped.
        if (homePage == null) {
            card.loadError();
            return;
        }
        card.initUiWithGameCount(homePage.apps, homePage.localApps, homePage.localFolderName,
                homePage.collectionRecommends, homePage.hasMore, homePage.showMyGames);
    }

    @Override
    public void onBackPressed() {
        // The back press goes no further when the card's isPopupWindowShow(true) returns true.
        if (card.isPopupWindowShow(true)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same subscriber instance under the same tag that onCreate registered.
        EventBusManager.unregister("OPEN_FOLDER", openFolderSubscriber);
        super.onDestroy();
    }

    /**
     * Reads the bundled home page data; null when it cannot be read.
     */
    private HomePageCardItem loadHomePage() {
        // The try-with-resources block closes the asset stream on both success and failure.
        try (InputStream in = getAssets().open(HOME_PAGE_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop stops when read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // Passing null as the fallback makes a missing key give null rather than an empty
            // string, here and in the other optString calls with null.
            HomePageBgManager.getInstance().setGameIconBgUrl(json.optString("gameIconBg", null));
            HomePageCardItem item = new HomePageCardItem();
            item.apps = toApps(json.optJSONArray("apps"));
            item.localFolderName = json.optString("localFolderName", null);
            item.localApps = toApps(json.optJSONArray("localApps"));
            item.collectionRecommends = new ArrayList<>();
            JSONArray folders = json.optJSONArray("collectionRecommends");
            // A missing collectionRecommends array leaves an empty list, never null.
            for (int i = 0; folders != null && i < folders.length(); i++) {
                HomePageCardItem.CollectionRecommend folder = new HomePageCardItem.CollectionRecommend();
                // Without a fallback, optString gives an empty string when folderName is absent.
                folder.folderName = folders.getJSONObject(i).optString("folderName");
                folder.folderApps = toApps(folders.getJSONObject(i).optJSONArray("folderApps"));
                item.collectionRecommends.add(folder);
            }
            // Missing flags read as false.
            item.hasMore = json.optBoolean("hasMore");
            item.showMyGames = json.optBoolean("showMyGames");
            return item;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "read " + HOME_PAGE_FILE + " failed", e);
            return null;
        }
    }

    /**
     * A null array gives an empty list. A non-object element throws JSONException, which reaches
     * the catch in loadHomePage.
     */
    private List<HomePageCardItem.App> toApps(JSONArray array) throws JSONException {
        List<HomePageCardItem.App> apps = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            HomePageCardItem.App app = new HomePageCardItem.App();
            app.id = json.optString("id", null);
            app.appCode = json.optString("appCode", null);
            app.packageName = json.optString("packageName", null);
            // A missing isInstalled reads as false, and a missing contentType reads as 0.
            app.isInstalled = json.optBoolean("isInstalled");
            app.contentType = json.optInt("contentType");
            app.iconUrl = json.optString("iconUrl", null);
            JSONObject content = json.optJSONObject("content");
            // Without a content object, app.content is left as the new App has it.
            if (content != null) {
                app.content = new HomePageCardItem.Content();
                app.content.name = content.optString("name", null);
                app.content.iconUrl = content.optString("iconUrl", null);
                app.content.value = content.optString("value", null);
                app.content.bgUrl = content.optString("bgUrl", null);
            }
            apps.add(app);
        }
        return apps;
    }
}

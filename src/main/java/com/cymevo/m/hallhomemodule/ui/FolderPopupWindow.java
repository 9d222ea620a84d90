/*
 * Builds a full-screen popup for an opened folder. The constructor makes a dimmed root holding a
 * rounded panel with a title, a hidden guide line and a games area. setData fills that area with
 * GameItemViews in rows of four, and updateView fetches the folder again from HomeShowLogic before
 * redrawing. The grow-in animation in showAtLocation plays only when setLocation and
 * setEndViewSize were both called earlier; otherwise the popup appears without it. Download
 * updates reach only the items built by the latest setData.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.ui.aggregation.GameItemView;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.cymevo.m.hallhomemodule.ui.aggregation.IGameView;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The opened folder: its name and its games over the dimmed screen. It grows out of the folder's
 * view on the card; a tap on the dimmed part closes it.
 */
public class FolderPopupWindow extends PopupWindow {
    /**
     * Games per row; it is also each row's weight sum, so every item takes a quarter of the row's
     * width.
     */
    private static final int COLUMNS = 4;
    private final Context context;
    private final FrameLayout root;
    private final TextView titleView;
    private final TextView guideView;
    private final LinearLayout gamesView;
    /**
     * Mirrors the GameItemViews now in gamesView; setData clears and refills it, and
     * updateDownloadStatus searches it.
     */
    private final List<GameItemView> items = new ArrayList<>();
    private AppBean data;
    private int endViewWidth;
    private int endViewHeight;
    /**
     * Read as x at index 0 and y at index 1; each is offset by half the end size to give the
     * animation's pivot point.
     */
    private int[] location;
    // 文件夹在卡片列表中的位置
    private int position;

    public FolderPopupWindow(Context context, boolean longScreen) {
        super(context);
        this.context = context;
        // Matching the parent both ways lets the dimmed root cover the screen, so every tap
        // outside the panel lands on it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        root = new FrameLayout(context);
        root.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // A clickable panel consumes taps inside it, so they never reach the root's dismiss
        // listener.
        panel.setClickable(true);
        int padding = PxUtils.dip2px(12);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.rgb(0x3A, 0x4E, 0x8C));
        bg.setCornerRadius(PxUtils.dip2px(16));
        panel.setBackground(bg);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        panel.addView(titleView);
        guideView = new TextView(context);
        guideView.setText("新下载的游戏都放在这里");
        guideView.setTextColor(Color.YELLOW);
        guideView.setGravity(Gravity.CENTER);
        guideView.setVisibility(View.GONE);
        panel.addView(guideView);
        gamesView = new LinearLayout(context);
        gamesView.setOrientation(LinearLayout.VERTICAL);
        panel.addView(gamesView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // 长屏手机与卡片一样下移
        params.setMargins(padding, longScreen ? PxUtils.dip2px(30) : 0, padding, 0);
        root.addView(panel, params);
        setContentView(root);
    }

    /**
     * Rebuilds the grid from scratch on each call. For example, six games give one row of four and
     * a second row of two, and those two still take a quarter of the width each because the weight
     * sum stays at four.
     */
    public void setData(AppBean folder) {
        data = folder;
        titleView.setText(folder.gameName);
        gamesView.removeAllViews();
        items.clear();
        LinearLayout row = null;
        // A null game list leaves the panel with only its title.
        List<AppBean> games = folder.folder == null ? new ArrayList<AppBean>() : folder.folder;
        for (int i = 0; i < games.size(); i++) {
            // A new row starts at indexes 0, 4, 8 and so on, so row is never null when an item is
            // added to it.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setPadding(0, PxUtils.dip2px(8), 0, 0);
                row.setWeightSum(COLUMNS);
                gamesView.addView(row);
            }
            // Passing 0 as the drawable id makes GameItemView take its icon from the URL.
            GameItemView item = new GameItemView(context, games.get(i), PxUtils.dip2px(48), 0);
            items.add(item);
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public AppBean getData() {
        return data;
    }

    /**
     * Takes the current data of the folder from HomeShowLogic: the local folder for a local-game
     * window, else the folder named key. Returns the folder's name, or null when it is gone.
     */
    public String updateView(String key) {
        // The source depends on the data already shown. Before any setData, data is null, so the
        // folder is looked up by key.
        AppBean folder = isLocalGame() ? HomeShowLogic.getInstance().getLocalAppBean()
                : HomeShowLogic.getInstance().getFolderByName(key);
        if (folder == null) {
            return null;
        }
        setData(folder);
        return folder.gameName;
    }

    public boolean isLocalGame() {
        return data != null && data.isLocal;
    }

    public void setShowGuide(boolean showGuide) {
        guideView.setVisibility(showGuide ? View.VISIBLE : View.GONE);
    }

    public void setEndViewSize(int width, int height) {
        endViewWidth = width;
        endViewHeight = height;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * update redraws the folder's games first, then the game's download mark is set.
     */
    public void updateDownloadStatus(String packageName, boolean update, IGameView.DownloadStatus status) {
        // With update set but no data yet, the redraw is skipped and only the existing items are
        // checked.
        if (update && data != null) {
            setData(data);
        }
        // Every item whose package equals packageName is updated. TextUtils.equals also treats two
        // nulls as equal.
        for (GameItemView item : items) {
            if (TextUtils.equals(item.getAppBean().gamePackageName, packageName)) {
                item.updateDownloadStatus(status);
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Without a location or a positive end width, the popup still shows, only without the
        // animation.
        if (location == null || endViewWidth <= 0) {
            return;
        }
        // 从文件夹图标处展开
        float from = (float) endViewWidth / Utils.displayMetrics().widthPixels;
        Animation animation = new ScaleAnimation(from, 1f, from, 1f, Animation.ABSOLUTE,
                location[0] + endViewWidth / 2f, Animation.ABSOLUTE, location[1] + endViewHeight / 2f);
        animation.setDuration(200);
        root.startAnimation(animation);
    }
}

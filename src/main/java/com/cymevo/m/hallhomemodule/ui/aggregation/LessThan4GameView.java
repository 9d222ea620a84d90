/*
 * Lays out one to three games side by side in a centred horizontal row of equal-width items.
 * setDatas only stores the list; showGame clears the row and builds a GameItemView per game, with
 * a larger icon when there is a single game. Download updates walk the row's children by package
 * name. The folder and animation calls do nothing here.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.List;

/**
 * One to three games side by side in large items. A game's bundled drawable
 * (gameaggregation_<abbreviation>) is shown in place of its icon url when it exists.
 */
public class LessThan4GameView implements IGameView {
    private final Context context;
    private final LinearLayout root;
    private List<AppBean> datas;

    public LessThan4GameView(Context context) {
        this.context = context;
        root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER);
        // The layout params let the card's parent give this row full width and a height that wraps
        // its content.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void setDatas(List<AppBean> datas) {
        this.datas = datas;
    }

    @Override
    public void showGame() {
        root.removeAllViews();
        // Without data, the row stays empty after being cleared.
        if (datas == null) {
            return;
        }
        // A single game gets a 160 dp icon, and two or three games get 88 dp each.
        int iconSize = PxUtils.dip2px(datas.size() == 1 ? 160 : 88);
        for (AppBean appBean : datas) {
            // getIdentifier returns 0 when no drawable has this name, and GameItemView then loads
            // the icon URL instead.
            int resId = context.getResources().getIdentifier("gameaggregation_" + appBean.gameAbbreviation,
                    "drawable", context.getPackageName());
            root.addView(new GameItemView(context, appBean, iconSize, resId),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    // 大图样式没有文件夹
    @Override
    public void updateDownloadStatus(AppBean folder, boolean isNewdownload) {
    }

    @Override
    public void updateDownloadStatus(String packageName, boolean update, DownloadStatus status) {
        for (int i = 0; i < root.getChildCount(); i++) {
            // The cast holds because showGame adds only GameItemViews to root.
            GameItemView item = (GameItemView) root.getChildAt(i);
            if (TextUtils.equals(item.getAppBean().gamePackageName, packageName)) {
                item.updateDownloadStatus(status);
            }
        }
    }

    // 没有我的游戏文件夹, 不播放动画
    @Override
    public void showStartDownloadAnim(AppBean appBean) {
    }

    @Override
    public void updateFolderItem(int index) {
    }
}

/*
 * Builds one game tile: a frame of stacked iconSize layers (an optional background, the icon, and
 * a dark progress overlay) with the name below. The constructor ends with
 * updateDownloadStatus(NONE), so a download already running shows its progress as soon as the view
 * exists. Later calls look up the package's task again each time. getIconUrl is package-visible
 * and shared with FolderItemView.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;

/**
 * One game, function or link item: its icon over its icon background, its name, and the download
 * progress while its package downloads.
 */
public class GameItemView extends LinearLayout {
    // 更多游戏图标
    private static final String MORE_GAME_ICON = "asset:///home/more_game.png";
    private final AppBean appBean;
    private final CtSimpleDraweView iconView;
    private final TextView progressView;

    public GameItemView(Context context, AppBean appBean, int iconSize, int drawableResId) {
        super(context);
        this.appBean = appBean;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout iconFrame = new FrameLayout(context);
        // The background layer exists only when iconBg is non-empty, and it is added first so the
        // icon covers it.
        if (!TextUtils.isEmpty(appBean.iconBg)) {
            CtSimpleDraweView bgView = new CtSimpleDraweView(context);
            HallFrescoImageLoader.loadImage(bgView, appBean.iconBg);
            iconFrame.addView(bgView, new FrameLayout.LayoutParams(iconSize, iconSize));
        }
        iconView = new CtSimpleDraweView(context);
        // A positive resource id takes the place of the URL. Callers pass 0, which is also what
        // getIdentifier returns when no drawable is found, to use the URL instead.
        if (drawableResId > 0) {
            iconView.setImageResource(drawableResId);
        } else {
            HallFrescoImageLoader.loadImage(iconView, getIconUrl(appBean));
        }
        iconFrame.addView(iconView, new FrameLayout.LayoutParams(iconSize, iconSize));
        progressView = new TextView(context);
        progressView.setTextColor(Color.WHITE);
        progressView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        progressView.setGravity(Gravity.CENTER);
        progressView.setVisibility(GONE);
        // Added last, so the progress text covers the whole icon while it is visible.
        iconFrame.addView(progressView, new FrameLayout.LayoutParams(iconSize, iconSize));
        addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView nameView = new TextView(context);
        // Falls back to the abbreviation when gameName is null or empty.
        nameView.setText(TextUtils.isEmpty(appBean.gameName) ? appBean.gameAbbreviation : appBean.gameName);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setSingleLine();
        nameView.setGravity(Gravity.CENTER);
        addView(nameView);
        updateDownloadStatus(IGameView.DownloadStatus.NONE);
    }

    /**
     * The response's icon first, then the classic mode's icons.
     */
    static String getIconUrl(AppBean appBean) {
        // appType 100000 always gets the bundled more-game image, whatever its other fields hold.
        if (appBean.appType == 100000) {
            return MORE_GAME_ICON;
        }
        // A non-empty iconUrl wins. Without classic info, iconUrl is returned even when it is null
        // or empty.
        if (!TextUtils.isEmpty(appBean.iconUrl) || appBean.getClassicInfo() == null) {
            return appBean.iconUrl;
        }
        // Next comes appIconV2 when it is non-empty, and otherwise appIcon.
        if (!TextUtils.isEmpty(appBean.getClassicInfo().appIconV2)) {
            return appBean.getClassicInfo().appIconV2;
        }
        return appBean.getClassicInfo().appIcon;
    }

    public AppBean getAppBean() {
        return appBean;
    }

    /**
     * Shows the percentage while the package's task is unfinished; CANCEL hides it.
     */
    public void updateDownloadStatus(IGameView.DownloadStatus status) {
        DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
        // Silent tasks are ignored unless their status is 128, as the card does.
        if (status != IGameView.DownloadStatus.CANCEL && task != null
                && (!task.getIsSilent() || task.getStatus() == 128) && task.getDownloadTotalSize() > 0
                && task.getDownloadFinishedSize() < task.getDownloadTotalSize()) {
            // The figure is finished × 100 / total, so 250 of 1000 shows as 25 followed by a
            // percent sign.
            progressView.setText(task.getDownloadFinishedSize() * 100 / task.getDownloadTotalSize() + "%");
            progressView.setVisibility(VISIBLE);
        } else {
            progressView.setVisibility(GONE);
        }
    }
}

/*
 * Draws a folder as a square tile: a translucent rounded frame holding a two-column grid of game
 * thumbnails, with a red count badge at the top right and the folder name below. The constructor
 * ends with refresh(true), so thumbnails and badge are filled right away. Later calls to refresh
 * recount the folder's unfinished download tasks into the badge, and also redraw the thumbnails
 * when asked. Thumbnail URLs come from GameItemView.getIconUrl, so folders and single games pick
 * icons by the same rules.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

/**
 * A folder on the card: the icons of its first four games, its name, and the number of its
 * unfinished downloads.
 */
public class FolderItemView extends LinearLayout {
    /**
     * Caps the thumbnails at four, which fill the two-column grid as two by two.
     */
    private static final int THUMB_COUNT = 4;
    private final AppBean folder;
    private final GridLayout thumbs;
    private final TextView badgeView;
    private final int iconSize;

    public FolderItemView(Context context, AppBean folder, int iconSize) {
        super(context);
        this.folder = folder;
        this.iconSize = iconSize;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout frame = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0x55, 0xFF, 0xFF, 0xFF));
        // The corner radius is a fifth of the icon, for example 12 px for a 60 px icon.
        bg.setCornerRadius(iconSize / 5f);
        frame.setBackground(bg);
        thumbs = new GridLayout(context);
        thumbs.setColumnCount(2);
        // The grid padding is a twelfth of the icon, for example 5 px for a 60 px icon.
        int padding = iconSize / 12;
        thumbs.setPadding(padding, padding, padding, padding);
        frame.addView(thumbs, new FrameLayout.LayoutParams(iconSize, iconSize));
        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badgeView.setBackgroundColor(Color.RED);
        badgeView.setVisibility(GONE);
        frame.addView(badgeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        addView(frame, new LayoutParams(iconSize, iconSize));

        TextView nameView = new TextView(context);
        nameView.setText(folder.gameName);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setSingleLine();
        nameView.setGravity(Gravity.CENTER);
        addView(nameView);
        refresh(true);
    }

    public AppBean getFolder() {
        return folder;
    }

    /**
     * Counts the folder's unfinished tasks into the badge; withGames also redraws the icons.
     */
    public void refresh(boolean withGames) {
        if (withGames) {
            thumbs.removeAllViews();
            // Splits the space inside the padding into two equal cells. For example, a 120 px icon
            // with 10 px padding gives (120 - 20) / 2 = 50 px cells. Each thumbnail is then 50 px
            // minus its margin on both sides, so two cells fill the inner width.
            int size = (iconSize - 2 * thumbs.getPaddingLeft()) / 2;
            // A null game list draws no thumbnails, and more than four games still draw only the
            // first four.
            int count = folder.folder == null ? 0 : Math.min(THUMB_COUNT, folder.folder.size());
            for (int i = 0; i < count; i++) {
                AppBean game = folder.folder.get(i);
                CtSimpleDraweView thumb = new CtSimpleDraweView(getContext());
                HallFrescoImageLoader.loadImage(thumb, GameItemView.getIconUrl(game));
                int margin = PxUtils.dip2px(1);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size - 2 * margin;
                params.height = size - 2 * margin;
                params.setMargins(margin, margin, margin, margin);
                thumbs.addView(thumb, params);
            }
        }
        int downloading = 0;
        // Only tasks whose finished size is below their total size count, so completed downloads
        // drop out of the badge.
        for (DownloadTask task : folder.getFloderDownloadTaskStatus().values()) {
            if (task.getDownloadFinishedSize() < task.getDownloadTotalSize()) {
                downloading++;
            }
        }
        badgeView.setText(String.valueOf(downloading));
        // The text is set even at zero, but the badge is shown only when at least one task is
        // unfinished.
        badgeView.setVisibility(downloading > 0 ? VISIBLE : GONE);
    }
}

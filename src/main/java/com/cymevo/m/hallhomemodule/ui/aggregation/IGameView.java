package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.graphics.Bitmap;
import android.view.View;

import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.List;

/**
 * A layout of the game card. GameViewFactory picks one by the number of games and drives it.
 */
public interface IGameView {

    /**
     * Download state to show on a game: NONE shows its task's progress, CANCEL clears it.
     */
    enum DownloadStatus {
        NONE, CANCEL
    }

    /**
     * Gets the picture of the my-games folder once it is drawn.
     */
    interface FolderBitmapCallback {
        void onFolderBitmap(Bitmap bitmap);
    }

    View getView();

    void setDatas(List<AppBean> datas);

    /**
     * Builds the items from the data.
     */
    void showGame();

    /**
     * Refreshes the download mark of a folder; isNewdownload also redraws its games.
     */
    void updateDownloadStatus(AppBean folder, boolean isNewdownload);

    void updateDownloadStatus(String packageName, boolean update, DownloadStatus status);

    void showStartDownloadAnim(AppBean appBean);

    /**
     * Redraws the folder at the index of the data.
     */
    void updateFolderItem(int index);
}

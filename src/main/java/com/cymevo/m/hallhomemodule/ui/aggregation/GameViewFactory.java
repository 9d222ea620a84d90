package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.List;

/**
 * Builds the card's layout for its data and passes the card's calls to the layout in use.
 */
public class GameViewFactory {
    private static final String TAG = "GameViewFactory";
    private final IGameView.FolderBitmapCallback folderBitmapCallback;
    private IGameView view;

    /**
     * @param parent the card the layouts go into; they size themselves to the screen
     */
    public GameViewFactory(ViewGroup parent, IGameView.FolderBitmapCallback folderBitmapCallback) {
        this.folderBitmapCallback = folderBitmapCallback;
    }

    /**
     * The paged four-grid for the four-grid flag or four and more entries, else the large items.
     */
    public IGameView getView(Context context, List<AppBean> datas, boolean showFourGameView) {
        if (showFourGameView || datas.size() >= 4) {
            view = new MoreThan9GameView(context, folderBitmapCallback);
        } else {
            view = new LessThan4GameView(context);
        }
        Log.d(TAG, "getView " + view.getClass().getSimpleName() + " for " + datas.size());
        view.setDatas(datas);
        return view;
    }

    public void setView(IGameView view) {
        this.view = view;
    }

    public void setDatas(List<AppBean> datas) {
        view.setDatas(datas);
    }

    public void showGame() {
        view.showGame();
    }

    public void updateDownloadStatus(AppBean folder, boolean isNewdownload) {
        view.updateDownloadStatus(folder, isNewdownload);
    }

    public void updateDownloadStatus(DownloadTask task, boolean update, IGameView.DownloadStatus status) {
        view.updateDownloadStatus(task.getId(), update, status);
    }

    public void updateDownloadStatus(String packageName, boolean update, IGameView.DownloadStatus status) {
        view.updateDownloadStatus(packageName, update, status);
    }

    public void showStartDownloadAnim(AppBean appBean) {
        view.showStartDownloadAnim(appBean);
    }

    public void updateFolderItem(int index) {
        view.updateFolderItem(index);
    }
}

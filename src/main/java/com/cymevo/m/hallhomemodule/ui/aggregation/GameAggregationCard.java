/*
 * Builds and refreshes a home-page game grid from selected, locally added and subscribed folder
 * lists. The public entry point moves to the main thread and asks the shared HomeShowLogic
 * singleton to turn the lists into AppBean entries and folders. It then chooses between a compact
 * layout and a grid, and has GameViewFactory build a view, or reuse one cached by item-count
 * bucket. Download, install, uninstall and open callbacks read the same appBeans list and pass
 * status to the factory and to each FolderPopupWindow whose folder holds the package. Many
 * callbacks return early until the first build has created gameViewFactory and appBeans.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ct108.download.DownloadTask;
import com.ct108.download.util.StringUtil;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.FolderPopupWindow;
import com.cymevo.m.hallhomemodule.util.HomePageBgManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.AppBeanData;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem.App;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem.CollectionRecommend;
import com.uc108.mobile.basecontent.eventbus.EventBusManager;
import com.uc108.mobile.basecontent.eventbus.eventextras.OpenFolderExtra;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameAggregationCard extends LinearLayout {
    /**
     * Each of these three bucket keys comes from getCachekey, and the views map keeps at most one
     * IGameView per key, so each bucket's layout is built once and then reused.
     */
    private static final String CACHE_TYPE_1 = "cache_1";
    private static final String CACHE_TYPE_2 = "cache_2";
    private static final String CACHE_TYPE_9 = "cache_9";
    private static final int COUNT_9 = 12;
    /**
     * Four or more entries always choose the grid in showFourGameView and the cache_9 bucket in
     * getCachekey.
     */
    private static final int COUNT_4 = 4;
    private static final int COUNT_2 = 2;
    private static final int COUNT_1 = 1;
    /**
     * Entries from the last build, shared by every callback. showFourGameView may append my-games
     * entries to this same list.
     */
    private List<AppBean> appBeans;
    private GameViewFactory gameViewFactory;
    /**
     * Time of the last isPopupWindowShow call, read and overwritten by isFastDoubleClick.
     */
    private long lastTime;
    /**
     * Set to true when the screen's height-to-width ratio is above 2, and never set back to false
     * here. Each new FolderPopupWindow receives it.
     */
    private boolean isLongScreen;
    /**
     * Views keyed by bucket key, so returning to an earlier item-count bucket reuses the earlier
     * view instead of building a new one.
     */
    private Map<String, IGameView> views = new HashMap<>();
    private boolean eventPosted = false;
    private boolean showGuide;
    /**
     * Resolved at construction and compared with gameName to find the my-games folder entry.
     */
    String myGameStr = getResources().getString(R.string.my_game);
    /**
     * Popup windows keyed by folder name, filled lazily by showPopUpWindow or by the idle-time
     * createPopUpWindow, and emptied only by loadError.
     */
    private Map<String, FolderPopupWindow> folderPopupWindowMap = new HashMap<>();
    HomeShowLogic aggregationLogic = HomeShowLogic.getInstance();
    /**
     * Passed to GameViewFactory only when the factory is first created. A later
     * setFolderBitmapCallback therefore does not reach an existing factory.
     */
    IGameView.FolderBitmapCallback folderBitmapCallback;


    public GameAggregationCard(Context context) {
        super(context);
    }

    public GameAggregationCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameAggregationCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Passes false for the grid flag, so the choice is left to the function/link check and the
     * data rules.
     */
    public void initUiWithGameCount(final List<App> datas, final List<App> local, final String folderName, final List<CollectionRecommend> folderList, final boolean hasMore, final boolean showMyGames) {
        initUiWithGameCount( datas,  local,  folderName, false,  folderList,  hasMore,  showMyGames);
    }




    /**
     * 处理精选游戏的数据
     *
     * @param datas          精选游戏
     * @param local          本地添加游戏
     * @param folderName     文件夹名字
     * @param showFourGameView          是否显示精选游戏四格界面
     * @param folderList     订阅游戏列表
     * @param hasMore        查看更多入口
     * @param showMyGames   是否显示我的游戏入口
     */
    private void initUiWithGameCount(final List<App> datas, final List<App> local, final String folderName, final boolean showFourGameView, final List<CollectionRecommend> folderList, final boolean hasMore, final boolean showMyGames) {
        // Calls from other threads are posted to the main looper, so view changes and the idle
        // handler registration always run on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) { // UI线程
            initUiWithGameCountInUiThread( datas,  local,  folderName,  showFourGameView,  folderList,  hasMore,  showMyGames);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initUiWithGameCountInUiThread( datas,  local,  folderName,  showFourGameView,  folderList,  hasMore,  showMyGames);
                }
            });
        }
    }

    /**
     * 处理精选游戏的数据
     *
     * @param datas          精选游戏
     * @param local          本地添加游戏
     * @param folderName     文件夹名字
     * @param showFourGameView          是否显示精选游戏四格界面
     * @param folderList     订阅游戏列表
     * @param hasMore        查看更多入口
     * @param showMyGames   是否显示我的游戏入口
     */
    private void initUiWithGameCountInUiThread( List<App> datas,  List<App> local,  String folderName, boolean showFourGameView, List<CollectionRecommend> folderList, boolean hasMore, boolean showMyGames) {
        HomeShowLogic.showMyGames = showMyGames;
        aggregationLogic.clear();
        //appBeans用于判断是否显示本地公共和我的公共文件夹,以及文件夹的游戏个数
        appBeans = aggregationLogic.getAppBeans(datas);
        //有功能或链接入口时直接显示四宫格游戏
        boolean hasFuncOrLink = aggregationLogic.hasFuncOrLink();
        // Function or link entries force the grid. Otherwise, unless the caller already asked for
        // the grid, showFourGameView decides from the data.
        if (hasFuncOrLink) {
            showFourGameView = true;
        } else if(!showFourGameView){
            showFourGameView = showFourGameView(appBeans, datas);
        }

        /**
         * showFourGameView 为true时可显示四宫格界面,并处理各个文件夹数据
         */
        if (showFourGameView) {
            // Folders are set up only in grid mode. Local games are passed with true and
            // subscribed folders with false, and addFolders runs after every setupFolder call and
            // after the optional find-game item.
            if (CollectionUtils.isNotEmpty(local)) {
                aggregationLogic.setupFolder(folderName, local, true);
            }
            if (CollectionUtils.isNotEmpty(folderList)) {
                for (CollectionRecommend collectionRecommend : folderList) {
                    aggregationLogic.setupFolder(collectionRecommend.folderName, collectionRecommend.folderApps, false);
                }
            }
            if (hasMore) {
                aggregationLogic.addFindGameItem();
            }
            aggregationLogic.addFolders();
        }
        // The broadcast goes out before the layout is built, even when appBeans is empty and the
        // build below returns without changing any view.
        notifyDataInited();
        initUiWithGameCount(appBeans, showFourGameView);
    }

    /**
     * 数据初始化完成发出广播
     */
    private void notifyDataInited() {
        Intent intent = new Intent();
        intent.setAction("ACTION_AGGREGATION_DATA_INITED");
        BroadcastManager.getInstance().sendLocalBroadcast(intent);
    }

    /**
     * 判断是否显示四宫格界面
     *
     * @param appBeans 总游戏数据
     * @param datas    传进来的精选游戏数据
     */
    private boolean showFourGameView(List<AppBean> appBeans, List<App> datas) {
        // Example: with no entries and exactly one my-game whose abbreviation is "abc", that game
        // is appended to the shared list. The grid is chosen only if no drawable named
        // gameaggregation_abc exists.
        if (CollectionUtils.isNotEmpty(appBeans) && appBeans.size() >= COUNT_4) {
            return true;
        } else {
            //获取我的游戏
            List<AppBean> myAppBeans = aggregationLogic.getMyGames();
            if(CollectionUtils.isEmpty(appBeans)){
                if(CollectionUtils.isEmpty(myAppBeans)){
                    return true;
                }else if(myAppBeans != null && myAppBeans.size() <= 1){
                    appBeans.addAll(myAppBeans);
                    int resID = getDrawableResId(myAppBeans.get(0).gameAbbreviation);
                    return resID <= 0;
                }else{
                    // Reached when there are no entries and more than one my-game, which always
                    // picks the grid.
                    if(CollectionUtils.isEmpty(appBeans)){
                        return true;
                    }
                }
            }

            // A single entry with neither an icon URL nor a bundled drawable picks the grid.
            // Otherwise it picks compact when there are no my-games, or when the only my-game
            // matches it by both appId and package name.
            if(appBeans.size() == 1){
                int resID = getDrawableResId(appBeans.get(0).gameAbbreviation);
                if(TextUtils.isEmpty(appBeans.get(0).iconUrl) && resID <= 0){
                    return true;
                }else {
                    if(CollectionUtils.isEmpty(myAppBeans)){
                        return false;
                    }else if(myAppBeans.size() == 1 && TextUtils.equals(myAppBeans.get(0).appId, appBeans.get(0).appId) && TextUtils.equals(myAppBeans.get(0).gamePackageName, appBeans.get(0).gamePackageName)){
                        return false;
                    }
                }
            }
            // Uses AppBean.contains/equals: any my-game missing from the entries picks the grid.
            if (CollectionUtils.isNotEmpty(myAppBeans)) {
                for (AppBean appBean : myAppBeans) {
                    if (!appBeans.contains(appBean)) {
                        return true;
                    }
                }
            }

            // Example: two entries that both have icon URLs, with every my-game already included,
            // reach the final false and get the compact layout.
            for (AppBean appBean : appBeans) {
                if (TextUtils.isEmpty(appBean.iconUrl)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * app对象转化成appbean对象
     */
    private List<AppBean> appToAppBean(List<App> apps, List<AppBean> locals) {
        List<AppBean> result = new ArrayList<>();
        if (!CollectionUtils.isEmpty(apps)) {
            for (App app : apps) {
                for (AppBean appBean : locals) {
                    if (appBean.gameAbbreviation.equals(app.appCode)) {
                        appBean.iconUrl = app.iconUrl;
                        result.add(appBean);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 根据相应游戏的数量加载相应的界面并更新游戏状态
     *
     * @param appBeans  游戏数据
     * @param showFourGameView 是否展示四宫格界面
     */
    private void initUiWithGameCount(List<AppBean> appBeans,boolean showFourGameView) {
        // An empty list leaves the current child views as they are.
        if(CollectionUtils.isEmpty(appBeans)){
            return;
        }

        // Example: 2340×1080 gives about 2.17, so the screen counts as long and gets 30dp top
        // padding. At exactly 2160×1080 (ratio 2.0) the padding applies, but isLongScreen stays
        // false because that test is strict.
        float realHeight = Utils.getRealHeight(getContext());
        float width = Utils.displayMetrics().widthPixels;
        if(realHeight/width > 2){
            isLongScreen = true;
        }

        //长屏手机适配
        int paddingTop = 0;
        if(realHeight/width >= 2){
            paddingTop = PxUtils.dip2px(30);
        }

        // The compact layout (fewer than four entries, no grid) gets 12dp side padding and full
        // top padding. Every other case gets no side padding and half the top padding.
        if (CollectionUtils.isNotEmpty(appBeans) && appBeans.size() < COUNT_4 && !showFourGameView) {
            setPadding(PxUtils.dip2px(12), paddingTop, PxUtils.dip2px(12), 0);
        }else {
            setPadding(0, paddingTop/2, 0, 0);
        }

        // A cached view may still be attached from the previous build, so children are cleared
        // first. Re-adding a view that already has a parent would throw.
        removeAllViews();
        // The bitmap callback is dropped when every my-game's package already appears among the
        // entries. This affects only a factory that has not been created yet.
        boolean shouldShowGuide = shouldShowMyFolderGuide(appBeans, aggregationLogic.getMyGames());
        if(!shouldShowGuide){
            folderBitmapCallback = null;
        }
        if (gameViewFactory == null) {
            gameViewFactory = new GameViewFactory(this, folderBitmapCallback);
        }

        // Gravity is set only on a cache hit: bottom for a MoreThan9GameView, centre otherwise. A
        // newly built view keeps the current gravity.
        String cacheKey = getCachekey(appBeans);
        IGameView view;
        if (views.containsKey(cacheKey)) {
            view = views.get(cacheKey);
            if(view instanceof MoreThan9GameView){
                setGravity(Gravity.BOTTOM);
            }else {
                setGravity(Gravity.CENTER);
            }
            gameViewFactory.setView(view);
            gameViewFactory.setDatas(appBeans);
        } else {
            view = gameViewFactory.getView(getContext(), appBeans, showFourGameView);
            views.put(cacheKey, view);
        }
        addView(view.getView());
        // Open popups are refreshed after the grid is redrawn so they match the new data.
        gameViewFactory.showGame();
        updateAllFolderPopupWindow();

        //空闲时创建PopWindow
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                createPopUpWindow();
                return false;
            }
        });
    }



    /**
     * 更新订阅游戏界面填充UI后需要更新订阅游戏window
     * @param folderName  文件夹名字
     */
    private void updatePopupWindow(String folderName) {
        // Does nothing when no popup exists yet for that folder name.
        if(!CollectionUtils.isEmpty(folderPopupWindowMap)){
            FolderPopupWindow popupWindow = folderPopupWindowMap.get(folderName);
            if(popupWindow != null){
                popupWindow.updateView(folderName);
            }
        }
    }

    /**
     * 更新所有订阅游戏window数据
     */
    private void updateAllFolderPopupWindow() {
        // updateView returns the key the window now belongs under. A window whose key changed is
        // removed. If it is the local-game window, it is put back under the new key after the
        // loop, because putting during iteration would break the iterator. Example: a local window
        // stored under "A" that returns "B" moves to "B", and a non-local window that returns
        // another key is dropped.
        if(!CollectionUtils.isEmpty(folderPopupWindowMap)){
            Iterator<Map.Entry<String, FolderPopupWindow>> iterator = folderPopupWindowMap.entrySet().iterator();
            FolderPopupWindow oldLocal = null;
            String key = null;
            while(iterator.hasNext()){
                Map.Entry<String, FolderPopupWindow> next = iterator.next();
                FolderPopupWindow popupWindow = next.getValue();
                if(popupWindow != null){
                    String cacheKey = popupWindow.updateView(next.getKey());
                    if(!TextUtils.equals(cacheKey,next.getKey())){
                        if(next.getValue().isLocalGame()){
                            oldLocal = next.getValue();
                            key = cacheKey;
                        }
                        iterator.remove();
                    }
                }
            }

            if(oldLocal != null){
                folderPopupWindowMap.put(key, oldLocal);
            }
        }
    }

    /**
     * The folder refresh flag is taken from status 32 or 16 before the silent-task filter runs.
     */
    public void updateDownloadStatus(final DownloadTask task,final boolean update) {
        boolean updateFolderItem = false;
        if(task != null && (task.getStatus() == 32 || task.getStatus() == 16)){
            updateFolderItem = true;
        }

        // Silent tasks stop here unless their status is 128, and null tasks always stop.
        if(task == null || (task.getIsSilent() && task.getStatus() != 128)){
            return ;
        }

        String packageName = task.getId();
        // The cached bean is used only as a gate: packages missing from the game cache are
        // ignored.
        AppBean needAddAppbean = GameCacheManager.getInstance().getAppCache(packageName, GameMode.MODE_CLASSIC);
        if(needAddAppbean != null && !CollectionUtils.isEmpty(appBeans)){
            // After the early return, any silent task left has status 128, so this block runs only
            // for non-silent tasks. Every appType 100002 entry is refreshed, and the task is
            // recorded in its map when the entry contains the app or is the my-games folder.
            if(!task.getIsSilent() || task.getStatus() != 128){
                for(AppBean appBean : appBeans){
                    if (appBean.appType == 100002) {
                        if (appBean.containsApp(task.getId())) {
                            appBean.getFloderDownloadTaskStatus().put(task.getId(), task);
                            updateDownloadStatus(appBean, false);
                        } else if (myGameStr.equals(appBean.gameName)) {
                            appBean.getFloderDownloadTaskStatus().put(task.getId(), task);
                            updateDownloadStatus(appBean, false);
                        }
                        updateDownloadStatus(appBean, false);
                    }
                }
            }
            if(task.getStatus() == 16){
                aggregationLogic.onDownloadSuccess(task.getId());
            }
            // The status is always sent as NONE, both to the factory and to popups listing the
            // package.
            updateDownloadStatus(task, update, IGameView.DownloadStatus.NONE);

            if(updateFolderItem){
                updateFolderItem();
            }
        }
    }

    /**
     * 新建下载任务回调
     * @param task 下载任务
     */
    public void onNewDownload(final DownloadTask task) {
        // Silent tasks never trigger the start animation or the folder bookkeeping below.
        if (task == null || task.getIsSilent()) {
            LogUtil.d( "onNewDownload err");
            return;
        }

        final String packageName = task.getId();
        final AppBean downloadAppbean = GameCacheManager.getInstance().getAppCache(packageName, GameMode.MODE_CLASSIC);
        if (gameViewFactory == null || downloadAppbean == null) {
            return;
        }

        // The status refresh happens before the classicInfo check, so it runs even when the rest
        // of the method is skipped.
        updateDownloadStatus(packageName, true);

        AppBeanData.ClassicInfo classicInfo =  downloadAppbean.getClassicInfo();
        if (classicInfo == null) {
            return ;
        }

        // The icon preload and start animation run only when no popup is showing.
        // isPopupWindowShow also returns false within 500 ms of its previous call, and the
        // animation then runs as well.
        if(!isPopupWindowShow(false)){
            // appIconV2 is preferred over appIcon. For the background, the bean's own iconBg is
            // preferred over the page-wide icon background URL.
            if (!StringUtil.isEmpty(classicInfo.appIconV2)) {
                HomeShowLogic.getInstance().loadIconUrl(classicInfo.appIconV2);
            } else if (!StringUtil.isEmpty(classicInfo.appIcon)) {
                HomeShowLogic.getInstance().loadIconUrl(classicInfo.appIcon);
            }

            if(downloadAppbean.iconBg.length() != 0){
                HomeShowLogic.getInstance().loadBgUrl(downloadAppbean.iconBg);
            }else if(HomePageBgManager.getInstance().getGameIconBgUrl() != null && HomePageBgManager.getInstance().getGameIconBgUrl().length() > 0){
                HomeShowLogic.getInstance().loadBgUrl(HomePageBgManager.getInstance().getGameIconBgUrl());
            }

            gameViewFactory.showStartDownloadAnim(downloadAppbean);
        }


        // For each appType 100002 entry, the task is recorded where the entry contains the app.
        // Otherwise, for the my-games entry, it is recorded and marked for insertion. The entry's
        // task map is then pruned and redrawn.
        for (AppBean appBean : appBeans) {
            boolean needAddToFolder = false;
            if (appBean == null || appBean.appType != 100002) {
                continue ;
            }
            if (appBean.containsApp(task.getId())) {
                appBean.getFloderDownloadTaskStatus().put(task.getId(), task);
            } else if (TextUtils.equals(appBean.gameName, CtGlobalDataCenter.applicationContext.getResources().getString(com.uc108.mobile.basecontent.R.string.my_game))) {
                needAddToFolder = true;
                if (appBean.getFloderDownloadTaskStatus() != null) {
                    appBean.getFloderDownloadTaskStatus().put(task.getId(), task);
                }
            }

            //清除已经删掉的任务
            List<String> needRemovedTasks = new ArrayList<>();
            // Example: a finished task whose cached bean has appType 1 is removed only when its
            // status is 64, and one with any other appType is always removed. Unfinished tasks
            // stay, and tasks with no cached bean are left as they are.
            for (Map.Entry<String, DownloadTask> entry : appBean.getFloderDownloadTaskStatus().entrySet()) {
                DownloadTask downloadTask =  GameDownloadManager.getInstance().getDownloadTask(entry.getKey());
                if (downloadTask == null) {
                    needRemovedTasks.add(entry.getKey());
                    continue;
                }
                if (downloadTask.getDownloadFinishedSize() < downloadTask.getDownloadTotalSize()) {
                    continue;
                }

                AppBean cachedAppBean = GameCacheManager.getInstance().getAppCache(downloadTask.getId());
                if (cachedAppBean == null) {
                    // Only this task is skipped; the other tasks and folders are still handled.
                    continue;
                }

                if (cachedAppBean.appType != 1) {
                    needRemovedTasks.add(entry.getKey());
                } else if(downloadTask.getStatus() == 64){
                    needRemovedTasks.add(entry.getKey());
                }
            }

            // Keys are removed after the entrySet loop, since removing inside it would break the
            // iteration.
            if (needRemovedTasks.size() > 0) {                     //删除操作
                for (String key : needRemovedTasks) {
                    appBean.getFloderDownloadTaskStatus().remove(key);
                }
            }

            updateDownloadStatus(appBean, true);

            if (needAddToFolder) {                              //加到我的游戏数据源中
                // After 1000 ms the new game is put at index 0 of the my-games folder list, which
                // is created if null. The game is then added to the shared logic, and the folder
                // tile and its popup are refreshed.
                ThreadManager.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appBean.folder == null) {
                            appBean.folder = new ArrayList<>();
                        }
                        appBean.folder.add(0, downloadAppbean);
                        HomeShowLogic.getInstance().addItem(downloadAppbean);
                        updateFolderItem();
                        updatePopupWindow(myGameStr);
                    }
                }, 1000);
            }
        }
    }
    /**
     * 更新游戏下载状态
     *
     * @param appBean 游戏
     * @param isNewdownload  是否有新下载
     */
    private void updateDownloadStatus(AppBean appBean, boolean isNewdownload) {
        // Both the factory and the bean must be present.
        if (gameViewFactory == null || appBean == null) {
            return;
        }

        gameViewFactory.updateDownloadStatus(appBean, isNewdownload);
    }

    /**
     * 更新下载汇总的游戏状态
     * @param task 下载任务
     * @param update 是否有新任务
     */
    public void updateDownloadStatus(final DownloadTask task, boolean update, IGameView.DownloadStatus status) {
        // Besides the grid, each popup whose folder list holds the package receives the same
        // status. A package listed twice in one folder is sent twice.
        if (gameViewFactory != null && task != null) {
            gameViewFactory.updateDownloadStatus(task, update, status);

            //更新订阅游戏界面下载状态
            if(CollectionUtils.isNotEmpty(folderPopupWindowMap)){
                for (Map.Entry<String, FolderPopupWindow> entry : folderPopupWindowMap.entrySet()){
                    FolderPopupWindow popupWindow = entry.getValue();
                    AppBean folder = popupWindow.getData();
                    if(folder != null && CollectionUtils.isNotEmpty(folder.folder)){
                        for(AppBean bean : folder.folder){
                            if(TextUtils.equals(bean.gamePackageName, task.getId())){
                                popupWindow.updateDownloadStatus(task.getId(), update, status);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新游戏状态
     * @param packageName 游戏packagename
     * @param update 是否有新下载
     */
    public void updateDownloadStatus(String packageName, final boolean update) {
        // Uses NONE as the status.
        updateDownloadStatus(packageName, update, IGameView.DownloadStatus.NONE);
    }

    /**
     * 更新游戏状态
     * @param packageName 游戏packagename
     * @param update 是否有新下载
     */
    public void updateDownloadStatus(String packageName, final boolean update, IGameView.DownloadStatus status) {
        // Works like the task-based version, but matches popups by the given package name.
        if (gameViewFactory != null && packageName != null) {
            gameViewFactory.updateDownloadStatus(packageName, update, status);

            //更新订阅游戏界面下载状态
            if(CollectionUtils.isNotEmpty(folderPopupWindowMap)){
                for (Map.Entry<String, FolderPopupWindow> entry : folderPopupWindowMap.entrySet()){
                    FolderPopupWindow popupWindow = entry.getValue();
                    AppBean folder = popupWindow.getData();
                    if(folder != null && CollectionUtils.isNotEmpty(folder.folder)){
                        for(AppBean bean : folder.folder){
                            if(TextUtils.equals(bean.gamePackageName, packageName)){
                                popupWindow.updateDownloadStatus(packageName, update, status);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取显示样式类型
     */
    private String getCachekey(List<AppBean> datas) {
        // Examples: 1 entry gives cache_1, 2 or 3 give cache_2, and 5 give cache_9.
        int count = datas.size();
        if (count == COUNT_1) {
            return CACHE_TYPE_1;
        } else if (count > COUNT_1 && count < COUNT_4) {
            return CACHE_TYPE_2;
        } else {
            return CACHE_TYPE_9;
        }
    }

    /**
     * 游戏中心更新回调接口
     */
    public void onGameCenterUpdate() {
        // Refreshes only after a view has been added.
        if (getChildCount() <= 0) {
            return;
        }
        if (gameViewFactory != null) {
            gameViewFactory.showGame();
        }
    }

    /**
     * 设置文件夹图片回调
     * @param bitmapCallback 回调接口
     */
    public void setFolderBitmapCallback(IGameView.FolderBitmapCallback bitmapCallback){
        folderBitmapCallback = bitmapCallback;
    }


    /**
     * A new window takes its data from appBeans at position only when position is in range, and is
     * then cached under key. Later shows reuse it without resetting its data. The folder view's
     * on-screen location and size are passed in before showing, and the parent must be a
     * ViewGroup.
     */
    public void showPopUpWindow(String key, View folder, int position, boolean showGuide){
        FolderPopupWindow popupWindow = folderPopupWindowMap.get(key);
        if(popupWindow == null) {
            popupWindow = new FolderPopupWindow(getContext(), isLongScreen);
            if(appBeans != null){
                if(position < appBeans.size()){
                    popupWindow.setData(appBeans.get(position));
                }
            }
            folderPopupWindowMap.put(key, popupWindow);
        }

        int[] loc = new int[2];
        popupWindow.setShowGuide(showGuide);
        folder.getLocationOnScreen(loc);
        popupWindow.setEndViewSize(folder.getWidth(), folder.getHeight());
        popupWindow.setLocation(loc);
        popupWindow.setPosition(position);

        popupWindow.showAtLocation(((ViewGroup)getParent()), Gravity.LEFT, 0,0);
    }

    /**
     * Pre-creates one window per folder, keyed by gameName, but only while the map is empty. The
     * more_game entry is skipped.
     */
    private void createPopUpWindow() {
        List<AppBean> folders = aggregationLogic.getFolders();
        if(CollectionUtils.isEmpty(folders)){
            return;
        }
        if(CollectionUtils.isNotEmpty(folderPopupWindowMap)){
            return;
        }

        for(AppBean folder : folders){
            if(TextUtils.equals(folder.gameName, getResources().getString(R.string.more_game))){
                continue;
            }

            FolderPopupWindow popupWindow = folderPopupWindowMap.get(folder.gameName);
            if(popupWindow == null) {
                popupWindow = new FolderPopupWindow(getContext(), isLongScreen);
                popupWindow.setData(folder);
                folderPopupWindowMap.put(folder.gameName, popupWindow);
            }
        }

    }

    /**
     * The debounce runs first. The scan stops at the first showing window and returns true, after
     * dismissing it if asked.
     */
    public boolean isPopupWindowShow(boolean needDismiss){
        if(isFastDoubleClick()){
            return false;
        }

        if(CollectionUtils.isEmpty(folderPopupWindowMap)){
            return  false;
        }

        Iterator<Map.Entry<String, FolderPopupWindow>> iterator = folderPopupWindowMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, FolderPopupWindow> next = iterator.next();
            FolderPopupWindow popupWindow = next.getValue();

            if(popupWindow.isShowing()){
                if(needDismiss){
                    popupWindow.dismiss();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 防止快速点击增加的判断逻辑
     */
    private boolean isFastDoubleClick() {
        // Example: calls at 1000 ms and 1300 ms make the second call return true. lastTime is
        // updated either way, so calls every 400 ms keep returning true. abs also catches a clock
        // that moved backwards.
        long time = System.currentTimeMillis();
        long timeD = time - lastTime;
        if ( Math.abs(timeD) < 500 ) {
            lastTime = time;
            return true;
        }
        lastTime = time;
        return false;
    }

    /**
     * 获取游戏图片资源id
     * @param drawableName 游戏简称
     */
    private int getDrawableResId(String drawableName) {
        // Example: "abc" becomes gameaggregation_abc. getIdentifier returns 0 when no such
        // drawable exists, which is why callers test for <= 0.
        drawableName = "gameaggregation_" + drawableName;
        return getContext().getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
    }

    /**
     * Falls back to the shared logic's list when appBeans is empty.
     */
    public void updateFolderItem() {
        int index = -1;
        if(CollectionUtils.isEmpty(appBeans)){
            appBeans = aggregationLogic.getAppBeans();
        }
        for(int i = 0; i < appBeans.size(); i++){
            AppBean appBean = appBeans.get(i);
            if(appBean.appType == 100002 && TextUtils.equals(appBean.gameName, myGameStr)){
                index = i;
                break;
            }
        }
        // When the my-games folder is found, its tile and popup are refreshed in place, which
        // needs an existing factory. Without the folder, the whole card is rebuilt with the grid
        // forced.
        if(index != -1){
            if(gameViewFactory != null){
                gameViewFactory.updateFolderItem(index);
                updatePopupWindow(myGameStr);
            }
        }else {
            initUiWithGameCount(appBeans, true);
        }
    }

    public void loadError() {
        // A showing popup is closed through the host's back press, which requires the context to
        // be an Activity. The map is then cleared so the next idle pass creates the windows again,
        // and the card is rebuilt with no data and the grid forced.
        removeAllViews();
        notifyDataInited();
        if(CollectionUtils.isNotEmpty(folderPopupWindowMap)){
            Iterator<Map.Entry<String, FolderPopupWindow>> iterator = folderPopupWindowMap.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, FolderPopupWindow> next = iterator.next();
                FolderPopupWindow popupWindow = next.getValue();

                if(popupWindow.isShowing()){
                    ((Activity)getContext()).onBackPressed();
                    break;
                }
            }
            folderPopupWindowMap.clear();
        }
        initUiWithGameCount(null, null, null, true, null, false, false);
    }

    /**
     * Removes the package from each appType 100002 entry's task map and redraws it. The shared
     * logic and the my-games tile are updated afterwards.
     */
    public void onGameUnInstall(String pkg) {
        if(appBeans == null || pkg == null){
            return ;
        }
        for(AppBean appBean: appBeans){
            if(appBean.appType == 100002 && appBean.getFloderDownloadTaskStatus().containsKey(pkg)){
                appBean.getFloderDownloadTaskStatus().remove(pkg);
                updateDownloadStatus(appBean, true);
            }
        }
        aggregationLogic.unInstallGame(pkg);
        updateFolderItem();
    }

    /**
     * The first call already sends NONE to matching popups, so CANCEL is the status those popups
     * are left with.
     */
    public void onGameOpen(String packageName) {
        updateDownloadStatus(packageName, true);
        if(CollectionUtils.isNotEmpty(folderPopupWindowMap)){
            for(Map.Entry<String, FolderPopupWindow> entry : folderPopupWindowMap.entrySet()){
                FolderPopupWindow popupWindow = entry.getValue();
                AppBean folder = popupWindow.getData();
                if(folder != null && CollectionUtils.isNotEmpty(folder.folder)){
                    for(AppBean bean : folder.folder){
                        if(TextUtils.equals(bean.gamePackageName, packageName)){
                            popupWindow.updateDownloadStatus(packageName, false, IGameView.DownloadStatus.CANCEL);
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是否显示我的公共新手引导
     * @param totalAppBeans 汇总的游戏数据
     * @param myGames       我的游戏数据
     * @return              true          显示
     */
    private boolean shouldShowMyFolderGuide(List<AppBean> totalAppBeans, List<AppBean> myGames) {
        // Example: with my-games {p1, p2} and entries holding only p1, p2 is missing, so the guide
        // is shown. With no my-games it is never shown, and with no entries it always is.
        if(CollectionUtils.isEmpty(myGames)){
            return false;
        }

        if(CollectionUtils.isEmpty(totalAppBeans)){
            return true;
        }

        for(AppBean game : myGames){
            boolean contains = false;
            for(AppBean appbean : totalAppBeans){
                if(TextUtils.equals(game.gamePackageName, appbean.gamePackageName)){
                    contains = true;
                    break;
                }
            }

            if(!contains){
                return true;
            }
        }

        return false;
    }

    /**
     * 引导栏显示我的公共入口
     */
    public void showMyFolderGuide(){
        // Targets the view tagged mygamefolder, which may be null if no such view is attached.
        // showGuide is set before posting.
        OpenFolderExtra openFolderExtra = new OpenFolderExtra(getResources().getString(R.string.my_game), getMyFolderView(), 8);
        openFolderExtra.showGuide = true;
        EventBusManager.post("OPEN_FOLDER",openFolderExtra);
    }

    /**
     * 获取我的游戏入口View
     */
    private View getMyFolderView(){
        return findViewWithTag("mygamefolder");
    }
}

/*
 * Keeps one shared set of home-page game-grid state: the user's own games, the folder list and the
 * flat list of grid cells shown page by page. Callers first set the total list with
 * getAppBeans(apps), then add folders through setupFolder or addFindGameItem, and only then call
 * addFolders, which needs the total list to be set and turns everything into pages of PAGE_SIZE
 * cells. Package names of games the user started downloading are stored through
 * GameAggregationConfigManager, so that a later finished download can turn on the tips flag. An
 * added game can also be shown flying from one view to another through a floating view set by
 * setAnimView.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.ct108.download.DownloadTask;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.hallhomemodule.sp.GameAggregationConfigManager;
import com.cymevo.m.hallhomemodule.util.HomePageBgManager;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;
import com.uc108.mobile.api.profile.bean.FoundModule;
import com.uc108.mobile.basecontent.R;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class HomeShowLogic {

    private static final String GAME_JJDW = "jjdw";
    private static final int INDEX_FOLDER_MYGAME = 8;
    private static final int INDEX_FOLDER_LOCALGAME = 9;
    private static final int INDEX_FINDGAME = 11;
    public static final int PAGE_SIZE = 12;
    // 显示我的游戏文件夹
    public static boolean showMyGames = false;
    private boolean guideShowed = false;

    private RelativeLayout mAnimView;

    // 我的游戏
    private List<AppBean> myGames;
    // 全部游戏和"我的游戏"
    private List<AppBean> mTotalAppBeans;
    // 文件夹列表
    private List<AppBean> mFolders = new ArrayList<>();

    private AppBean localAppBean;

    private boolean hasFuncOrLink;
    private boolean showTips = false;

    /**
     * The holder idiom creates the single instance lazily the first time this method is called.
     */
    public static HomeShowLogic getInstance(){
        return InnerHolder.sInstance;
    }

    private static class InnerHolder{
        static HomeShowLogic sInstance = new HomeShowLogic();
    }

    /**
     * Reads the saved downloads first because that read also restores the showTips flag. The
     * my-games list and its folder are then built from the game cache.
     */
    private HomeShowLogic() {
        userDownloads = getUserDownloadFromDisk();

        loadMyAppBeans();
    }

    /**
     * Until this is called, loadIconUrl, loadBgUrl and showAddGameAnimation do nothing, because
     * each checks mAnimView for null.
     */
    public void setAnimView(RelativeLayout animView, CtSimpleDraweView ctAnimIcon,
                                   CtSimpleDraweView ctBgView) {
        mAnimView = animView;
        mIconIgv = ctAnimIcon;
        mBgIgv = ctBgView;
    }

    // 加载我的游戏列表
    private void loadMyAppBeans() {
        // The folder built next holds this same list object, so later changes to myGames show up
        // inside the folder.
        myGames = GameCacheManager.getInstance().getMyGame(GameMode.MODE_CLASSIC);
        setupMyGameFolder();
    }

    //***************************************文件夹操作 开始*****************************************/
    // 获得我的游戏
    public List<AppBean> getMyGames(){
        return myGames;
    }

    // 获得我的游戏文件夹
    public AppBean getMyGamesFolder(){
        // Looks up by the localized "my game" name, so it returns null while showMyGames is off
        // and no such folder was added.
        return getFolderByName(CtGlobalDataCenter.applicationContext.getResources().getString(R.string.my_game));
    }

    public AppBean getLocalAppBean() {
        return localAppBean;
    }

    /**
     * With no local folder this returns a new empty list, so adding to it changes nothing stored.
     * Otherwise it returns the live folder list itself.
     */
    public List<AppBean> getLocalAppBeans() {
        if (localAppBean == null) {
            return new ArrayList<>();
        }else if(localAppBean.folder == null){
            return new ArrayList<>();
        }else{
            return localAppBean.folder;
        }
    }

    public List<AppBean> getFolders(){
        return mFolders;
    }

    // 设置接口返回的列表
    public List<AppBean> getAppBeans(List<HomePageCardItem.App> apps) {
        // Replaces the stored total list and returns that same object, so later calls to
        // addFolders rebuild what the caller holds.
        mTotalAppBeans = getAppBeansFromGameLibrary(apps);
        return mTotalAppBeans;
    }

    public List<AppBean> getAppBeans(){
        return mTotalAppBeans == null ? new ArrayList<AppBean>() : mTotalAppBeans;
    }

    // 根据game_library的信息获取AppBean
    private List<AppBean> getAppBeansFromGameLibrary(List<HomePageCardItem.App> apps) {
        // Builds a LinkedList for non-empty input. Null or empty input gives a new empty ArrayList
        // and leaves hasFuncOrLink unchanged.
        List<AppBean> result;
        if (CollectionUtils.isEmpty(apps)) {
            return new ArrayList<>();
        } else {
            result = new LinkedList<>();
        }

        List<String> functionCodes = Arrays.asList(FoundModule.FOUND_CODES);
        for (HomePageCardItem.App app : apps) {
            if(app == null){
                continue;
            }
            // Items with this app code never appear on the grid.
            if (TextUtils.equals(GAME_JJDW, app.appCode)){
                continue;
            }
            // A contentType 2 item is kept only when its content value is one of
            // FoundModule.FOUND_CODES. Otherwise it is dropped before any bean is built.
            if (app.contentType == 2
                    && (app.content == null || !functionCodes.contains(app.content.value))) {
                continue;
            }
            if (app.contentType == 1 || app.contentType == 0) {// 游戏
                // Lookup order is by id first. Then, if the app is installed, by package name, and
                // if not, by abbreviation. Apps found by none of these are skipped.
                AppBean appBean = GameCacheManager.getInstance().getAppCacheById(app.id, false, false, false);
                if (appBean == null) {
                    if (app.isInstalled) {
                        appBean = GameCacheManager.getInstance().getAppCache(app.packageName);
                    } else {
                        appBean = GameCacheManager.getInstance().getAppCacheByAbbr(app.appCode,
                            false, false, false);
                    }
                }
                if (appBean != null) {
                    // The icon from the card item replaces the icon on the cached bean that was
                    // returned.
                    appBean.iconUrl = app.iconUrl;
                    result.add(appBean);
                }
            } else if (app.contentType == 2 || app.contentType == 3) {
                AppBean appBean = new AppBean();
                appBean.gameAbbreviation = app.content.name;
                // Type 2 items become appType 100003 and type 3 items become 100004. The content
                // value serves both as link URL and as function code.
                appBean.appType = app.contentType == 2 ? 100003 : 100004;
                appBean.iconUrl = app.content.iconUrl;
                appBean.linkUrl = app.content.value;
                appBean.functionCode = app.content.value;
                if (TextUtils.isEmpty(app.content.bgUrl)) {
                    appBean.iconBg = HomePageBgManager.getInstance().getGameIconBgUrl();
                } else {
                    appBean.iconBg = app.content.bgUrl;
                }
                // Stays true once any such item is seen, until clear() resets it.
                hasFuncOrLink = true;
                result.add(appBean);
            }
        }

        return result;
    }

    private void addFolder(AppBean folder){
        mFolders.add(folder);
    }

    // 设置文件夹
    public void setupFolder(String name, List<HomePageCardItem.App> datas, boolean isLocalGame) {
        // Turns the my-games folder on and makes sure it is added before this folder, so it sits
        // at index 0 of mFolders.
        showMyGames = true;
        setupMyGameFolder();

        List<AppBean> gameList = getAppBeansFromGameLibrary(datas);
        // 文件夹
        AppBean gameBean = new AppBean();
        gameBean.folder = gameList;
        gameBean.gameName = name;
        gameBean.appType = 100002;
        gameBean.isLocal = isLocalGame;
        addFolder(gameBean);

        if (isLocalGame) {
            // Only the last local folder set up is kept here. The default name is set after the
            // bean is added, which still works because the list holds the same object.
            localAppBean = gameBean;
            if (TextUtils.isEmpty(name)){
                gameBean.gameName = CtGlobalDataCenter.applicationContext.getResources()
                        .getString(com.cymevo.m.hallhomemodule.R.string.local_game);
            }
        }
    }

    public void setupMyGameFolder(){
        // Adds the folder only when it is not already first, so repeated calls from setupFolder
        // and addFindGameItem never add it twice.
        if (showMyGames && (mFolders.size()<=0 || !isMyGames(mFolders.get(0)))) {
            // 我的游戏
            AppBean gameBean = new AppBean();
            gameBean.folder = myGames;
            gameBean.gameName = CtGlobalDataCenter.applicationContext.getResources().getString(R.string.my_game);
            gameBean.appType = 100002;
            addFolder(gameBean);
        }
    }

    private boolean isMyGames(AppBean appBean){
        return TextUtils.equals(appBean.gameName, CtGlobalDataCenter.applicationContext.getResources()
                .getString(R.string.my_game));
    }

    // 根据名字返回文件夹
    public AppBean getFolderByName(String name) {
        // Returns the first folder whose name matches, or null.
        if (!CollectionUtils.isEmpty(mFolders)) {
            for (AppBean appBean : mFolders){
                if (TextUtils.equals(name, appBean.gameName)){
                    return appBean;
                }
            }
        }
        return null;
    }


    public void clear(){
        localAppBean = null;
        hasFuncOrLink = false;
        if (CollectionUtils.isNotEmpty(myGames)) {
            // Clears the lists in place, so any caller or folder that holds them sees them empty.
            // loadMyAppBeans then swaps in a freshly loaded myGames list.
            myGames.clear();
        }
        if (CollectionUtils.isNotEmpty(mTotalAppBeans)) {
            mTotalAppBeans.clear();
        }
        if (CollectionUtils.isNotEmpty(mFolders)) {
            mFolders.clear();
        }
        loadMyAppBeans();
    }

    // 把我的游戏添加到全部游戏的首位
    private void addMyGames(){
        // Only runs while no my-games folder is shown. Games missing from the total list, matched
        // by package name, are put in front in their myGames order. Example: myGames [A, B] and
        // total [B, C] give [A, B, C].
        if (!showMyGames) {
            List<AppBean> missingGames = new ArrayList<>();
            for (AppBean game : myGames){
                boolean contains = false;
                for (AppBean total : mTotalAppBeans){
                    if (TextUtils.equals(game.gamePackageName, total.gamePackageName)){
                        contains = true;
                    }
                }
                if (!contains){
                    missingGames.add(game);
                }
            }
            mTotalAppBeans.addAll(0, missingGames);
        }
    }

    // 把文件夹添加到全部游戏列表
    public void addFolders() {
        // Each output page is 8 game cells followed by 4 folder cells, 12 in all, which matches
        // PAGE_SIZE. Example: 10 games and 3 folders give two pages. The first is games 0–7, then
        // folders 0–2 and one blank. The second is games 8 and 9, six blanks, then four blanks.
        addMyGames();
        // 每页数量
        int pageSize = 8;
        // 每个文件夹所占的位置
        int folderNum = 4;
        // 共有多少页
        int totalPage = mTotalAppBeans.size() / pageSize;
        // 总的游戏数量
        int totalSize = mTotalAppBeans.size();
        // 最后一页的游戏数量
        int lastPageSize = mTotalAppBeans.size() % pageSize;
        // Rounds up, so 10 games over 8 per page give 2 pages. An exact multiple such as 16 stays
        // at 2.
        if (lastPageSize != 0){// 最后一页 如果有多个页面，要总页数+1  只有一个页面， 页数还是1
            totalPage ++;
        }
        // 原有列表和空缺位置列表
        List<List<AppBean>> all = new LinkedList<>();
        List<AppBean> tmpAppLists = new ArrayList<>(mTotalAppBeans);

        // The list is put in all before being padded. Padding still counts because all holds the
        // same object. Eight blank cells of appType 100001 fill any gap.
        if (tmpAppLists.size() <= pageSize){// 只有一页 填充空位置
            all.add(tmpAppLists);
            for (int i = tmpAppLists.size(); i < pageSize; i++) {
                AppBean appBean = new AppBean();
                appBean.appType = 100001;
                tmpAppLists.add(appBean);
            }
        }else{
            for (int i = 0; i < totalPage; i++) {
                // 每一页的游戏
                List<AppBean> pageApp = new LinkedList<>();
                for (int j = 0; j < pageSize; j++) {
                    // Indexes past the last game become blank cells, so each page always has
                    // exactly pageSize entries.
                    if (i * pageSize + j < totalSize) {
                        pageApp.add(tmpAppLists.get(i * pageSize + j));
                    } else {
                        AppBean appBean = new AppBean();
                        appBean.appType = 100001;
                        pageApp.add(appBean);
                    }
                }
                all.add(pageApp);
            }
        }

        // 下一个未添加的文件夹的下标
        int folderIndex = 0;
        // 文件夹添加到对应的页面
        for (int i=0; i< all.size(); i++){
            List<AppBean> pageApp = all.get(i);
            // folderIndex keeps rising past the folder count, so once the folders run out every
            // later page gets four blanks.
            for (int j=0; j<folderNum; j++){
                AppBean folderBean;
                if (folderIndex<mFolders.size()){
                    folderBean = mFolders.get(folderIndex);
                }else{
                    // 填充空位置
                    folderBean = new AppBean();
                    folderBean.appType = 100001;
                }
                pageApp.add(folderBean);
                folderIndex ++;
            }
        }

        // 还有剩余的文件夹
        if (folderIndex <= (mFolders.size() - 1)){
            int i = folderIndex;
            while(i < mFolders.size()){
                // 每一页的游戏
                List<AppBean> pageApp = new ArrayList<>();
                for (int j=0;j<pageSize;j++){
                    // 填充空位置
                    AppBean appBean = new AppBean();
                    appBean.appType = 100001;
                    pageApp.add(appBean);
                }
                for (int j=0;j<folderNum;j++){
                    AppBean folderBean;
                    if (folderIndex<mFolders.size()){
                        folderBean = mFolders.get(folderIndex);
                    }else{
                        // 填充空位置
                        folderBean = new AppBean();
                        folderBean.appType = 100001;
                    }
                    pageApp.add(folderBean);
                    folderIndex ++;
                }
                all.add(pageApp);
                i = folderIndex;
            }
        }

        // 转成一个list
        mTotalAppBeans.clear();
        for (List<AppBean> list : all) {
            mTotalAppBeans.addAll(list);
        }
    }

    // 添加更多游戏按钮
    public void addFindGameItem() {
        // Turns on and adds the my-games folder first, so it counts as one of the slots before the
        // insert point.
        showMyGames = true;
        setupMyGameFolder();

        AppBean appBean = new AppBean();
        appBean.gameName = CtGlobalDataCenter.applicationContext.getResources().getString(R.string.more_game);
        appBean.appType = 100000;
        // 插入在第四个图标位置
        if (mFolders.size() > 3){
            mFolders.add(3, appBean);
        }else{
            mFolders.add(appBean);
        }
    }



    //***************************************文件夹操作 结束*****************************************/

    public boolean hasFuncOrLink() {
        return hasFuncOrLink;
    }

    //-------------------------------添加游戏图标--------------------------------------------//
    private final String KEY_USERDOWNLOAD = "key_userdownload";
    private Set<String> userDownloads;
    private final String KEY_SHOWTIPS = "key_showtips";
    private CtSimpleDraweView mIconIgv;
    private CtSimpleDraweView mBgIgv;


    /**
     * Puts the game first in myGames unless an equal bean is already there. Its package name is
     * always recorded as a user download and saved. It always returns true.
     */
    public boolean addItem(AppBean appBean) {
        if(myGames == null){
            loadMyAppBeans();
        }
        if (!myGames.contains(appBean)){
            myGames.add(0, appBean);
        }
        if (userDownloads == null) {
            userDownloads = new HashSet<>();
        }
        userDownloads.add(appBean.gamePackageName);
        saveUserDownloadToDisk();
        return true;
    }

    public void addItem(DownloadTask task) {
        // The task id is used as the package name for the cache lookup. Tasks with no cached app
        // are ignored.
        String packageName = task.getId();
        AppBean app = GameCacheManager.getInstance().getAppCache(packageName, GameMode.MODE_CLASSIC);
        if (app != null) {
            addItem(app);
        }
    }

    private void saveUserDownloadToDisk() {
        // Hands a new copy of the set to the config manager, so later changes to userDownloads do
        // not touch the set it was given. The tips flag is saved alongside it.
        Set<String> set = new HashSet<>(userDownloads);
        GameAggregationConfigManager.getInstance().setStringSetValue(KEY_USERDOWNLOAD, set);
        GameAggregationConfigManager.getInstance().setBooleanValue(KEY_SHOWTIPS, showTips);
    }

    private Set<String> getUserDownloadFromDisk() {
        // Sets the showTips field as a side effect, which is why the constructor calls this before
        // anything reads the flag.
        showTips = GameAggregationConfigManager.getInstance().getBooleanValue(KEY_SHOWTIPS);
        return GameAggregationConfigManager.getInstance().getSetStringValue(KEY_USERDOWNLOAD);
    }

    public boolean isShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
        GameAggregationConfigManager.getInstance().setBooleanValue(KEY_SHOWTIPS, showTips);
    }

    /**
     * Only packages recorded through addItem count. Each is removed on its first success, so a
     * second call for the same package returns false. A hit turns showTips on and saves both
     * values.
     */
    public boolean onDownloadSuccess(String packageName) {
        boolean ret = false;
        if (userDownloads != null && userDownloads.contains(packageName)) {
            userDownloads.remove(packageName);
            showTips = true;
            saveUserDownloadToDisk();
            ret = true;
        }
        return ret;
    }

    /**
     * 删除我下载的游戏
     * @param gamePackageName 游戏包名
     */
    public void unInstallGame(String gamePackageName){
        // Removes only the first game with that package name. This also empties that entry from
        // the my-games folder, which shares this list.
        Iterator<AppBean> it = myGames.iterator();
        while(it.hasNext()){
            AppBean game = it.next();
            if(TextUtils.equals(game.gamePackageName, gamePackageName)){
                it.remove();
                break;
            }
        }
    }

    public void loadIconUrl(String url) {
        // Needs setAnimView to have been called and a non-null url. Otherwise the call is ignored.
        if (url != null && mAnimView != null && mIconIgv != null) {
            HallFrescoImageLoader.loadImage(mIconIgv, url);
        }
    }

    public void loadBgUrl(String url) {
        if (url != null && mAnimView != null && mBgIgv != null) {
            HallFrescoImageLoader.loadImage(mBgIgv, url);
        }
    }

    public void showAddGameAnimation(View startView, View endView) {
        LogUtil.d("THM_TEST_ANIM showAddGameAnimation");
        if (startView == null || endView == null || mAnimView == null
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        // The floating view stays hidden until the animation's start listener shows it.
        mAnimView.setVisibility(View.GONE);
        int[] startLocation = new int[2];
        int[] endLocation = new int[2];
        startView.getLocationOnScreen(startLocation);
        endView.getLocationOnScreen(endLocation);
        // Screen coordinates of both views decide the path, and the move lasts 500 ms.
        final AnimatorSet animatorSet = getAnimatorSet(mAnimView, startLocation, endLocation, 500);

        // Starts after 200 ms on the main thread. The null check covers getAnimatorSet returning
        // null, which happens on API level HONEYCOMB itself.
        ThreadManager.getInstance().getMainThreadHandler()
                .postDelayed(
                        new Runnable() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            @Override
                            public void run() {
                                if (animatorSet != null) {
                                    animatorSet.start();
                                }
                            }
                        },
                        200L);


    }

    /**
     * Returns null for a null view or when the API level is at or below HONEYCOMB.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private AnimatorSet getAnimatorSet(final View moveView, int[] startLocation, int[] endLocation,
                                       int duration) {

        if (moveView == null) {
            return null;
        }

        AnimatorSet animatorSet = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            return null;
        }

        animatorSet = new AnimatorSet();
        ObjectAnimator animA = ObjectAnimator.ofFloat(moveView, "alpha", 1f, 0.5f);
        ObjectAnimator animX =
                ObjectAnimator.ofFloat(moveView, "x", startLocation[0], endLocation[0]);
        // The view's height is taken off both ends. Example: with a height of 80 the view moves
        // from startY − 80 to endY − 100, since 5 × 80 / 4 = 100.
        ObjectAnimator animY =
                ObjectAnimator.ofFloat(moveView, "y", startLocation[1] - mAnimView.getHeight(),
                        endLocation[1] - (5 * mAnimView.getHeight() / 4));
        ObjectAnimator animZX = ObjectAnimator.ofFloat(moveView, "scaleX", 1.0f, 0.5f);
        ObjectAnimator animZY = ObjectAnimator.ofFloat(moveView, "scaleY", 1.0f, 0.5f);

        animY.setInterpolator(new LinearInterpolator());
        animX.setInterpolator(new LinearInterpolator());
        // Fade to half opacity, shrink to half size and the straight-line move all run together
        // over one duration.
        animatorSet.play(animA).with(animX).with(animY).with(animZX).with(animZY);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animationobj) {
                moveView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animationobj) {
            }

            @Override
            public void onAnimationEnd(Animator animationobj) {
                // The view is hidden again once the animation ends, ready for the next add.
                moveView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animationobj) {
            }
        });
        return animatorSet;

    }

}

/*
 * Builds a horizontally paged grid of game, folder and blank slots from a list of AppBeans, with a
 * row of page dots underneath. setDatas only stores the list; showGame rebuilds every page and the
 * flat slots list, resets the dots and the scroll position, and then schedules a snapshot of the
 * my-games folder for the callback. Releasing a touch snaps the scroll to the nearest page and
 * moves the highlighted dot. The update and animation methods find their views through slots, by
 * folder instance, package name or data index, so they only reach what the last showGame built.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.basecontent.eventbus.EventBusManager;
import com.uc108.mobile.basecontent.eventbus.eventextras.OpenFolderExtra;

import java.util.ArrayList;
import java.util.List;

/**
 * The four-column grid in pages of HomeShowLogic.PAGE_SIZE slots, one screen wide each. A folder
 * opens by posting "OPEN_FOLDER"; the my-games folder's view has the tag "mygamefolder".
 */
public class MoreThan9GameView implements IGameView {
    /**
     * Slots per row: a new row starts at each slot index that is a multiple of this, so a page's
     * slots fill rows of four and the last row may be shorter.
     */
    private static final int COLUMNS = 4;
    private final Context context;
    private final FolderBitmapCallback folderBitmapCallback;
    private final LinearLayout root;
    private final HorizontalScrollView scrollView;
    private final LinearLayout pages;
    private final LinearLayout dots;
    /**
     * Screen width in pixels, read once here; every page is laid out exactly this wide and the
     * snap arithmetic divides by it.
     */
    private final int pageWidth;
    /**
     * Every slot view of the current pages in data order, blanks included, so position i holds the
     * view for datas index i; showGame clears and refills it.
     */
    private final List<View> slots = new ArrayList<>();
    /**
     * May be null; showGame treats null as an empty list and builds no pages.
     */
    private List<AppBean> datas;

    public MoreThan9GameView(Context context, FolderBitmapCallback folderBitmapCallback) {
        this.context = context;
        this.folderBitmapCallback = folderBitmapCallback;
        pageWidth = Utils.displayMetrics().widthPixels;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        // pages keeps LinearLayout's default horizontal orientation, so the pages sit side by side
        // inside the scroll view.
        scrollView.addView(pages);
        // 松手时停在最近的一页
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Adding half a page before integer division rounds to the nearest page: with
                    // a width of 1080, scrollX 600 gives (600 + 540) / 1080 = 1, while scrollX 500
                    // gives 1040 / 1080 = 0.
                    int page = (scrollView.getScrollX() + pageWidth / 2) / pageWidth;
                    scrollView.smoothScrollTo(page * pageWidth, 0);
                    showDots(page);
                    // Consuming the release means the scroll view's own handling of it, including
                    // a fling, does not run and cannot carry the scroll off the page edge.
                    return true;
                }
                // Other actions are not consumed, so dragging still scrolls normally.
                return false;
            }
        });
        root.addView(scrollView);
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        // The dot row has a fixed 16dp height, so it keeps its space even when showDots leaves it
        // empty.
        root.addView(dots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PxUtils.dip2px(16)));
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
        pages.removeAllViews();
        slots.clear();
        int size = datas == null ? 0 : datas.size();
        // Ceiling division: 2 * PAGE_SIZE + 1 entries give three pages, and an empty list gives
        // none.
        int pageCount = (size + HomeShowLogic.PAGE_SIZE - 1) / HomeShowLogic.PAGE_SIZE;
        int iconSize = PxUtils.dip2px(48);
        for (int p = 0; p < pageCount; p++) {
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            LinearLayout row = null;
            for (int i = 0; i < HomeShowLogic.PAGE_SIZE; i++) {
                if (i % COLUMNS == 0) {
                    row = new LinearLayout(context);
                    row.setPadding(0, PxUtils.dip2px(8), 0, 0);
                    page.addView(row);
                }
                int index = p * HomeShowLogic.PAGE_SIZE + i;
                // Positions past the data on the last page get plain empty views so the remaining
                // columns keep the same width.
                View slot = index < size ? createSlot(datas.get(index), index, iconSize) : new View(context);
                slots.add(slot);
                // Zero width with weight 1 shares each row's width evenly between its four slots.
                row.addView(slot, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            pages.addView(page, new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Dots are rebuilt only after all pages are added, because showDots counts the pages; the
        // scroll is reset so the first dot matches what is shown.
        showDots(0);
        scrollView.scrollTo(0, 0);
        postFolderBitmap();
    }

    private View createSlot(final AppBean appBean, final int index, int iconSize) {
        // Empty-slot entries take up a grid cell but show nothing and get no click handling.
        if (appBean.appType == 100001) {
            return new View(context);
        }
        // Every non-folder entry, not only games, becomes a GameItemView.
        if (appBean.appType != 100002) {
            return new GameItemView(context, appBean, iconSize, 0);
        }
        FolderItemView folderView = new FolderItemView(context, appBean, iconSize);
        // The my-games folder is recognised only by its name matching the my_game string;
        // postFolderBitmap and showStartDownloadAnim find it by this tag.
        if (TextUtils.equals(appBean.gameName, context.getString(R.string.my_game))) {
            folderView.setTag("mygamefolder");
        }
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the folder name, the clicked view and its data index, and
                // EventBusManager delivers it at once on this thread to OPEN_FOLDER subscribers.
                EventBusManager.post("OPEN_FOLDER", new OpenFolderExtra(appBean.gameName, v, index));
            }
        });
        return folderView;
    }

    /**
     * Rebuilds the dots from scratch, one per page, with the current page white and the rest
     * translucent white; with one page or none it leaves the row empty.
     */
    private void showDots(int current) {
        dots.removeAllViews();
        int count = pages.getChildCount();
        if (count <= 1) {
            return;
        }
        int dotSize = PxUtils.dip2px(6);
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? Color.WHITE : Color.argb(0x66, 0xFF, 0xFF, 0xFF));
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Half a dot of margin on each side leaves one dot-width between neighbouring dots.
            params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            dots.addView(dot, params);
        }
    }

    /**
     * Hands the callback a picture of the my-games folder after it has been laid out.
     */
    private void postFolderBitmap() {
        // Searches root's whole tree, so this is null when no page holds the my-games folder.
        final View myFolder = root.findViewWithTag("mygamefolder");
        if (folderBitmapCallback == null || myFolder == null) {
            return;
        }
        // Runs later on the UI thread, by when layout has usually sized the folder; if it still
        // has no size, no bitmap is made and the callback is not called.
        myFolder.post(new Runnable() {
            @Override
            public void run() {
                if (myFolder.getWidth() <= 0 || myFolder.getHeight() <= 0) {
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(myFolder.getWidth(), myFolder.getHeight(), Bitmap.Config.ARGB_8888);
                // Draws the folder and its children into the bitmap at the folder's own size.
                myFolder.draw(new Canvas(bitmap));
                folderBitmapCallback.onFolderBitmap(bitmap);
            }
        });
    }

    @Override
    public void updateDownloadStatus(AppBean folder, boolean isNewdownload) {
        for (View slot : slots) {
            // Compares by reference, so only the slot built from this exact AppBean instance is
            // refreshed.
            if (slot instanceof FolderItemView && ((FolderItemView) slot).getFolder() == folder) {
                ((FolderItemView) slot).refresh(isNewdownload);
            }
        }
    }

    @Override
    public void updateDownloadStatus(String packageName, boolean update, DownloadStatus status) {
        for (View slot : slots) {
            // Every game slot with this package name is updated, not only the first.
            if (slot instanceof GameItemView
                    && TextUtils.equals(((GameItemView) slot).getAppBean().gamePackageName, packageName)) {
                ((GameItemView) slot).updateDownloadStatus(status);
            }
        }
    }

    /**
     * Moves the game's icon from its item (if shown) to the my-games folder.
     */
    @Override
    public void showStartDownloadAnim(AppBean appBean) {
        View start = null;
        for (View slot : slots) {
            if (slot instanceof GameItemView
                    && TextUtils.equals(((GameItemView) slot).getAppBean().gamePackageName, appBean.gamePackageName)) {
                start = slot;
                break;
            }
        }
        // start stays null when no game slot has the package, and the folder is null when no
        // my-games folder is shown; both go to HomeShowLogic as they are.
        HomeShowLogic.getInstance().showAddGameAnimation(start, root.findViewWithTag("mygamefolder"));
    }

    @Override
    public void updateFolderItem(int index) {
        // An index past the last slot, or one that points at a non-folder slot, is ignored.
        if (index < slots.size() && slots.get(index) instanceof FolderItemView) {
            ((FolderItemView) slots.get(index)).refresh(true);
        }
    }
}

package com.uc108.mobile.basecontent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Base dialog of the hall: reports touches outside its window and, when it is not cancelable,
 * may let back finish the activity that shows it.
 */
public class HallDialog extends Dialog {
    private static final String TAG = "HallDialog";

    protected Context mContext;
    private boolean mCancelable = true;
    private boolean mFinishWhenUncancelable = false;

    public HallDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelable = flag;
    }

    /**
     * With the dialog not cancelable, true makes back dismiss it and finish its activity.
     */
    public void setFinishWhenUncancelable(boolean isFinish) {
        mFinishWhenUncancelable = isFinish;
    }

    @Override
    public void onBackPressed() {
        if (!mCancelable && mFinishWhenUncancelable && mContext instanceof Activity) {
            Log.d(TAG, "back on uncancelable dialog, finish " + mContext);
            dismiss();
            ((Activity) mContext).finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked before the base class, which may cancel the dialog on the same touch.
        if (isShowing() && isTouchOutside(event)) {
            onTouchOutside();
        }
        return super.onTouchEvent(event);
    }

    /**
     * A finished touch (ACTION_UP) beyond the window bounds, or an ACTION_OUTSIDE event.
     */
    private boolean isTouchOutside(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        View decorView = getWindow().peekDecorView();
        if (decorView == null) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
        return x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
    }

    protected void onTouchOutside() {
        Log.d(TAG, "onTouchOutside");
    }
}

/*
 * Exercises HallAlertDialog, built directly and through its Builder, on Robolectric activities,
 * reading its views by resource id. calls collects listener invocations in order, so a test can
 * assert both which callbacks ran and in what sequence. The tests cover how Builder options map to
 * views and flags, button and dismiss ordering, the non-normal variant's styling, touches outside
 * the window, and back presses on a dialog that cannot be cancelled.
 */
package com.uc108.mobile.basecontent.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.uc108.mobile.basecontent.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HallAlertDialogTest {
    /**
     * A new activity for each test instance, shared by every dialog that test creates.
     */
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    List<String> calls = new ArrayList<>();

    private View v(HallAlertDialog d, int id) {
        return d.findViewById(id);
    }

    @Test
    public void builderFillsViewsAndListenersRunAfterDismiss() {
        TextView content = new TextView(a);
        // A one-element array lets the button lambda read the dialog that is being built in the
        // same statement.
        final HallAlertDialog[] d = new HallAlertDialog[1];
        d[0] = new HallAlertDialog.Builder(a).setTitle("提示").setContentView(content).setBackground(R.drawable.bg_dialog)
                .setPositiveButton("确定", (x, w) -> calls.add(w + " " + d[0].isShowing()))
                .setNegativeButton("取消", null).setOnDismissListener(x -> calls.add("dismiss")).show();
        assertEquals("提示", ((TextView) v(d[0], R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, v(d[0], R.id.title_divider).getVisibility());
        assertSame(content, ((android.view.ViewGroup) v(d[0], R.id.ll_descriptionContainer)).getChildAt(0));
        // A custom content view takes the description's place, so the tv_description view is
        // absent.
        assertNull(v(d[0], R.id.tv_description));
        assertEquals(R.drawable.bg_dialog, shadowOf(d[0].getContentView().getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, v(d[0], R.id.btn_negative).getVisibility());
        v(d[0], R.id.btn_positive).performClick();
        // Runs posted main-looper work so the dismiss listener has fired before the list is
        // compared.
        ShadowLooper.idleMainLooper();
        assertEquals("[-1 false, dismiss]", calls.toString());

        HallAlertDialog e = new HallAlertDialog.Builder(a).setDescription("内容").setTextMaxLine(2)
                .setDescriptionGravity(Gravity.LEFT).setCancelable(false).setDialogAutoDismiss(false)
                .setNegativeButton("取消", (x, w) -> calls.add("neg " + w)).show();
        TextView desc = (TextView) v(e, R.id.tv_description);
        assertEquals("内容", desc.getText().toString());
        assertEquals(2, desc.getMaxLines());
        assertEquals(Gravity.LEFT, desc.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.GONE, v(e, R.id.tv_title).getVisibility());
        assertEquals(View.GONE, v(e, R.id.title_divider).getVisibility());
        assertEquals(View.GONE, v(e, R.id.btn_positive).getVisibility());
        assertFalse(shadowOf(e).isCancelable() || shadowOf(e).isCancelableOnTouchOutside());
        v(e, R.id.btn_negative).performClick();
        assertTrue(e.isShowing());
        // Index 2 because the first dialog already added two entries; -2 is
        // DialogInterface.BUTTON_NEGATIVE.
        assertEquals("neg -2", calls.get(2));
    }

    @Test
    public void nonNormalVariantHasDialogBackgroundAndNoButtons() {
        for (HallAlertDialog d : new HallAlertDialog[]{new HallAlertDialog(a, false),
                new HallAlertDialog.Builder(a).setPositiveButton("确定", null).create(false)}) {
            // Both construction paths with false must give the same root background, hidden
            // buttons and padding.
            assertEquals(R.drawable.bg_dialog, shadowOf(v(d, R.id.ll_root).getBackground()).getCreatedFromResId());
            assertEquals(View.GONE, v(d, R.id.ll_btn).getVisibility());
            // The padding is 22 dp rounded to pixels; at density 1.5 that is 22 * 1.5 + 0.5 =
            // 33.5, truncated to 33.
            assertEquals((int) (22 * a.getResources().getDisplayMetrics().density + 0.5f),
                    v(d, R.id.ll_descriptionContainer).getPaddingLeft());
        }
    }

    @Test
    public void touchOutsideReachesListenerAndCancels() {
        HallAlertDialog d = new HallAlertDialog.Builder(a).setOutsideListener(() -> calls.add("outside"))
                .setOncancelListener(x -> calls.add("cancel")).setOnDismissListener(x -> calls.add("dismiss")).show();
        // Coordinates of -50, -50 lie outside the dialog's window; a DOWN followed by an UP should
        // reach the outside listener and then cancel and dismiss.
        d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, -50, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, -50, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("[outside, cancel, dismiss]", calls.toString());
        HallAlertDialog later = new HallAlertDialog.Builder(a).show();
        // A lone UP outside a dialog built without listeners must add nothing.
        later.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, -50, 0));
        assertEquals("[outside, cancel, dismiss]", calls.toString());
    }

    @Test
    public void backOnUncancelableDialogFinishesActivityOnlyWhenSet() {
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        // Built on a separate activity so the finishing check on a below is not affected by this
        // dialog.
        HallAlertDialog keep = new HallAlertDialog.Builder(b).setCancelable(false).setFinishWhenUncancelable(false).show();
        keep.onBackPressed();
        assertTrue(keep.isShowing());
        assertFalse(b.isFinishing());
        // Without setFinishWhenUncancelable(false), back on a dialog that cannot be cancelled
        // dismisses it and finishes its activity.
        HallAlertDialog fin = new HallAlertDialog.Builder(a).setCancelable(false).show();
        fin.onBackPressed();
        assertFalse(fin.isShowing());
        assertTrue(a.isFinishing());
    }
}

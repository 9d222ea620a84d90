/*
 * Builds the app's standard alert dialog from a layout that must contain fixed view ids: two
 * buttons, a title and a description area. initDialog runs from every constructor; it finds those
 * views, sizes the content from the screen and applies either the normal style or the non-normal
 * style (bg_dialog background, padded description area, no button row). Builder collects text,
 * listeners and flags, and create() applies them to a new dialog in a fixed order, with setTitle
 * and setDescription last. Touches outside the window go to the base class first and then to an
 * optional per-dialog listener.
 */
package com.uc108.mobile.basecontent.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.basecontent.R;
import com.uc108.mobile.basecontent.widget.CancelButton;
import com.uc108.mobile.basecontent.widget.ConfirmButton;

public class HallAlertDialog extends HallDialog {
    /**
     * Fraction of the shorter screen side used both as the content's minimum width and as the
     * fixed width of the description container; on a 1080x1920 screen both come to (int)(1080 *
     * 0.8) = 864 px.
     */
    private static final double DIALOG_MINIMUM_WIDTH_PERCENT = 0.8;

    /**
     * Root of the inflated layout; every view field below is looked up inside it by initDialog.
     */
    protected View mContent;

    protected CancelButton mBtnNegative;
    protected ConfirmButton mBtnPositive;
    protected TextView mTvDescription;
    protected LinearLayout mLlDescContainer;
    protected TextView mTvTitle;
    /**
     * Set by Builder.create from the builder's setOutsideListener; each dialog has its own.
     */
    protected OnTouchOutsideListener mOnTouchOutsideListener;

    /**
     * Implemented by callers who want to react when the dialog's onTouchOutside runs; set through
     * Builder.setOutsideListener.
     */
    public interface OnTouchOutsideListener {
        public void onTouchOutside();
    }

    /**
     * Default theme and layout in the normal style; both buttons only dismiss until Builder.create
     * gives them other listeners.
     */
    public HallAlertDialog(Context context) {
        super(context, R.style.progress_dialog_theme);
        initDialog();
    }

    public HallAlertDialog(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    /**
     * customView must contain btn_positive, btn_negative, tv_title and tv_description, because
     * initDialog calls a method on each lookup without a null check.
     */
    public HallAlertDialog(Context context, View customView) {
        super(context, R.style.progress_dialog_theme);
        initDialog(true, customView);
    }

    public HallAlertDialog(Context context, boolean isNormal, View customView) {
        super(context, R.style.progress_dialog_theme);
        initDialog(isNormal, customView);
    }

    /**
     * Inflates the default layout and builds it in the non-normal style: bg_dialog background,
     * padded description area and hidden button row.
     */
    public HallAlertDialog(Context context, boolean normalFlag) {
        super(context, R.style.progress_dialog_theme);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog, null);
        initDialog(false, contentView);
    }

    /**
     * Same as the theme constructor, plus cancel behaviour set through the platform Dialog methods
     * before the layout is built.
     */
    public HallAlertDialog(Context context, int theme, boolean cancelable, OnCancelListener cancelListener) {
        super(context, theme);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        initDialog();
    }

    public View getContentView() {
        return mContent;
    }

    private void initDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog, null);
        initDialog(true, contentView);
    }

    /**
     * Taking the min of width and height gives the same width in portrait and landscape, so
     * rotating does not resize the dialog.
     */
    private void initDialog(boolean isNormal, View contentView) {
        double w = Math.min(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels);
        mContent = contentView;
        mContent.setMinimumWidth((int) (w * DIALOG_MINIMUM_WIDTH_PERCENT));

        // Default click handlers only dismiss; Builder.create replaces them with handlers that
        // also call the user listener, but only when such a listener was given.
        mBtnPositive = mContent.findViewById(R.id.btn_positive);
        mBtnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnNegative = mContent.findViewById(R.id.btn_negative);
        mBtnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvTitle = mContent.findViewById(R.id.tv_title);
        mTvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTvDescription = mContent.findViewById(R.id.tv_description);
        mLlDescContainer = mContent.findViewById(R.id.ll_descriptionContainer);
        // ll_descriptionContainer is optional in normal mode: layouts without it skip the fixed
        // width here, and Builder.create then ignores a custom content view.
        if (mLlDescContainer != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (w * DIALOG_MINIMUM_WIDTH_PERCENT), ViewGroup.LayoutParams.WRAP_CONTENT);
            mLlDescContainer.setLayoutParams(params);
        }

        // Non-normal mode uses ll_root, ll_descriptionContainer and ll_btn directly, so the layout
        // must contain all three; hiding ll_btn leaves the dialog with no visible buttons.
        if (!isNormal) {
            LinearLayout contentRoot = mContent.findViewById(R.id.ll_root);
            contentRoot.setBackgroundResource(R.drawable.bg_dialog);
            mLlDescContainer.setPadding(PxUtils.dip2px(22), PxUtils.dip2px(10), PxUtils.dip2px(22), PxUtils.dip2px(10));
            mContent.findViewById(R.id.ll_btn).setVisibility(View.GONE);
        }

        // WRAP_CONTENT on both axes lets the minimum width set above decide the width when the
        // text is short.
        setContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null or empty title sets the TextView to GONE so it takes no space; any other text shows
     * it.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as setTitle: null or empty hides the description, anything else shows it.
     */
    public void setDescription(CharSequence description) {
        if (!TextUtils.isEmpty(description)) {
            mTvDescription.setText(description);
            mTvDescription.setVisibility(View.VISIBLE);
        } else {
            mTvDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Gravity goes to the description TextView only, not to a custom view placed in the
     * description container.
     */
    public void setDescriptionGrivity(int gravity) {
        mTvDescription.setGravity(gravity);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        protected Context mContext;
        protected CharSequence mTitle;
        protected CharSequence mDescription;
        protected DialogInterface.OnClickListener mPositionButtonListener;
        protected CharSequence mPositionButtonText;
        protected DialogInterface.OnClickListener mNegativeButtonListener;
        protected CharSequence mNegativeButtonText;
        protected View mContentView;
        protected DialogInterface.OnCancelListener mOnCancelListener;
        protected DialogInterface.OnDismissListener mOnDismissListener;
        protected int mGravity = Gravity.CENTER;
        /**
         * When true, a button click dismisses the dialog before the user listener runs; when false
         * the listener has to dismiss it.
         */
        protected boolean autoDismiss = true;
        protected boolean mCancelable = true;
        protected int background = -1;
        /**
         * -1 leaves the description TextView's own max-lines setting untouched.
         */
        protected int mMaxLine = -1;
        /**
         * Passed to dialog.setFinishWhenUncancelable in create; its effect lies in the base dialog
         * class.
         */
        protected boolean mIsFinish = true;
        protected OnTouchOutsideListener mOnTouchOutsideListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setOncancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.mOnCancelListener = cancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.mOnDismissListener = dismissListener;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.mPositionButtonListener = listener;
            return this;
        }

        /**
         * The string resource is resolved at call time with the builder's context.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.mPositionButtonText = mContext.getString(positiveButtonText);
            this.mPositionButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.mPositionButtonText = positiveButtonText;
            this.mPositionButtonListener = listener;
            return this;
        }

        /**
         * Keeps any text set earlier; with no text the button stays hidden, because create hides
         * it even though this listener is stored.
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * The listener goes to the dialogs that this builder creates.
         */
        public Builder setOutsideListener(OnTouchOutsideListener listener) {
            this.mOnTouchOutsideListener = listener;
            return this;
        }

        public Builder setTextMaxLine(int maxLine) {
            this.mMaxLine = maxLine;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.mNegativeButtonText = mContext.getString(negativeButtonText);
            this.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.mNegativeButtonText = negativeButtonText;
            this.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setDialogAutoDismiss(boolean auto) {
            this.autoDismiss = auto;
            return this;
        }

        public Builder setTitle(int title) {
            this.mTitle = mContext.getString(title);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.mTitle = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.mContentView = v;
            return this;
        }

        public Builder setDescription(int description) {
            this.mDescription = mContext.getString(description);
            return this;
        }

        public Builder setDescriptionGravity(int gravity) {
            this.mGravity = gravity;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.mDescription = description;
            return this;
        }

        public Builder setBackground(int resId) {
            this.background = resId;
            return this;
        }

        public Builder setFinishWhenUncancelable(boolean isFinish) {
            this.mIsFinish = isFinish;
            return this;
        }

        public HallAlertDialog create() {
            return create(true);
        }

        public HallAlertDialog create(boolean isNormal) {
            return create(isNormal, R.layout.layout_dialog);
        }

        /**
         * Each call inflates a fresh layout and makes a new dialog, and builder state is only
         * read, so one builder can create several similar dialogs. layoutResid must provide the
         * ids that initDialog looks up.
         */
        public HallAlertDialog create(boolean isNormal, int layoutResid) {
            View layout = LayoutInflater.from(mContext).inflate(layoutResid, null);
            final HallAlertDialog dialog = new HallAlertDialog(mContext,isNormal, layout);
            dialog.setCancelable(mCancelable);
            // One flag drives both setCancelable and setCanceledOnTouchOutside, so
            // setCancelable(false) on the builder turns off both kinds of cancel.
            dialog.setCanceledOnTouchOutside(mCancelable);
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            dialog.mOnTouchOutsideListener = mOnTouchOutsideListener;

            // set the dialog buttons
            if (!TextUtils.isEmpty(mNegativeButtonText)) {
                dialog.mBtnNegative.setText(mNegativeButtonText);
                dialog.mBtnNegative.setVisibility(View.VISIBLE);
            } else {
                dialog.mBtnNegative.setVisibility(View.GONE);
            }
            if (mNegativeButtonListener != null) {
                dialog.mBtnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss runs before the callback, so the callback sees a dialog that is
                        // already dismissed; it gets the dialog and BUTTON_NEGATIVE as arguments.
                        if (autoDismiss) {
                            dialog.dismiss();
                        }
                        mNegativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            if (!TextUtils.isEmpty(mPositionButtonText)) {
                dialog.mBtnPositive.setText(mPositionButtonText);
                dialog.mBtnPositive.setVisibility(View.VISIBLE);
            } else {
                dialog.mBtnPositive.setVisibility(View.GONE);
            }
            if (mPositionButtonListener != null) {
                dialog.mBtnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (autoDismiss) {
                            dialog.dismiss();
                        }
                        mPositionButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // set the content message
            if (mContentView != null && dialog.mLlDescContainer != null) {
                // removeAllViews drops the container's default children before the custom view is
                // added, so the custom view is the container's only child.
                dialog.mLlDescContainer.removeAllViews();
                dialog.mLlDescContainer.addView(mContentView);
            }

            //set the background
            if (background != -1) {
                // -1 means unset. The value is a drawable or color resource id.
                dialog.mContent.setBackgroundResource(background);
            }

            // title_divider is optional, hence the null check; it is hidden here but never made
            // visible.
            if (TextUtils.isEmpty(mTitle)) {
                View v = dialog.findViewById(R.id.title_divider);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }


            // Only a value other than -1 overrides the layout's max-lines setting.
            if (mMaxLine != -1) {
                dialog.mTvDescription.setMaxLines(mMaxLine);
            }

            // Title and description go through the dialog's setters so that empty values hide
            // their views; the divider check above reads mTitle directly instead.
            dialog.setTitle(mTitle);
            dialog.setDescription(mDescription);
            dialog.setDescriptionGrivity(mGravity);
            dialog.setFinishWhenUncancelable(mIsFinish);
            return dialog;
        }

        /**
         * Uses the default layout in the normal style; for another layout or the non-normal style
         * call create(..) and show the result.
         */
        public HallAlertDialog show() {
            HallAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    @Override
    protected void onTouchOutside() {
        // The dialog's listener runs after the base class handling.
        super.onTouchOutside();
        // With no listener set, only the base handling runs.
        if (mOnTouchOutsideListener != null) {
            mOnTouchOutsideListener.onTouchOutside();
        }
    }
}

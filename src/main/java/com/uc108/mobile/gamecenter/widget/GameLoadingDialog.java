package com.uc108.mobile.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.uc108.mobile.wfbj.bd1.R;

/**
 * Dialog shown while a game loads. The runtime finds it by name and builds it through Builder,
 * which must stay its first nested class.
 */
public class GameLoadingDialog extends Dialog {

    public GameLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public GameLoadingDialog create() {
            GameLoadingDialog dialog = new GameLoadingDialog(mContext, R.style.progress_dialog_theme);
            dialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.game_loading_dialog, null));
            // Back doesn't drop it while the game loads; the runtime dismisses it.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}

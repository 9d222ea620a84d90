package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The dialog's positive button; its look comes from the layout (btn_confirm selector).
 */
public class ConfirmButton extends Button {

    public ConfirmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

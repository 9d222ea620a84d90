package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The dialog's negative button; its look comes from the layout (btn_cancel selector).
 */
public class CancelButton extends Button {

    public CancelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.uc108.mobile.basecontent.eventbus.eventextras;

import android.view.View;

/**
 * Extra of the "OPEN_FOLDER" event: the folder's name, its view on the card and its position in
 * the card's list.
 */
public class OpenFolderExtra {
    public String name;
    public View view;
    public int position;
    // 是否显示新手引导
    public boolean showGuide;

    public OpenFolderExtra(String name, View view, int position) {
        this.name = name;
        this.view = view;
        this.position = position;
    }
}

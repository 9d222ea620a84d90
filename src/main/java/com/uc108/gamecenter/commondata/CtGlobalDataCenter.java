package com.uc108.gamecenter.commondata;

import android.content.Context;

/**
 * Values shared by every module of the process. GlobalApplication sets the context first thing.
 */
public class CtGlobalDataCenter {
    public static Context applicationContext;
}

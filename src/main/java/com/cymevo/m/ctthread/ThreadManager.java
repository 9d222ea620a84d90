/*
 * Eager singleton; each call builds a new Handler on the main looper, so work posted through it
 * runs on the main thread.
 */
package com.cymevo.m.ctthread;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    private static ThreadManager instance = new ThreadManager();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    public Handler getMainThreadHandler() {
        return new Handler(Looper.getMainLooper());
    }
}

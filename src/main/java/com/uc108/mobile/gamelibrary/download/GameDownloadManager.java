/*
 * Holds download tasks in a concurrent map keyed by each task's getId, so tasks can be added and
 * looked up from any thread.
 */
package com.uc108.mobile.gamelibrary.download;

import android.util.Log;

import com.ct108.download.DownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the game download tasks by id (package name).
 */
public class GameDownloadManager {
    private static final String TAG = "GameDownloadManager";
    private static GameDownloadManager instance = new GameDownloadManager();
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    private GameDownloadManager() {
    }

    public static GameDownloadManager getInstance() {
        return instance;
    }

    public void addDownloadTask(DownloadTask task) {
        Log.d(TAG, "addDownloadTask " + task.getId());
        // A task whose id is already present replaces the old one.
        tasks.put(task.getId(), task);
    }

    public DownloadTask getDownloadTask(String id) {
        // Needed because ConcurrentHashMap.get throws on a null key.
        if (id == null) {
            return null;
        }
        return tasks.get(id);
    }
}

/*
 * Eagerly built singleton. Once init registers lifecycle callbacks on the Application, it tracks
 * the most recently resumed activity, so getTopContext can return it, or the application context
 * when no tracked activity is alive. Configurator and AppInfo read one key from AppDataCenter's
 * config JSON on every call, so nothing is cached here. A missing key gives optString's empty
 * string or optInt's 0.
 */
package com.ct108.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.ctdatacenter.data.AppDataCenter;

/**
 * SDK entry: the settings it was configured with and the activity on top.
 */
public class CT108SDKManager {
    private static CT108SDKManager instance = new CT108SDKManager();
    private Activity topActivity;
    private final Configurator configurator = new Configurator();
    private final AppInfo appInfo = new AppInfo();

    private CT108SDKManager() {
    }

    public static CT108SDKManager getInstance() {
        return instance;
    }

    /**
     * Follows the resumed activity of the application.
     */
    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the tracked one, so destroying an
                // activity behind a newer resumed one does not erase the newer one.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
    }

    /**
     * The resumed activity, else the application.
     */
    public Context getTopContext() {
        // Falls back to the application context before init has run, and between the tracked
        // activity's destruction and the next resume.
        return topActivity != null ? topActivity : CtGlobalDataCenter.applicationContext;
    }

    public Configurator getConfigurator() {
        return configurator;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public static class Configurator {
        public String getPayAppClientId() {
            return AppDataCenter.getInstance().getConfig().optString("payAppClientId");
        }

        /**
         * 0 is the release environment; the other values are RequestHelper's url types.
         */
        public int getEnvironment() {
            return AppDataCenter.getInstance().getConfig().optInt("environment");
        }
    }

    public static class AppInfo {
        public int getPackageType() {
            return AppDataCenter.getInstance().getConfig().optInt("packageType");
        }
    }
}

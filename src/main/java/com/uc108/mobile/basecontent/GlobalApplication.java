package com.uc108.mobile.basecontent;

import android.app.Application;
import android.content.Intent;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.core.RequestHelper;
import com.ct108.sdk.profile.ProfileManager;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.basicexperience.BasicEventUtil;
import com.uc108.mobile.tcy.userlibrary.UserUtils;

/**
 * The application. Tinker loads patches before the app's own start.
 */
public class GlobalApplication extends TinkerApplication {
    /**
     * True until the launcher has run in this process, so an activity restored after the process
     * died knows the app must start over.
     */
    private static boolean isDestroyed = true;
    public static boolean isDoRestart = false;

    public GlobalApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.uc108.mobile.basecontent.GlobalApplication$Like");
    }

    public static boolean isDestroyed() {
        return isDestroyed;
    }

    public static void setIsDestroyed(boolean destroyed) {
        isDestroyed = destroyed;
    }

    @Override
    public void onCreate() {
        CtGlobalDataCenter.applicationContext = this;
        isDestroyed = true;
        super.onCreate();
        UserUtils.init(this);
        RequestHelper.getInstance().configure(CT108SDKManager.getInstance().getConfigurator().getEnvironment());
        CT108SDKManager.getInstance().init(this);
        BasicEventUtil.isInTcyApp = ProfileManager.getInstance().isTcyApp();
    }

    public static class Like extends DefaultApplicationLike {
        public Like(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                    long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
            super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                    applicationStartMillisTime, tinkerResultIntent);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // Tinker keeps one instance a process; the application can be created again in it.
            if (!Tinker.isTinkerInstalled()) {
                TinkerInstaller.install(this);
            }
        }
    }
}

/*
 * Hosts the game runtime as an AppActivity subclass and passes its lifecycle callbacks on to SDK
 * and plugin classes, some reached by reflection so that a missing class is only logged. The
 * static startGame and startGameActivity methods build the launch intent. They record a launch
 * event, pick the activity class, add mode extras from the aggregation API and one content bundle
 * chosen by which inputs are present, then start the activity. onCreate uses checkRecreateApp to
 * decide whether this instance only redirects to the splash screen, and isRestart then gates the
 * SDK and plugin calls in most later callbacks. Static fields track the latest instance for the
 * whole process, and onDestroy kills the process when it is the package's ":game" process.
 */
package com.uc108.mobile.runtime;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ct108.mobile.CtGGsdk;
import com.ct108.plugin.TcyPluginWrapper;
import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hallhome.bean.AggregationType;
import com.uc108.mobile.basecontent.GlobalApplication;
import com.uc108.mobile.basicexperience.BasicEventUtil;
import com.uc108.mobile.basicexperience.CommonData;
import com.uc108.mobile.basicexperience.EventType;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.ctpermission.PermissionHelper;
import com.uc108.preciselogsdk.PreciseDataBean;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.plugin.TcyFriendSDK;
import org.json.JSONObject;

public class PlatformActivity extends AppActivity {

    /**
     * Set by startGameActivity only when a bundle is passed and its "content" parses as JSON: 1001
     * if it has a "roomtype" key, otherwise 1002. In every other case it keeps -1 or its previous
     * value.
     */
    public static int typeCurrent=-1;
    private static String TAG = "PlatformActivity";
    /**
     * True from an instance's onStart until the last started instance stops; resetIsRunning
     * clears it without a lifecycle callback.
     */
    private static boolean isRunning = false;
    /**
     * The instance whose onStart ran most recently; onStop compares against it so that only that
     * instance can clear isRunning.
     */
    private static PlatformActivity lastStarted = null;
    private static String gameAbbr;
    public static void setGameAbbr(String abbr)
    {
        gameAbbr = abbr;
    }
    public static String getGameAbbr()
    {
        return gameAbbr;
    }
    public static boolean isRunning() {
        return isRunning;
    }

    public static void resetIsRunning() {
        isRunning = false;
    }

    public enum ErrorCode {
        INVALID_CONTEXT,
        INVALID_LAUNCH_PATH,
        INVALID_LIBRARY_PATH,
        COCOS_RUNNING,
        SUCCESS,

    }

    /**
     * Set in onCreate to the newest created instance and not cleared on destroy; getActivity
     * returns it, and onDestroy reads the process name through it.
     */
    private static PlatformActivity mActivity = null;

    private static Runnable cocosRunning = null;
    /**
     * True when checkRecreateApp redirected this instance to the splash screen and finished it;
     * while true, the SDK, plugin and resume/pause broadcast work below is skipped.
     */
    private boolean isRestart = false;

    Dialog dialog;

    /**
     * Carries the loading dialog's 15-second auto-dismiss; onDestroy removes its pending
     * callbacks, but only for a non-restart instance.
     */
    Handler mHandler = new Handler();
    @Override
    public void showLoadingDialog() {
        Log.d("PlatshowLoadingDialog","showLoadingDialog");
        // Builds the dialog by reflection: the first nested class declared by the dialog class
        // acts as a builder, is constructed with this activity as Context, and its no-argument
        // create() returns the Dialog. If the class is absent, has no nested class, or lacks that
        // constructor or method, the catch runs and no dialog appears.
        try {
            Class<?> dialogClass = Class.forName("com.uc108.mobile.gamecenter.widget.GameLoadingDialog");
            Class nestedClasses[] = dialogClass.getDeclaredClasses();
            if(nestedClasses !=null && nestedClasses[0]!=null){
                Constructor builderConstructor = nestedClasses[0].getDeclaredConstructor(Context.class);
                Object builder=null;
                if(builderConstructor !=null)
                    builder = builderConstructor.newInstance(this);
                Method createMethod = nestedClasses[0].getMethod("create");
                if(createMethod !=null){
                    dialog = (Dialog)createMethod.invoke(builder);
                    dialog.show();
                    // Dismisses the dialog after 15000 ms as a fallback, even if
                    // destroyLoadingDialog is never called.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            destroyLoadingDialog();
                        }
                    },15000);
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyLoadingDialog() {
        try{
            Log.d("PlatshowLoadingDialog","destroyLoadingDialog");
            // dialog holds the last shown instance; before any showLoadingDialog call this does
            // nothing, and exceptions from dismiss are ignored.
            if(dialog !=null) {
                dialog.dismiss();
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onStart() {
        Log.e("zzh", "onstart");
        // Set before super.onStart, so the flag already reads true while the superclass start
        // runs.
        isRunning = true;
        lastStarted = this;
        super.onStart();
        if(!isRestart)
            CtGGsdk.onActivityStart(this);

    }

    /**
     * Scans the running app processes for this pid. It returns "" if no entry matches and the
     * literal "null" if the list itself is null, so both fail an equality check against the
     * ":game" process name.
     */
    public  String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
        if(runningApps!=null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                    break;
                }
            }
        }else
        {
            processName="null";
        }

        return processName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Must run after super.onCreate. When it returns true, finish() has already been called
        // and the plugin init is skipped.
        isRestart = checkRecreateApp();
        if(!isRestart)
        TcyPluginWrapper.init(this,null);
    }

    @Override
    public void onStop() {
        Log.e("zzh", "onstop");
        // Only the most recently started instance may clear the flag: A starts, B starts, A stops
        // leaves it true; B stopping then sets it false.
        if (lastStarted == this) {
            isRunning = false;
        }
        super.onStop();
        if(!isRestart)
            CtGGsdk.onActivityStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isRestart) {
            Log.e("zzh", "onresume");
            TcyFriendSDK.onResume(this);
            noticeGameOnResume();
            try {
                Class<?> wrapper = Class.forName("com.ct108.plugin.TcyPluginWrapper");
                Method method = wrapper.getMethod("onResume", Context.class);
                method.invoke(wrapper, this);
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
            try {
                Class<?> wrapper = Class.forName("com.uc108.mobile.library.mcagent.DeviceUtils");
                Method method = wrapper.getMethod("onResume");
                method.invoke(wrapper);
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
            // After 1000 ms, clears the clipboard when its text matches isOurCopyText or
            // isRadioText. A fresh Handler is used, so onDestroy's mHandler cleanup does not
            // cancel this post.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        ClipboardManager clp = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if(!TextUtils.isEmpty(clp.getText())) {
                            if (isOurCopyText(clp.getText().toString()) || isRadioText(clp.getText().toString())) {
                                clp.setText("");
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },1000);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(!isRestart) {
            Log.e("zzh", "onpause");
            noticeGameOnPause();


            try {
                Class<?> wrapper = Class.forName("com.ct108.plugin.TcyPluginWrapper");
                Method method = wrapper.getMethod("onPause", Context.class);
                method.invoke(wrapper, this);
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
            try {
                Class<?> wrapper = Class.forName("com.uc108.mobile.library.mcagent.DeviceUtils");
                Method method = wrapper.getMethod("onPause");
                method.invoke(wrapper);
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        }

    }

    @Override
    public void endCocos() {
        super.endCocos();

        // Stores game_state 2 in a MODE_MULTI_PROCESS preferences file that other processes can
        // open. commit writes synchronously, and a false result is only logged.
        SharedPreferences sharedpreferences = getSharedPreferences("plugin_game_state", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        boolean ok = editor.putInt("game_state", 2).commit();
        if (!ok) {
            Log.e(TAG, "plugin_game_state.game_state=2; save failed!");
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!isRestart) {
            // Drops the pending 15-second dialog dismiss so it does not fire after destruction.
            mHandler.removeCallbacksAndMessages(null);
            CtGGsdk.onActivityDestory(this);
            CtGGsdk.onExit();
            try {
                Class<?> wrapper = Class.forName("com.ct108.plugin.TcyPluginWrapper");
                Method method = wrapper.getMethod("onDestroy", Context.class);
                method.invoke(wrapper, this);
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        }
        Log.d(TAG,"onDestory");
        Log.e(TAG, "terminateProcess");
        // Sent even for a restart instance, unlike the SDK teardown above.
        noticeAppGameDied();
        // The process is killed only when it is the package's ":game" process, for example package
        // "a.b" gives "a.b:game". The name is read through getActivity(), the most recently
        // created instance.
        String targetProcessName = this.getApplication().getPackageName() + ":game";

        if(PlatformActivity.getActivity().getCurrentProcessName().equals(targetProcessName))
            android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * The three notice methods send the same global action and differ only in "mcruntime_code": 2
     * on resume, 3 on pause, 1 when the activity is destroyed.
     */
    private void noticeGameOnResume() {
        try {
            Intent data = new Intent();
            data.setAction(BroadcastActions.TAG_GAME_ENTER_PLAYTOGETHERROOM);
            data.putExtra("mcruntime_code", 2);
            BroadcastManager.getInstance().sendGlobalBroadcast(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void noticeGameOnPause() {
        try {
            Intent data = new Intent();
            data.setAction(BroadcastActions.TAG_GAME_ENTER_PLAYTOGETHERROOM);
            data.putExtra("mcruntime_code", 3);
            BroadcastManager.getInstance().sendGlobalBroadcast(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void noticeAppGameDied() {
        try {
            Intent data = new Intent();
            data.setAction(BroadcastActions.TAG_GAME_ENTER_PLAYTOGETHERROOM);
            data.putExtra("mcruntime_code", 1);
            BroadcastManager.getInstance().sendGlobalBroadcast(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destoryRuntime() {
        super.destoryRuntime();
        sendGameQuitBroadcast();
    }

    @Override
    protected int onLoadNativeLibraries() {
        boolean loadResult;
        try {
            loadResult = TinkerLoadLibrary.loadLibraryFromTinker(this, "lib/armeabi", "cocos2dlua");
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }

        if (!loadResult) {
            return super.onLoadNativeLibraries();
        }

        return 0;
    }

    /**
     * Checks only the context and a non-empty launchPath, so the only codes this returns are
     * INVALID_CONTEXT, INVALID_LAUNCH_PATH and SUCCESS; libraryPath is not validated.
     */
    public static ErrorCode startGame(Context context, String launchPath, String libraryPath, String userId, String userName, String inviteJson, Bundle bundle) {
        if (context == null) {
            return ErrorCode.INVALID_CONTEXT;
        }

        if (launchPath == null || launchPath.isEmpty()) {
            return ErrorCode.INVALID_LAUNCH_PATH;
        }

        startGameActivity(context, launchPath, libraryPath, userId, userName, inviteJson, bundle);

        return ErrorCode.SUCCESS;
    }

    public static void startGameActivity(Context context, String launchPath, String libraryPath, String userId, String userName, String inviteJson, Bundle bundle) {

        CommonData commonData=new CommonData();
        commonData.resultCode=BasicEventUtil.SUCCESSED;
        commonData.resultMsg="launch game: "+launchPath;
        // The launch event is recorded before the null checks, so a call with a null context is
        // still logged. The returned session bean may become the intent's content below.
        PreciseDataBean eventSessionValue = BasicEventUtil.onPointWithReturn(EventType.LAUNCH_GAME,null,commonData);
        if (context == null || launchPath == null) {
            return;
        }

        Intent intent = new Intent(context, PlatformActivity.class);


        // With a bundle, its "vertical" flag picks PlatformActivityV when true and
        // PlatformActivityH when false or absent. The key is then removed so it is not copied into
        // the extras later.
        if (bundle != null) {
            intent = new Intent(context,bundle.getBoolean("vertical")?PlatformActivityV.class:PlatformActivityH.class);
            bundle.remove("vertical");
        }


        //处理非activity启动时的问题
        if(!(context instanceof Activity))
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("LaunchPath", launchPath);
        intent.putExtra("LaunchMode", 2);
        // LaunchSubMode is 1 for game aggregation with the channel charge ratio or for channel
        // aggregation, 2 for game aggregation without it, and 0 for any other type.
        if (ApiManager.getGameAggregationApi()
                .getAggregationType() == AggregationType.GAME_AGGREGATION) {
            if (ApiManager.getGameAggregationApi()
                    .isUseChannelChargeRatio()) {
                intent.putExtra("LaunchSubMode", 1);
            } else {
                intent.putExtra("LaunchSubMode",  2);
            }

        } else if (ApiManager.getGameAggregationApi()
                .getAggregationType() == AggregationType.CHANNEL_AGGREGATION) {
            intent.putExtra("LaunchSubMode", 1);
        } else {
            intent.putExtra("LaunchSubMode", 0);
        }
        // Only one content source is used, in this order: the caller's bundle, then userId, then
        // inviteJson, then the launch event session. Once one applies, the later ones are ignored.
        if (bundle != null) {
            intent.putExtras(bundle);
            String fromContent = bundle.getString("content");
            try{
                // A missing or non-JSON "content" throws, is caught and leaves typeCurrent
                // unchanged; the bundle's extras are still added.
                JSONObject js = new JSONObject(fromContent);
                if(!js.has("roomtype")){
                    typeCurrent = 1002;
                }else{
                    typeCurrent = 1001;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(userId)) {
            addUserIdExtra(intent, userId, userName);
        } else if (!TextUtils.isEmpty(inviteJson)) {
            addInviteJson(intent, inviteJson);
        }
        else if(eventSessionValue !=null) {
            addEventJson(intent,eventSessionValue);
        }

        if (!TextUtils.isEmpty(libraryPath)) {
            intent.putExtra("DynamicLibraryPath", libraryPath);
        }

        context.startActivity(intent);
    }

    /**
     * Both values go through String.valueOf and JSONObject.quote, so a null userName becomes
     * "null". For example, userId 42 and userName Ann give {"userID":"42", "userName":"Ann"} with
     * subtype 2.
     */
    private static void addUserIdExtra(Intent intent, String userId, String userName) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("subtype", 2);
        bundle.putInt("source", 1);
        bundle.putInt("destination", 1);
        bundle.putString("content", "{\"userID\":"+JSONObject.quote(String.valueOf(userId))+", \"userName\":"+JSONObject.quote(String.valueOf(userName))+"}");
        bundle.putString("extra", "");
        intent.putExtras(bundle);
    }


    /**
     * The invite JSON becomes the content unchanged, tagged with subtype 1.
     */
    private static void addInviteJson(Intent intent, String inviteJson) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("subtype", 1);
        bundle.putInt("source", 1);
        bundle.putInt("destination", 1);
        bundle.putString("content", inviteJson);
        bundle.putString("extra", "");
        intent.putExtras(bundle);
    }

    /**
     * Session fields are concatenated into the content text as JSON strings, with
     * eventSessionIndex as a number. For example: {"eventSessionId":"s1",
     * "eventBeginTs":"100","fromEvent":"e","eventSessionIndex":3}, tagged with subtype 0.
     */
    private static void addEventJson(Intent intent, PreciseDataBean eventSessionValue) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("subtype", 0);
        bundle.putInt("source", 1);
        bundle.putInt("destination", 1);
        String content="";
        String eventSessionId="";
        int eventSessionIndex=0;
        String eventBeginTs="";
        String fromEvent="";
        if(eventSessionValue !=null) {
            eventSessionId = eventSessionValue.eventSessionId;
            eventSessionIndex = eventSessionValue.eventSessionIndex;
            eventBeginTs = eventSessionValue.eventBeginTs+"";
            fromEvent = eventSessionValue.event;
        }
        content= "{\"eventSessionId\":\"" + eventSessionId + "\", \"eventBeginTs\":\"" + eventBeginTs + "\",\"fromEvent\":\""+fromEvent+"\",\"eventSessionIndex\":"+eventSessionIndex+"}";
        bundle.putString("content", content);
        bundle.putString("extra", "");
        Log.d("zht111","fromeEvent:"+content);
        intent.putExtras(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result is forwarded to the plugin wrapper after the superclass handles
        // it.
        TcyPluginWrapper.onActivityResult(getContext(), requestCode, resultCode, intent);
    }

    public static PlatformActivity getActivity() {
        return mActivity;
    }

    public void sendGameQuitBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BroadcastActions.TAG_SETGAME_QUIT);
        BroadcastManager.getInstance().sendGlobalBroadcast(intent);
    }

    /**
     * True when the text split on "#" has a second piece of 6 to 9 characters that are all digits.
     * For example, "a#1234567#b" gives true, while "a#12345" gives false because the piece has
     * only 5 characters.
     */
    public boolean isOurCopyText(String text) {
        boolean isOurCopy = false;
        if (!TextUtils.isEmpty(text)) {
            String array[] = text.split("#");
            Pattern p;
            Matcher m;
            String regEx = "[0-9]*";
            p = Pattern.compile(regEx);
            if (array.length < 2) {
                return isOurCopy;
            }
            if (array[1].length() > 5 && array[1].length() < 10) {
                m = p.matcher(array[1]);
                if (m.matches()) {
                    isOurCopy = true;
                }
            }
        }
        return isOurCopy;
    }
    /**
     * Same test using "$" as the separator and allowing 6 to 12 digits. For example,
     * "x$123456789012" gives true, while "x$12ab56" gives false.
     */
    private boolean isRadioText(String text){
        boolean isRadio = false;
        if (!TextUtils.isEmpty(text)) {
            String array[] = text.split("\\$");
            Pattern p;
            Matcher m;
            String regEx = "[0-9]*";
            p = Pattern.compile(regEx);
            if (array.length < 2) {
                return isRadio;
            }
            if (array[1].length() > 5 && array[1].length() < 13) {
                m = p.matcher(array[1]);
                if (m.matches()) {
                    isRadio = true;
                }
            }
        }
        return isRadio;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go only to PermissionHelper; super is not called.
        PermissionHelper.sendPermissionResult(this,requestCode,permissions,grantResults);
    }

    public static Hashtable<String, String> getCrashInfo() {
        return getCrashExtraInfo();
    }



    /**
     * Outside the ":game" process, when GlobalApplication reports it was destroyed, this resets
     * that flag, sets isDoRestart, starts the splash activity with CLEAR_TOP, finishes this
     * activity and returns true. In the ":game" process it always returns false.
     */
    private boolean checkRecreateApp() {
        boolean isRecover = false;
        String targetProcessName = this.getApplication().getPackageName() + ":game";
        if ((!getCurrentProcessName().equals(targetProcessName)) && GlobalApplication.isDestroyed()) {
            Log.e(TAG, "app recreate!");
            GlobalApplication.setIsDestroyed(false);
            GlobalApplication.isDoRestart = true;
            Intent restartIntent = new Intent();

            restartIntent.setClassName(this, "com.cymevo.m.hallhomemodule.ui.SplashActivity");
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(restartIntent);
            finish();
            isRecover = true;
        }
        return isRecover;
    }

}

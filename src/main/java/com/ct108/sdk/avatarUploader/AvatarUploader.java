/*
 * Starts an avatar or feedback-image flow by launching a picker activity, then uploads the chosen
 * file to cloud storage and reports the outcome. The start methods read the app id, user id, token
 * and debug flag into static fields and pass the activity a bundle of file paths; the activity
 * later calls uploadImg. uploadImg shows a progress dialog and uploads through CTCloudFds. On
 * success it either posts the file key to the portrait-update endpoint (avatar) or builds the
 * image URL directly (feedback). Results go out as a broadcast for AvatarReceiver and directly to
 * mCallBack, which is then cleared. Because all state is static, starting a second flow overwrites
 * the first flow's callback and credentials.
 */
package com.ct108.sdk.avatarUploader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.ct108.ctfile.CTCloudFds;
import com.ct108.ctfile.CTCloudFdsFactory;
import com.ct108.ctfile.CTUploadProcess;
import com.ct108.sdk.R;
import com.ct108.sdk.avatarUploader.ui.SelectPhotoDialogActivity;
import com.ct108.sdk.avatarUploader.ui.UploadImageForFeedbackActivity;
import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.request.StringRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.ctdatacenter.data.AppDataCenter;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AvatarUploader {
    /**
     * Set true by both start methods and false by onRestoreInstanceState; showProgressDialog reads
     * it to decide whether the dialog is actually displayed.
     */
    private static boolean isDialogNeedShow = true;
    /**
     * Dialog from the latest uploadImg call; every result path dismisses it before reporting.
     */
    private static Dialog progressDialog;
    /**
     * Localized fallback message loaded by the start methods, used when storage upload fails, the
     * request errors, or the server returns no Message.
     */
    private static String failureMsg;

    public static final int TYPE_CAMERA = 0;
    public static final int TYPE_PHOTO = 1;
    /**
     * These four values are set by the start methods or the save and restore methods. uploadImg
     * refills them from the data centers when appId is null, and they feed both the storage client
     * and the Authorization header.
     */
    private static String appId;
    private static String accessToken;
    private static int userId;
    private static boolean debug;
    /**
     * Callback called directly by the send helpers and cleared after its first use.
     */
    private static Callback mCallBack;



    /**
     * 头像上传回调接口
     */
    public interface Callback {
        /**
         * url is the public image address built from the uploaded file key; localFilePath is the
         * local file that was uploaded.
         */
        void onSuccess(String url, String localFilePath);

        /**
         * errorInfo is a display message; errorDesc carries the storage error text for failed file
         * uploads and is null when the portrait request fails or the server rejects it.
         */
        void onFailure(String errorInfo, String errorDesc);
    }

    /**
     * 开启上传头像流程
     *
     * @param context  Android上下文环境
     * @param callback 上传头像的回调对象
     */
    @Deprecated
    public static void startUpload(Context context, Callback callback) {
        // A null context is ignored: nothing is stored and no activity starts.
        if (context != null) {
            // The same callback is stored for AvatarReceiver's broadcast handling and as mCallBack
            // for the direct call in the send helpers.
            AvatarReceiver.callback = callback;
            mCallBack = callback;
            isDialogNeedShow = true;
            appId = AppDataCenter.getInstance().getAppID();
            userId = UserDataCenter.getInstance().getUserID();
            accessToken = UserDataCenter.getInstance().getAccessToken();
            debug = AppDataCenter.getInstance().isDebug();
            failureMsg = CtGlobalDataCenter.applicationContext.getResources().getString(R.string.uploadFailure);
            // The credentials also travel as extras so that SelectPhotoDialogActivity can save
            // them through the five-argument onSaveInstanceState if it is recreated.
            Intent intent = new Intent(context, SelectPhotoDialogActivity.class);
            intent.putExtra("bundle", getBundle());
            intent.putExtra("appId", appId);
            intent.putExtra("userId", userId);
            intent.putExtra("accessToken", accessToken);
            intent.putExtra("debug", debug);
            context.startActivity(intent);
        }
    }

    /**
     * Start upload action for image feedback.
     *
     * @param context  The context
     * @param callback The callback when user choose an image
     * @param type     Camera or Gallery
     */
    public static void uploadImageForFeedback(Context context, Callback callback, int type) {
        // Unlike startUpload, this does not set AvatarReceiver.callback and passes no credential
        // extras, so the result reaches the caller only through mCallBack, and uploadImg relies on
        // the static fields.
        if (context != null) {
            mCallBack = callback;
            isDialogNeedShow = true;
            appId = AppDataCenter.getInstance().getAppID();
            userId = UserDataCenter.getInstance().getUserID();
            accessToken = UserDataCenter.getInstance().getAccessToken();
            debug = AppDataCenter.getInstance().isDebug();
            failureMsg = CtGlobalDataCenter.applicationContext.getResources().getString(R.string.uploadFailure);
            Intent intent = new Intent(context, UploadImageForFeedbackActivity.class);
            intent.putExtra("bundle", getBundle());
            // The type is forwarded unchanged for the feedback activity to choose between camera
            // and gallery.
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    /**
     * 保存当前的上传参数
     *
     * @param savedInstanceState 用于保存状态的Bundle
     */
    public static void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the current static values under the keys that onRestoreInstanceState reads back.
        savedInstanceState.putString("appId", appId);
        savedInstanceState.putInt("userId", userId);
        savedInstanceState.putString("accessToken", accessToken);
        savedInstanceState.putBoolean("debug", debug);
    }

    /**
     * 用于从头像选取框（SelectPhotoDialogActivity）回来的时候，调用该方法，保存上传的一些参数，这样上传的时候就不会为null
     * 如果上传的时候可以传对，就不必调用
     */
    public static void onSaveInstanceState(Bundle savedInstanceState, String appid, int userid, String accesstoken, boolean isDebug) {
        // The static fields are overwritten with the given values before saving, so the upload
        // that follows recreation uses them even if the statics had been lost.
        appId = appid;
        userId = userid;
        accessToken = accesstoken;
        debug = isDebug;
        savedInstanceState.putString("appId", appid);
        savedInstanceState.putInt("userId", userid);
        savedInstanceState.putString("accessToken", accesstoken);
        savedInstanceState.putBoolean("debug", isDebug);
    }

    /**
     * @param savedInstanceState 之前保存的状态
     */
    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        appId = savedInstanceState.getString("appId");
        userId = savedInstanceState.getInt("userId");
        accessToken = savedInstanceState.getString("accessToken");
        debug = savedInstanceState.getBoolean("debug");
        // After a restore, the next uploadImg still creates its progress dialog but does not show
        // it.
        isDialogNeedShow = false;
    }

    /**
     * isUploadAvatar chooses the completion path: true registers the file as the user's portrait,
     * false reports the image URL straight away. The caller's thread must have a Looper, because a
     * Handler is created on it.
     */
    public static void uploadImg(final Activity activity, final String finalFile, final boolean isUploadAvatar) {
        // The handler is bound to the calling thread, so a storage failure is reported back on
        // that thread through handler.post.
        final Handler handler = new Handler();
        progressDialog = showProgressDialog(activity);
        CTCloudFds cloud = CTCloudFdsFactory.getCTCloudFdsInstance();
        // A null appId means no start or restore method filled the statics, so all four are
        // reloaded from the data centers.
        if (appId == null) {
            appId = AppDataCenter.getInstance().getAppID();
            userId = UserDataCenter.getInstance().getUserID();
            accessToken = UserDataCenter.getInstance().getAccessToken();
            debug = AppDataCenter.getInstance().isDebug();
        }
        cloud.setAppId(appId);
        cloud.setUserId(userId);
        cloud.setUserToken(accessToken);
        cloud.setIsDebug(debug);
        // Both avatar and feedback files are uploaded under the same "Portrait/" folder.
        cloud.asyncUpload(finalFile, "Portrait/",
                new CTUploadProcess() {

                    @Override
                    public void onUploading(String fileGuid, int progress, int processed) {

                    }

                    // fileGuid is the storage key that both completion paths append to the image
                    // host to form the public URL.
                    @Override
                    public void onSuccessed(final String fileGuid) {
                        if (isUploadAvatar) {
                            doUploadRequest(fileGuid, activity, finalFile);
                        } else {
                            doImageUpload(fileGuid, activity, finalFile);
                        }

                    }

                    @Override
                    public void onFailed(String fileGuid, final String error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The failure is posted only if some callback is waiting; the activity is
                        // finished either way.
                        if (AvatarReceiver.callback != null || mCallBack != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendUPloadErrorRecevicer(activity, failureMsg, error);
                                }
                            });

                        }
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                });
    }

    /**
     * Sends the broadcast first, then calls mCallBack and clears it. With a null context nothing
     * is sent and mCallBack stays set.
     */
    public static void sendUPloadErrorRecevicer(Context context, String error1, String error2) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(AvatarReceiver.Action);
            intent.putExtra("error1", error1);
            intent.putExtra("error2", error2);
            context.sendBroadcast(intent);
            if (mCallBack != null) {
                mCallBack.onFailure(error1, error2);
                mCallBack = null;
            }
        }
    }

    /**
     * Mirrors the error helper with url and localPath extras; AvatarReceiver treats a non-empty
     * url as success.
     */
    private static void sendUPloadSuccessRecevicer(Context context, String url, String localPath) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(AvatarReceiver.Action);
            intent.putExtra("url", url);
            intent.putExtra("localPath", localPath);
            context.sendBroadcast(intent);
            if (mCallBack != null) {
                mCallBack.onSuccess(url, localPath);
                mCallBack = null;
            }
        }
    }

    /**
     * The feedback path does no server registration: the URL is the test or production image host
     * plus the file key.
     */
    private static void doImageUpload(final String fileGuid,
                                        Activity activity, final String finalFile) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        String url = "";
        if (debug) {
            url = "http://img-test.avatar.example/" + fileGuid;
        } else {
            url = "http://img.avatar.example/" + fileGuid;
        }

        sendUPloadSuccessRecevicer(activity, url, finalFile);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Chooses a folder named after the package under external storage when it is mounted,
     * otherwise under the data directory, and creates it. The two names take separate timestamps,
     * for example avatar_12345.jpg for the cropped result and IMG_12346.jpg for the camera output.
     */
    private static Bundle getBundle() {
        Bundle bundle = new Bundle();
        String filePathRoot;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filePathRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + CtGlobalDataCenter.applicationContext.getPackageName() + File.separator + "avatar";
        } else {
            filePathRoot = Environment.getDataDirectory().getAbsolutePath() + File.separator
                    + "data" + File.separator
                    + CtGlobalDataCenter.applicationContext.getPackageName() + File.separator + "avatar";
        }
        File file = new File(filePathRoot);
        file.mkdirs();
        String finalFile = filePathRoot + File.separator + "avatar_"
                + System.currentTimeMillis() + ".jpg";
        String tempFile = filePathRoot + File.separator + "IMG_"
                + System.currentTimeMillis() + ".jpg";
        bundle.putString("finalFilePath", finalFile);
        bundle.putString("tempFilePath", tempFile);
        return bundle;
    }

    /**
     * The window is made transparent and the dialog cannot be cancelled, so it stays until a
     * result path dismisses it.
     */
    private static Dialog showProgressDialog(Context activity) {
        Dialog progressDialog = new Dialog(activity, R.style.CustomDialog);
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        progressDialog.setContentView(R.layout.au_progress_dialog);
        progressDialog.setCancelable(false);
        if (isDialogNeedShow) {
            progressDialog.show();
        }
        return progressDialog;
    }

    /***
     * 提交头像信息接口
     */
    private static void doUploadRequest(final String fileGuid, final Activity activity, final String finalFile) {
        // Registers the uploaded key as the user's portrait, using the test endpoint when debug is
        // set.
        String requestUrl;
        if (debug) {
            // 测试地址
            requestUrl = "https://api-test.avatar.example:1505/portrait/updateportrait";
        } else {
            // 正式地址
            requestUrl = "https://api.avatar.example/portrait/updateportrait";
        }
        // The form body is PortraitKey=<encoded key>&FromAppID=<appId>. Only the key is
        // URL-encoded, so a key "a b" is sent as "a+b".
        StringBuilder requestData = new StringBuilder();
        requestData.append("PortraitKey=");
        try {
            requestData.append(URLEncoder.encode(fileGuid, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            e.printStackTrace();
        }
        requestData.append("&FromAppID=");
        requestData.append(appId);
        StringRequest<JSONObject> request = new StringRequest<>(requestUrl, new JsonListener(new BaseListener.Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject, BaseResponse baseResponse) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A missing StatusCode defaults to -1 and is handled as a failure; only 0 counts
                // as success.
                int statusCode = jsonObject.optInt("StatusCode", -1);
                if (statusCode == 0) {
                    // 上传成功
                    String url = "";
                    if (debug) {
                        url = "http://img-test.avatar.example/" + fileGuid;
                    } else {
                        url = "http://img.avatar.example/" + fileGuid;
                    }

                    sendUPloadSuccessRecevicer(activity, url, finalFile);
                } else {
                    // 失败
                    String message = jsonObject.optString("Message");
                    String msg = "";
                    // The server's Message is preferred, and failureMsg is used when it is empty.
                    if (TextUtils.isEmpty(message)) {
                        msg = failureMsg;
                    } else {
                        msg = message;
                    }
                    sendUPloadErrorRecevicer(activity, msg, null);
                }
                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onError(int code, Exception e, BaseResponse baseResponse) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                sendUPloadErrorRecevicer(activity, failureMsg, null);
                if (activity != null) {
                    activity.finish();
                }
            }
        }));
        request.setRequestData(requestData.toString());
        // The user id, app id and token are sent as a single Authorization value, separated by
        // ampersands.
        request.addRequestHeader("Authorization", "CtUserAuth UserID=" + userId + "&AppID=" + appId + "&AccessToken=" + accessToken);
        request.setRequestMethod("POST");
        request.setContentType("application/x-www-form-urlencoded");
        RequestManager.getInstance().sendAsyncRequest(request);
    }


}

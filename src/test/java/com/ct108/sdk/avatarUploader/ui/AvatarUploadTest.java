/*
 * Runs the avatar and feedback image flows end to end. AvatarUploader starts
 * SelectPhotoDialogActivity or UploadImageForFeedbackActivity, the test plays picker, camera and
 * crop results back into them, and a local PortraitServer answers the upload when a test starts
 * it. Every outcome ends in a call to the shared Callback, which appends one line to calls. await
 * polls that list while running the main looper, and tearDown stops any server a test started.
 */
package com.ct108.sdk.avatarUploader.ui;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.ct108.sdk.R;
import com.ct108.sdk.avatarUploader.AvatarReceiver;
import com.ct108.sdk.avatarUploader.AvatarUploader;
import com.ct108.sdk.avatarUploader.PortraitServer;
import com.uc108.mobile.ctdatacenter.data.AppDataCenter;
import com.uc108.mobile.ctpermission.PermissionHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AvatarUploadTest {
    /**
     * Start of every success line: ok, then the image url, which is this host followed by the
     * portrait key the server gave out.
     */
    private static final String IMG = "ok http://img-test.avatar.example/";
    private final List<String> calls = new ArrayList<>();
    /**
     * Records each callback as one line, "ok url path" or "fail info desc", so tests compare plain
     * strings.
     */
    private final AvatarUploader.Callback cb = new AvatarUploader.Callback() {
        public void onSuccess(String url, String path) {
            calls.add("ok " + url + " " + path);
        }

        public void onFailure(String info, String desc) {
            calls.add("fail " + info + " " + desc);
        }
    };
    private Activity host;
    private PortraitServer server;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void serve() throws Exception {
        server = new PortraitServer(1505);
        server.start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private Intent startUpload() {
        AvatarUploader.startUpload(host, cb);
        return shadowOf(host).getNextStartedActivity();
    }

    private static SelectPhotoDialogActivity select(Intent intent) {
        return Robolectric.buildActivity(SelectPhotoDialogActivity.class, intent).setup().get();
    }

    private String await() throws Exception {
        // Waits at most 400 rounds of 25 ms, about ten seconds, for the first callback, idling the
        // main looper each round so results posted there get delivered. It returns null on
        // timeout.
        for (int i = 0; i < 400 && calls.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle delivers anything posted after the first callback, such as the receiver
        // clearing itself.
        shadowOf(Looper.getMainLooper()).idle();
        return calls.isEmpty() ? null : calls.get(0);
    }

    /** Picks a picture, writes the cropped file when given one, and waits for the callback. */
    private String pickAndCrop(byte[] crop) throws Exception {
        // Cleared so that await sees only this run's callback.
        calls.clear();
        SelectPhotoDialogActivity a = select(startUpload());
        a.findViewById(R.id.btn_photo).performClick();
        ShadowActivity s = shadowOf(a);
        // The gallery result returns a content uri, after which the activity starts a crop request
        // for it.
        s.receiveResult(s.getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent cropIntent = s.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
        // When crop is null no output file is written, which the upload reports as a
        // FileNotFoundException.
        if (crop != null) {
            Uri out = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(out.getPath()).toPath(), crop);
        }
        // The crop result carries no data; the activity reads the file it named in EXTRA_OUTPUT.
        s.receiveResult(cropIntent, RESULT_OK, null);
        return await();
    }

    @Test
    public void startUploadEndsInSuccessThroughReceiver() throws Exception {
        serve();
        String r = pickAndCrop(new byte[]{1, 2});
        // No userId extra was given, so the key for user 0 appears in the url, followed by the
        // local file path.
        assertTrue(r, r.startsWith(IMG + server.getPortraitKey(0) + " /"));
        // After delivering a result the receiver drops its callback, and the last recorded call
        // equals the first, so only the one result was recorded.
        assertNull(AvatarReceiver.callback);
        assertEquals(r, calls.get(calls.size() - 1));
    }

    @Test
    public void failuresEndInOnFailure() throws Exception {
        AvatarReceiver.callback = null; // no avatar upload started: a feedback upload fails
        ShadowActivity s = open(feedback(AvatarUploader.TYPE_CAMERA));
        // The camera result comes back without the temp file ever being written, so the upload
        // fails to open it.
        s.receiveResult(s.getNextStartedActivityForResult().intent, RESULT_OK, null);
        assertTrue(await().startsWith("fail 上传失败 java.io.FileNotFoundException"));
        calls.clear();
        // A written crop file with no server running fails with a null description.
        assertEquals("fail 上传失败 null", pickAndCrop(new byte[1]));
        serve();
        // With the server up but no crop file written, the failure is again a missing file.
        assertTrue(pickAndCrop(null).startsWith("fail 上传失败 java.io.FileNotFoundException"));
        JSONObject config = AppDataCenter.getInstance().getConfig();
        Object appId = config.get("appId");
        // Blanking appId gives its own failure info instead of an upload error; the finally block
        // puts the old value back for later tests.
        config.put("appId", "");
        try {
            assertEquals("fail 应用ID错误 null", pickAndCrop(new byte[1]));
        } finally {
            config.put("appId", appId);
        }
    }

    private Intent feedback(int type) {
        AvatarUploader.uploadImageForFeedback(host, cb, type);
        return shadowOf(host).getNextStartedActivity();
    }

    private static ShadowActivity open(Intent intent) {
        return shadowOf(Robolectric.buildActivity(UploadImageForFeedbackActivity.class, intent).setup().get());
    }

    @Test
    public void feedbackImageFromGalleryOrCameraIsUploaded() throws Exception {
        ShadowActivity s = open(feedback(AvatarUploader.TYPE_PHOTO));
        Intent pick = s.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/2");
        // The picked uri is backed by two bytes, which the success path must hold once copied to a
        // local file.
        shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{7, 8}));
        s.receiveResult(pick, RESULT_OK, new Intent().setData(picked));
        String r = await();
        assertTrue(r, r.startsWith(IMG));
        // The third field of the success line is the local file path.
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(r.split(" ")[2]).toPath()));

        calls.clear();
        Intent intent = feedback(AvatarUploader.TYPE_CAMERA);
        s = open(intent);
        Intent capture = s.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is handed a content uri from the app's file provider rather than a raw file
        // path.
        assertEquals("com.uc108.mobile.wfbj.bd1.fileprovider", out.getAuthority());
        String temp = intent.getBundleExtra("bundle").getString("tempFilePath");
        // The test writes the temp file from the intent's bundle itself before returning the
        // capture result.
        Files.write(new File(temp).toPath(), new byte[]{9});
        s.receiveResult(capture, RESULT_OK, null);
        assertTrue(await().endsWith(" " + temp));
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_description)).getText().toString();
    }

    @Test
    public void refusedCameraShowsRationaleOrFailDialog() {
        SelectPhotoDialogActivity a = select(startUpload());
        ShadowActivity s = shadowOf(a);
        a.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.PermissionsRequest request = s.getLastRequestedPermission();
        String[] camera = {Manifest.permission.CAMERA};
        int[] refused = {PackageManager.PERMISSION_DENIED};
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        a.onRequestPermissionsResult(request.requestCode, camera, refused);
        // With rationale allowed, a refusal shows the explanation dialog, and its positive button
        // requests the permission again.
        assertTrue(dialogText().startsWith("该功能需要相机权限"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertNotSame(request, s.getLastRequestedPermission());

        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
        PermissionHelper.sendPermissionResult(a, request.requestCode, camera, refused);
        // Without rationale, a refusal shows the refused dialog instead.
        assertTrue(dialogText().startsWith("您已拒绝相机权限"));
        // Drains every started intent to check that no capture was started after the refusal.
        for (ShadowActivity.IntentForResult i; (i = s.getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.intent.getAction());
        }

        shadowOf(a.getApplication()).grantPermissions(camera[0]);
        a.findViewById(R.id.btn_camera).performClick();
        // Once the permission is granted, the camera button starts the capture directly.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, s.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void restoredActivityUploadsWithSavedParameters() throws Exception {
        serve();
        // started for a signed-in user
        Intent intent = startUpload().putExtra("userId", 7).putExtra("accessToken", "tok");
        Bundle saved = new Bundle();
        // The first activity's state, including the user id and token it was started with, goes
        // into saved.
        Robolectric.buildActivity(SelectPhotoDialogActivity.class, intent).setup().saveInstanceState(saved);
        // the process restarts: the upload parameters are gone
        AvatarUploader.onRestoreInstanceState(new Bundle());
        // Recreated from saved, the activity still has its finalFilePath and user id.
        SelectPhotoDialogActivity a = Robolectric.buildActivity(SelectPhotoDialogActivity.class, intent).setup(saved).get();
        Files.write(new File(a.finalFilePath).toPath(), new byte[]{3});
        // A result for request 103, with the file at finalFilePath already written, starts the
        // upload.
        a.onActivityResult(103, RESULT_OK, null);
        String r = await();
        // The key for user 7 in the url shows that the saved user id reached the upload.
        assertTrue(r, r.startsWith(IMG + server.getPortraitKey(7) + " " + a.finalFilePath));
    }
}

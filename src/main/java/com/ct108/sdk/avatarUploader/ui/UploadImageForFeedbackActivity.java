/*
 * Reads the temp and final file paths from the intent's "bundle" extra, then starts either the
 * camera, writing to the temp file, or the image picker. On an OK result it hands a path to
 * AvatarUploader.uploadImg: the temp file for the camera, or the final file after the picked
 * content has been copied there. Cancelled or uri-less results finish the activity. The code here
 * does not finish the activity after it starts an upload.
 */
package com.ct108.sdk.avatarUploader.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.ct108.sdk.avatarUploader.AvatarUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture or picks one from the gallery, by the intent's "type", and uploads it as a
 * feedback image.
 */
public class UploadImageForFeedbackActivity extends Activity {
    private static final String TAG = "UploadImageForFeedback";
    private static final int REQUEST_CAMERA = 201;
    private static final int REQUEST_GALLERY = 202;
    private String tempFilePath;
    private String finalFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must supply the "bundle" extra with both paths; there is no fallback when it is
        // absent.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        tempFilePath = bundle.getString("tempFilePath");
        finalFilePath = bundle.getString("finalFilePath");
        // Both paths are read again from the intent above, so a recreated activity still knows
        // where the pending result goes.
        if (savedInstanceState != null) {
            // recreated while the camera or the gallery is open: its result is still to come
            return;
        }
        // Any type other than TYPE_CAMERA opens the gallery, including an absent type, which
        // defaults to TYPE_PHOTO.
        if (getIntent().getIntExtra("type", AvatarUploader.TYPE_PHOTO) == AvatarUploader.TYPE_CAMERA) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File tempFile = new File(tempFilePath);
            // From API 24, a file uri handed to another app throws. So the camera gets a content
            // uri from the FileProvider registered under "<package>.fileprovider", with read and
            // write grants, and that authority must match the provider the app declares.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", tempFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            }
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        // Checked first, so a cancelled camera or gallery only closes the activity, whatever the
        // request code.
        if (resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_CAMERA) {
            AvatarUploader.uploadImg(this, tempFilePath, false);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            copyToFinalFile(data.getData());
            // A failed copy is only logged in copyToFinalFile, so the upload is attempted either
            // way with finalFilePath as it stands.
            AvatarUploader.uploadImg(this, finalFilePath, false);
        } else {
            finish();
        }
    }

    /**
     * The gallery answers a content uri; the upload takes a file.
     */
    private void copyToFinalFile(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(finalFilePath);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read blocks until at least one byte or end of stream, so the loop stops only at
                // the end.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "copy " + uri + " failed", e);
        }
    }
}

/*
 * A transparent dialog activity lets the user take a photo or pick one from the gallery, crops it
 * to a 500 by 500 JPEG at the final path, and passes that file to AvatarUploader.uploadImg as an
 * avatar. File paths come from the "bundle" extra built by AvatarUploader, or from saved state
 * after the activity is recreated. currentState records the request code of the step started last.
 * The camera is opened only after PermissionHelper grants the camera permission group, and any
 * result other than OK finishes the activity.
 */
package com.ct108.sdk.avatarUploader.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.ct108.sdk.R;
import com.ct108.sdk.avatarUploader.AvatarUploader;
import com.uc108.mobile.ctpermission.PermissionCallbackAdapter;
import com.uc108.mobile.ctpermission.PermissionGroup;
import com.uc108.mobile.ctpermission.PermissionHelper;

import java.io.File;

public class SelectPhotoDialogActivity extends Activity {
    /**
     * These request codes double as values of currentState.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 101;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 102;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 103;// 结果
	private PermissionHelper helper;

	/**
	 * These File objects are created lazily from the path strings just before they are handed to
	 * the camera or the crop activity.
	 */
	File tempFile;
    File finalFile;
    String tempFilePath = "";
    String finalFilePath = "";
    /**
     * Holds savedInstanceState so that initFile can prefer restored paths over the launch extras.
     */
    Bundle bundle = null;
    private int currentState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("avt_SelectPhotoActivity", "onCreate");
        // bundle must be assigned before initFile, which reads it.
        bundle = savedInstanceState;
        initFile();
        if (savedInstanceState != null) {// 从保存的状态恢复时，按当前状态继续处理
            Log.d("avt", "onRestoreInstanceState");
            // On recreation, the pending step is replayed through onActivityResult as an OK result
            // for currentState, with no result intent.
            onActivityResult(currentState, RESULT_OK, null);
        }
        // Kept in a field so that onSaveInstanceState can save the credential extras from the
        // launch intent.
        intent = getIntent();
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.au_select_photo_dialog_activity);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The helper is created once and reused on later clicks; only
				// requestPermissionsSuccess opens the camera.
				if (helper == null) {
					helper = new PermissionHelper(SelectPhotoDialogActivity.this, new
							PermissionCallbackAdapter() {
								@Override
								public String[] getUnNecessaryPermissions() {
									return PermissionGroup.PERMISSION_CAMERA;
								}

								@Override
								public void requestUnNecessaryPermissionsFail(String[] permissions) {
									helper.showUnNecessaryFailDialog("相机");
								}

								@Override
								public void requestUnNecessaryPermissionRationale(String[] permissions) {
									helper.showUnNecessaryRationaleDialog("相机");
								}

								@Override
								public void requestPermissionsSuccess() {
									takePicture();
								}
							});
				}
				helper.requestPermissions();
			}
		});

        findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用系统图库的intent
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                currentState = PHOTO_REQUEST_GALLERY;
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }
        });
    }

	private void takePicture() {
		if (tempFile == null) {
            tempFile = new File(tempFilePath);
        }
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri imageUri = FileProvider.getUriForFile(this,
					getApplication().getPackageName()+".fileprovider", tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		}
		// Set before launching, so a replay after recreation knows which step was pending.
		currentState  = PHOTO_REQUEST_TAKEPHOTO;
		startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("avt", "onActivityResult");
        // Cancelling any step finishes the activity without calling the upload callback.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
            currentState = PHOTO_REQUEST_CUT;
            Log.d("avt", "PHOTO_REQUEST_TAKEPHOTO");
            if (tempFile == null) {
                tempFile = new File(tempFilePath);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri imageUri = FileProvider.getUriForFile(SelectPhotoDialogActivity.this,
                        getApplication().getPackageName()+".fileprovider", tempFile);
                // The camera output is cropped to 500 pixels square, and the crop result is
                // expected next.
                startPhotoZoom(imageUri, 500);
            } else {
                startPhotoZoom(Uri.fromFile(tempFile), 500);
            }
            break;

            case PHOTO_REQUEST_GALLERY:
            currentState = PHOTO_REQUEST_CUT;
            // A gallery result without data ends the flow.
            if (data != null)
                startPhotoZoom(data.getData(), 500);
            else
                finish();
            break;

            case PHOTO_REQUEST_CUT:
            // The cropped file is uploaded as an avatar; uploadImg finishes this activity when the
            // upload completes or fails.
            if (finalFilePath != null) {
                AvatarUploader.uploadImg(this, finalFilePath, true);
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to size pixels. The result is written as a JPEG
     * to finalFile instead of being returned as a bitmap.
     */
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        if (finalFile == null) {
            finalFile = new File(finalFilePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(finalFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Log.d("avt", "startActivityForResult：PHOTO_REQUEST_CUT");
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Saved paths are used only when a non-empty tempFilePath was saved, and then the credentials
     * are pushed back into AvatarUploader. Otherwise the launch intent must carry the "bundle"
     * extra.
     */
    private void initFile() {
        if (bundle != null && bundle.getString("tempFilePath") != null
                && !bundle.getString("tempFilePath").equals("")) {
            finalFilePath = bundle.getString("finalFilePath");
            tempFilePath = bundle.getString("tempFilePath");
            AvatarUploader.onRestoreInstanceState(bundle);
        } else {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            tempFilePath = bundle.getString("tempFilePath");
            finalFilePath = bundle.getString("finalFilePath");
        }
    }

    private Intent intent;

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        Log.d("avt", "onSaveInstanceState");
        // The paths are saved so that initFile or onRestoreInstanceState can recover them.
        outState.putString("tempFilePath", tempFilePath);
        outState.putString("finalFilePath", finalFilePath);
        // Before the launch intent is read, the current static credentials are saved; after that,
        // the launch extras are saved and also copied into AvatarUploader's statics.
        if (intent == null) {
            AvatarUploader.onSaveInstanceState(outState);
        } else {
            AvatarUploader.onSaveInstanceState(outState, intent.getStringExtra("appId"),
                    intent.getIntExtra("userId", 0), intent.getStringExtra("accessToken"), intent.getBooleanExtra("debug", false));
        }
        Log.d("avt", "onSaveInstanceStateOver");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("avt", "onRestoreInstanceState");
        // The paths are filled here only if initFile did not already set them.
        if (tempFilePath == null || tempFilePath.equals("")) {
            tempFilePath = savedInstanceState.getString("tempFilePath");
            finalFilePath = savedInstanceState.getString("finalFilePath");
            AvatarUploader.onRestoreInstanceState(savedInstanceState);
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards permission results so that the helper can run the callback registered on the
		// camera button.
		if (helper != null) {
			helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}

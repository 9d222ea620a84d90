package com.uc108.ctimageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images into views. Asset ("asset:///path") and file ("file:///path" or a plain path) urls
 * are decoded; other urls leave the view's placeholder.
 */
public class HallFrescoImageLoader {
    private static final String TAG = "HallFrescoImageLoader";
    private static final String ASSET_PREFIX = "asset:///";

    public static void loadImage(ImageView view, String url) {
        Bitmap bitmap = null;
        if (url == null) {
            Log.d(TAG, "no url");
        } else if (url.startsWith(ASSET_PREFIX)) {
            try (InputStream in = view.getContext().getAssets().open(url.substring(ASSET_PREFIX.length()))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.w(TAG, "no asset " + url);
            }
        } else if (url.startsWith("/") || url.startsWith("file://")) {
            bitmap = BitmapFactory.decodeFile(Uri.parse(url).getPath());
        } else {
            Log.d(TAG, "not loaded: " + url);
        }
        // Without a bitmap the view shows its placeholder.
        view.setImageDrawable(bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap));
    }
}

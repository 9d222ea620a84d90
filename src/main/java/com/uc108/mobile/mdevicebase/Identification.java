/*
 * Reads device identifiers through read, which turns null results and SecurityException into "". A
 * hall unique id is kept in two JSON files named account.key, one in the app's files directory and
 * one under tcy/.usldir on external storage; prepareHardwareIDInfoFiles writes both, reusing an
 * existing id, and getHallUniqueID creates them when the inside file has none. getHardID falls
 * back from device id to android id to that hall unique id. The media store helpers add entries to
 * the tcy folder, by file path before Android Q and by a relative path under Pictures from Q on.
 */
package com.uc108.mobile.mdevicebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Device ids, the hardware-info files that keep them, and the media store helpers of the account
 * library.
 */
public class Identification {
    private static final String TAG = "Identification";
    private static final String DIR_TCY = "tcy";
    private static final String DIR_USL = ".usldir";
    private static final String KEY_FILE = "account.key";

    /**
     * Used for the content resolver, system services and the files directory.
     */
    private final Context context;

    /**
     * The ids kept in one hardware-info file; "" for what the file does not hold.
     */
    public static class HardwareInfo {
        public String deviceID = "";
        public String androidID = "";
        public String hallUniqueID = "";
    }

    private interface Source {
        String get();
    }

    public Identification(Context context) {
        this.context = context;
    }

    /**
     * "" for a plain path, else the scheme, e.g. "content".
     */
    public static String checkScheme(String path) {
        String scheme = Uri.parse(path).getScheme();
        return scheme == null ? "" : scheme;
    }

    public String fixFileName(String title, String extension) {
        // Joins title and extension as given; the caller supplies any dot.
        return title + extension;
    }

    /**
     * True when the file a media row points at holds data.
     */
    public boolean checkData(String data) {
        // File.length is 0 for a missing file, so a missing or empty file both give false.
        return data != null && new File(data).length() > 0;
    }

    /**
     * Adds a file entry to the shared media store in the tcy folder; null when refused.
     */
    public Uri mediaStore_insert(String fileName, String title, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Files.FileColumns.TITLE, title);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        // Before Q the row carries an absolute DATA path and the folder is created here; from Q on
        // the store places the file by RELATIVE_PATH.
        if (beforeAndroidQ()) {
            File dir = new File(Environment.getExternalStorageDirectory(), DIR_TCY);
            dir.mkdirs();
            values.put(MediaStore.Files.FileColumns.DATA, new File(dir, fileName).getAbsolutePath());
        } else {
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + DIR_TCY);
        }
        try {
            // Insert errors such as a refused permission surface as RuntimeException and are
            // turned into null.
            return context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        } catch (RuntimeException e) {
            Log.e(TAG, "mediaStore_insert " + fileName, e);
            return null;
        }
    }

    public boolean accessWritable(Uri uri) {
        try {
            // Opening in "rw" mode is the test itself; the descriptor is closed at once.
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
            if (pfd == null) {
                return false;
            }
            pfd.close();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "accessWritable " + uri + ": " + e);
            return false;
        }
    }

    public boolean isFileExist(Uri uri) {
        if (uri == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // A row exists only if the cursor can move to its first row.
            return cursor != null && cursor.moveToFirst();
        } catch (SecurityException e) {
            Log.d(TAG, "isFileExist " + uri + ": " + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean beforeAndroidQ() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public boolean legacyStorage() {
        // From Q on, true only when the app still runs with legacy external storage.
        return beforeAndroidQ() || Environment.isExternalStorageLegacy();
    }

    public String getAccountKeyFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DIR_TCY + "/" + DIR_USL + "/" + KEY_FILE;
    }

    public String getAccountKeyFilePathInside() {
        return context.getFilesDir().getAbsolutePath() + "/" + KEY_FILE;
    }

    public HardwareInfo shareHardwareInfo() {
        return readInfo(getAccountKeyFilePath());
    }

    public HardwareInfo insideHardwareInfo() {
        return readInfo(getAccountKeyFilePathInside());
    }

    /**
     * Writes the current ids to both hardware-info files. The hall unique id is kept: the inside
     * file's, else the shared file's, else a new one.
     */
    public void prepareHardwareIDInfoFiles() {
        // The inside file is tried first, then the shared one, so an id survives if either copy
        // holds it; a new random UUID is made only when both lack one.
        String hallUniqueID = insideHardwareInfo().hallUniqueID;
        if (hallUniqueID.isEmpty()) {
            hallUniqueID = shareHardwareInfo().hallUniqueID;
        }
        if (hallUniqueID.isEmpty()) {
            hallUniqueID = UUID.randomUUID().toString();
        }
        JSONObject json = new JSONObject();
        try {
            // The device and android ids are read again on each call, so the files hold their
            // current values, possibly "".
            json.put("deviceID", getDeviceId());
            json.put("androidID", getAndroidId());
            json.put("hallUniqueID", hallUniqueID);
        } catch (JSONException e) {
            Log.e(TAG, "prepareHardwareIDInfoFiles", e);
        }
        // Both files get the same JSON; a failed write is only logged.
        writeFile(getAccountKeyFilePathInside(), json.toString());
        writeFile(getAccountKeyFilePath(), json.toString());
    }

    public String getDeviceId() {
        // Without the phone-state permission these telephony calls throw SecurityException, which
        // read turns into "".
        return read(() -> telephony().getDeviceId());
    }

    public String getImsi() {
        return read(() -> telephony().getSubscriberId());
    }

    public String getSimSerialNumber() {
        return read(() -> telephony().getSimSerialNumber());
    }

    public String getLine1Number() {
        return read(() -> telephony().getLine1Number());
    }

    public String getAndroidId() {
        return read(() -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public String getMacAddess() {
        return read(() -> {
            // The application context is used for the Wi-Fi service; a missing service or
            // connection info gives "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        });
    }

    public String getHallUniqueID() {
        String id = insideHardwareInfo().hallUniqueID;
        // An empty id means the inside file is absent or lacks it, so both files are rewritten and
        // the inside one read back.
        if (id.isEmpty()) {
            prepareHardwareIDInfoFiles();
            id = insideHardwareInfo().hallUniqueID;
        }
        return id;
    }

    /**
     * The first id the device gives: device id, else android id, else the hall unique id.
     */
    public String getHardID() {
        // Example: a device refusing the device id but giving an android id returns the android
        // id; only when both are "" is the hall unique id used.
        String id = getDeviceId();
        if (id.isEmpty()) {
            id = getAndroidId();
        }
        if (id.isEmpty()) {
            id = getHallUniqueID();
        }
        return id;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Only SecurityException is caught; other exceptions from the source reach the caller.
     */
    private static String read(Source source) {
        try {
            String value = source.get();
            return value == null ? "" : value;
        } catch (SecurityException e) {
            Log.w(TAG, "id refused: " + e);
            return "";
        }
    }

    /**
     * A missing file, unreadable file or bad JSON leaves the affected fields as ""; optString also
     * gives "" for absent keys.
     */
    private static HardwareInfo readInfo(String path) {
        HardwareInfo info = new HardwareInfo();
        File file = new File(path);
        if (!file.exists()) {
            return info;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Reads the whole file into one buffer sized by its length.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            info.deviceID = json.optString("deviceID");
            info.androidID = json.optString("androidID");
            info.hallUniqueID = json.optString("hallUniqueID");
        } catch (IOException | JSONException e) {
            Log.w(TAG, "readInfo " + path + ": " + e);
        }
        return info;
    }

    private static void writeFile(String path, String content) {
        File file = new File(path);
        // Creates the tcy/.usldir or files directory before writing; the write replaces any
        // earlier content.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "writeFile " + path + ": " + e);
        }
    }
}

/*
 * Bridges the tcyuserlibrary native code to Android storage: the native methods read, write and
 * delete saved user entries, and the Java side finds the account files they work on and exposes
 * device identifiers. init must run first, because it stores the Context and creates the
 * Identification object that most other methods use. When the media store holds no account file,
 * init merges an older common file into the store. The Ex methods look up the newest matching
 * media-store file and pass its URI string to the native code. Path getters build locations under
 * a save root taken from external storage, vold mount points or the app files directory.
 */
package com.uc108.mobile.tcy.userlibrary;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.uc108.mobile.mdevicebase.Identification;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UserUtils
{
	private static final String TAG = "USER_LIB";
	private static final String DIR_TCY = "tcy";
	private static final String DIR_TEMP = "temp";
	private static final String DIR_USL = ".usldir";
	private static final String COMMON_FILE = "szgq_an.usl";
	private static final String LAST_USL = "last.usl";

	static {
		Log.i(TAG, "BuildConfig @1.1.20190830.6");
		// Loaded in the static initializer, so the library is in place before any native method
		// declared below can be called.
		System.loadLibrary("tcyuserlibrary");
	}

	private UserUtils() {
	}

	private static final char[] legalChars =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
					.toCharArray();
	/**
	 * Set only by checkExternalStorage and read by getSavePath to pick the storage root.
	 */
	private static boolean sExternalStorageWriteable = false;
	public static native void setUserNameAndPassword(String username,
													 String password,
													 int userId,
													 boolean remember,
													 String phoneNum,
													 boolean isBind);
	public static native UserInfo getLastUserInfo(String fileName);
	public static native ArrayList<UserInfo> getUserInfoList(String fileName);
	public static native void deleteUser(String userName);
	public static native String encryptString(String str);
	public static native void integrateAccounts(String commonFile);
	@SuppressWarnings("unused")
	public static native void nativeMatchUserInfo();
	public static native UserInfo getLastUserInfo();
	@SuppressWarnings("unused")
	public static native ArrayList<UserInfo> getUserInfoList();

	private static boolean initialized = false;

	static void checkExternalStorage() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			sExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			sExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can not write it
			sExternalStorageWriteable = false;
		}
	}

	// Opens a content URI and hands the raw file descriptor to the caller
	@SuppressWarnings("unused")
	static int openFile(String where, String mode) {
		// Stays -1 when the string has no URI scheme or when opening fails.
		int fd = -1;
		Uri fd_uri = Uri.parse(where);
		if (fd_uri.getScheme() != null) {
			ContentResolver cr = sContext.getContentResolver();
			// Any mode that starts with "w" or ends with "+" opens read-write. For example, "wb"
			// and "a+" give "rw", while "rb" gives "r".
			String cm = mode.startsWith("w") || mode.endsWith("+") ? "rw" : "r";
			ParcelFileDescriptor pfd = null;
			try {
				pfd = cr.openFileDescriptor(fd_uri, cm);
				// detachFd hands ownership of the descriptor over, so the caller must close it.
				fd = pfd.detachFd();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fd;
	}

	static void removeFile(String file) {
		// An empty result from checkScheme means a plain file path to delete with File. Anything
		// else is handled as a content URI through the ContentResolver.
		if (Identification.checkScheme(file).isEmpty()) {
			File target = new File(file);
			if (target.exists()) {
				if (target.delete()) {
					Log.d(TAG, "Deleted File: " + file);
				}
			}
		} else {
			Uri uri = Uri.parse(file);
			if (isFileExist(uri)) {
				int r = sContext.getContentResolver().delete(uri, null, null);
				Log.d(TAG, "delete(uri:" + file + "):" + r);
			}
		}
	}

	private static final String MIME_TYPE = "image/usl";
	private static final String MEDIA_TITLE = "users";
	static String fileName() {
		// The name is built by Identification from the media title "users" and the ".usl"
		// extension.
		return sIdentification.fixFileName(MEDIA_TITLE, ".usl");
	}

	/**
	 * Needs at least one column name. For example, ("title", "bucket_display_name") gives "title=?
	 * AND bucket_display_name=?", with one placeholder per column in the same order as the
	 * arguments.
	 */
	static String andSelection(String... arr) {
		StringBuilder builder = new StringBuilder(arr[0] + "=?");
		for (int i = 1; i < arr.length; i++) {
			builder.append(" AND ").append(arr[i]).append("=?");
		}
		return builder.toString();
	}
	/**
	 * Queries the external files collection, newest modification first. It returns null when there
	 * are no rows or no cursor.
	 */
	static Uri checkAccountFile(String selection, String... args) {
		ContentResolver contentResolver = sContext.getContentResolver();
		Uri external = MediaStore.Files.getContentUri("external");
		Uri uri = null;
		String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
		String[] projection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA };
		Cursor cursor = contentResolver.query(external, projection, selection, args, sortOrder);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
					// uri always holds the row just read. If checkData accepts no DATA path, the
					// loop ends on the last (oldest) row and returns that row's URI.
					uri = ContentUris.withAppendedId(external, id);

					if(sIdentification.checkData(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)))) {
						break;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return uri;
	}
	static Uri lastAccountFile() {
		// Matches files titled "users" in the "tcy" bucket, whichever app owns them.
		return checkAccountFile(andSelection(MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME), MEDIA_TITLE, DIR_TCY);
	}
	/**
	 * Like lastAccountFile, but it also requires this app's package as owner and takes only the
	 * newest row without checking DATA.
	 */
	static Uri selfAccountFile() {
		ContentResolver contentResolver = sContext.getContentResolver();
		Uri uri = MediaStore.Files.getContentUri("external");
		String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
		String selection = andSelection(MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME);
		String[] projection = { MediaStore.Files.FileColumns._ID };
		String[] args = { MEDIA_TITLE, DIR_TCY, sContext.getPackageName() };
		Cursor cursor = contentResolver.query(uri, projection, selection, args, sortOrder);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
				uri = ContentUris.withAppendedId(uri, id);
			} else {
				uri = null;
			}
			cursor.close();
		} else {
			uri = null;
		}
		return uri;
	}

	static Uri insertAccountFile() {
		return sIdentification.mediaStore_insert(fileName(), MEDIA_TITLE, MIME_TYPE);
	}

	private static String readFile(String fullFileName) {
		String fileContent = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fullFileName);
			// Sizes the buffer from available() and reads once. The bytes are decoded with the
			// platform default charset. It returns null if opening or reading fails.
			byte[] bt = new byte[fis.available()];
			fis.read(bt);
			fileContent = new String(bt);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileContent;
	}

	private static ArrayList<String> getDevMountList() {
		String toSearch = readFile("/etc/vold.fstab");
		ArrayList<String> out = new ArrayList<>();
		if (toSearch == null) {
			return out;
		}
		// Splits only on spaces, so a token such as "\ndev_mount" still matches. The mount path is
		// taken two tokens later. For "dev_mount sdcard /mnt/sdcard auto", that is "/mnt/sdcard".
		String[] toSearch_list = toSearch.split(" ");
		for (int i = 0; i < toSearch_list.length; i++) {
			if (toSearch_list[i].contains("dev_mount")) {
				if (new File(toSearch_list[i + 2]).exists()) {
					out.add(toSearch_list[i + 2]);
				}
			}
		}
		return out;
	}

	/**
	 * When external storage is writable, it uses the external storage root. Otherwise it uses the
	 * first writable directory from vold.fstab, and failing that, the app files directory.
	 */
	private static String getSavePath() {
		if (!sExternalStorageWriteable) {
			File file;
			String sdCard = null;
			ArrayList<String> devMountList = getDevMountList();
			for (String devMount : devMountList) {
				file = new File(devMount);
				if (file.isDirectory() && file.canWrite()) {
					sdCard = file.getAbsolutePath();
					break;
				}
			}
			if (sdCard != null) {
				return sdCard;
			} else {
				return sContext.getFilesDir().getAbsolutePath();
			}
		} else {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}

	/**
	 * Uses mkdir, not mkdirs, so "tcy" must be created before its "temp" and ".usldir" children.
	 * Any mkdir failure is ignored.
	 */
	private static void makeTempDir() {
		String savePath = getSavePath();
		savePath += "/" + DIR_TCY;
		File tmpDir = new File(savePath);
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		String tempPath = savePath + "/" + DIR_TEMP;
		tmpDir = new File(tempPath);
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		tempPath = savePath + "/" + DIR_USL;
		tmpDir = new File(tempPath);
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
	}

	private static Context sContext = null;
	private static Identification sIdentification = null;

	public static void init(final Context context) {
		// Only the first call has any effect, so a later call with another Context is ignored.
		if (initialized) return;
		initialized = true;

		sContext = context;

		checkExternalStorage();

		// Must come after sContext is assigned and before lastAccountFile, which depends on both.
		sIdentification = new Identification(sContext);

		if (!isFileExist(lastAccountFile())) {
			// getWritablePath already ends with "/", so the file name is appended directly.
			File commonFile = new File(getWritablePath() + COMMON_FILE);
			// Falls back first to the temp path and then to the .usldir backup, and only when
			// legacyStorage is true. Those getters also create the tcy folders.
			if (!commonFile.exists() && sIdentification.legacyStorage()) {
				commonFile = new File(getCommonUslPath());
				if (!commonFile.exists()) {
					commonFile = new File(getBackupCommonUslPath());
				}
			}
			if (commonFile.exists()) {
				integrateAccounts(commonFile.getAbsolutePath());
			}
		}
	}

	public static String getImei() {
		// Returns "" before init. Every getter below that checks sIdentification does the same.
		return (sIdentification == null) ? "" : sIdentification.getDeviceId();
	}

	public static String getImeiSD() {
		return (sIdentification == null) ? "" : sIdentification.shareHardwareInfo().deviceID;
	}

	public static String getImeiInside() {
		return (sIdentification == null) ? "" : sIdentification.insideHardwareInfo().deviceID;
	}

	public static String getImsi() {
		return (sIdentification == null) ? "" : sIdentification.getImsi();
	}

	public static String getSimSerialNumber() {
		return (sIdentification == null) ? "" : sIdentification.getSimSerialNumber();
	}

	public static String getSystemId() {
		return (sIdentification == null) ? "" : sIdentification.getAndroidId();
	}

	public static String getSystemIdSD() {
		return (sIdentification == null) ? "" : sIdentification.shareHardwareInfo().androidID;
	}

	public static String getSystemIdInside() {
		return (sIdentification == null) ? "" : sIdentification.insideHardwareInfo().androidID;
	}

	public static String getWifi() {
		return (sIdentification == null) ? "" : sIdentification.getMacAddess();
	}

	public static String getLine1Number() {
		return (sIdentification == null) ? "" : sIdentification.getLine1Number();
	}

	public static String getHallUniqueID() {
		return (sIdentification == null) ? "" : sIdentification.getHallUniqueID();
	}

	public static String getHallUniqueIDSD() {
		return (sIdentification == null) ? "" : sIdentification.shareHardwareInfo().hallUniqueID;
	}

	public static String getHallUniqueIDInside() {
		return (sIdentification == null) ? "" : sIdentification.insideHardwareInfo().hallUniqueID;
	}

	public static String getHardID() {
		return (sIdentification == null) ? "" : sIdentification.getHardID();
	}

	public static String getCommonLastPath() {
		// Creates the folders so that the returned path can be written straight away.
		makeTempDir();
		return getSavePath() + "/" + DIR_TCY + "/" + DIR_TEMP + "/" + LAST_USL;
	}

	public static String getBackupCommonLastPath() {
		makeTempDir();
		return getSavePath() + "/" + DIR_TCY + "/" + DIR_USL + "/" + LAST_USL;
	}

	public static String getPackageLastPath() {
		return getWritablePath() + "/" + LAST_USL;
	}

	public static String getCommonUsl() {
		Uri uri;
		// Before Android Q it searches by the full display name from fileName(). From Q on, it
		// only accepts a file owned by this package.
		if (sIdentification.beforeAndroidQ()) {
			uri = checkAccountFile(andSelection(MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME), fileName(), DIR_TCY);
		} else {
			uri = selfAccountFile();
		}
		// A missing or unwritable file is replaced by a newly inserted media-store entry. If that
		// insert fails too, the method returns "".
		if (uri == null || !sIdentification.accessWritable(uri)) {
			uri = insertAccountFile();
		}
		String rt;
		if (uri != null) {
			rt = uri.toString();
		} else {
			Log.d(TAG, "CommonUsl, insertAccountFile() = null");
			rt = "";
		}

		return rt;
	}

	public static String getCommonUslPath() {
		makeTempDir();
		return getSavePath() + "/" + DIR_TCY + "/" + DIR_TEMP + "/" + COMMON_FILE;
	}

	public static String getBackupCommonUslPath() {
		makeTempDir();
		return getSavePath() + "/" + DIR_TCY + "/" + DIR_USL + "/" + COMMON_FILE;
	}

	public static String getPackageUslPath() {
		return getWritablePath() + "/" + COMMON_FILE;
	}

	public static String getAccountKeyFilePathSD() {
		return (sIdentification == null) ? "" : sIdentification.getAccountKeyFilePath();
	}

	public static String getAccountKeyFilePathInside() {
		return (sIdentification == null) ? "" : sIdentification.getAccountKeyFilePathInside();
	}

	public static String getWritablePath() {
		// Needs init to have set sContext. The result ends with a separator.
		return sContext.getFilesDir().getAbsolutePath() + "/";
	}

	public static boolean isFileExist(Uri file) {
		return sIdentification.isFileExist(file);
	}

	public static boolean isFileExist(String filePath) {
		// Returns false for null, for a missing file, and when checking throws.
		boolean isExistFlag = false;
		if (filePath != null)
		{
			try {
				File saveFile = new File(filePath);
				isExistFlag = saveFile.exists();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isExistFlag;
	}

	public static String getEncryptedUserName(String strToEncrypt) {
		// Uses the same native encryption as getEncryptedPassword.
		return encryptString(strToEncrypt);
	}

	public static String getEncryptedPassword(String strToEncrypt) {
		return encryptString(strToEncrypt);
	}

	private static void prepareUserInfo() {
		// Hardware-ID files are prepared both before and after the last account file is merged in.
		if (sIdentification != null) {
			sIdentification.prepareHardwareIDInfoFiles();
		}
		Uri uri = lastAccountFile();
		// Skips the merge when no "users" file is found in the "tcy" bucket.
		if (uri != null) integrateAccounts(uri.toString());

		if (sIdentification != null) {
			sIdentification.prepareHardwareIDInfoFiles();
		}
	}

	private static void matchUserInfo() {
		nativeMatchUserInfo();
	}

	public static ArrayList<UserInfo> getUserInfoListEx() {
		// From Android Q on, when this app owns no account file yet, accounts are merged in before
		// reading.
		if (!sIdentification.beforeAndroidQ() && selfAccountFile() == null) {
			prepareUserInfo();
		}
		String usl = null;
		Uri uri = lastAccountFile();
		if (uri != null) usl = uri.toString();
		// Passes null to the native reader when no account file URI was found.
		return getUserInfoList(usl);
	}

	public static UserInfo getLastUserInfoEx() {
		if (!sIdentification.beforeAndroidQ() && selfAccountFile() == null) {
			prepareUserInfo();
		}
		String usl = null;
		Uri uri = lastAccountFile();
		if (uri != null) usl = uri.toString();
		return getLastUserInfo(usl);
	}

	public static void saveUserInfoEx(UserInfo user) {
		prepareUserInfo();
		// The user's isTcyAccount value is passed as the native isBind argument.
		setUserNameAndPassword(user.getName(), user.getPassword(), user.getUserId(), user.getRemember(), user.getPhoneNum(), user.isTcyAccount());
	}

	public static void deleteUserEx(String userName) {
		prepareUserInfo();
		// Accounts are merged in first, so the deletion acts on the combined list.
		deleteUser(userName);
	}
}

package com.uc108.mobile.tcy.userlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Base64;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    public static class P extends ContentProvider {
        static String mode;
        File f() { return new File(getContext().getCacheDir(), "f"); }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            if (f().exists()) c.addRow(new Object[]{1});
            return c;
        }
        public ParcelFileDescriptor openFile(Uri u, String m) throws java.io.FileNotFoundException {
            mode = m;
            throw new java.io.FileNotFoundException();
        }
        public int delete(Uri u, String s, String[] a) { return f().delete() ? 1 : 0; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private void init() throws Exception {
        Field f = UserUtils.class.getDeclaredField("initialized");
        f.setAccessible(true);
        f.set(null, false);
        UserUtils.init(app);
    }

    @Before
    public void setUp() throws Exception {
        init();
    }

    @Test
    public void initMergesLegacyFile() throws Exception {
        UserUtils.setUserNameAndPassword("old", "p", 7, true, "", false);
        assertTrue(new File(UserUtils.getPackageUslPath()).renameTo(new File(UserUtils.getCommonUslPath())));
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        init();
        ShadowEnvironment.setIsExternalStorageLegacy(false);
        assertEquals(7, UserUtils.getUserInfoList().get(0).getUserId());
    }

    @Test
    public void deviceIds() throws Exception {
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setDeviceId("imei");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        assertEquals("imei", UserUtils.getImei());
        assertEquals("imei", UserUtils.getHardID());
        tm.setReadPhoneStatePermission(false);
        assertEquals("", UserUtils.getImei());
        assertEquals("aid", UserUtils.getHardID());
        String hall = UserUtils.getHallUniqueID();
        assertEquals(36, hall.length());
        init();
        assertEquals(hall, UserUtils.getHallUniqueID());
        assertEquals(hall, UserUtils.getHallUniqueIDSD());
        assertEquals("aid", UserUtils.getSystemIdInside());
    }

    @Test
    public void accounts() {
        UserUtils.saveUserInfoEx(new UserInfo("a", "p1", 1, true, "138", true));
        UserUtils.saveUserInfoEx(new UserInfo("b", "p2", 2, false, null, false));
        UserUtils.saveUserInfoEx(new UserInfo("a", "p3", 1, true, "138", true));
        assertEquals(2, UserUtils.getUserInfoListEx().size());
        UserInfo last = UserUtils.getLastUserInfoEx();
        assertEquals("p3", last.getPassword());
        assertTrue(last.isTcyAccount());
        UserUtils.deleteUserEx("a");
        assertEquals("b", UserUtils.getLastUserInfoEx().getName());
        assertEquals(1, UserUtils.getUserInfoListEx().size());
        for (String s : new String[]{"a", "ab", "abc", "用户"}) {
            assertEquals(Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8)), UserUtils.getEncryptedUserName(s));
        }
    }

    @Test
    public void paths() {
        String files = app.getFilesDir().getAbsolutePath();
        assertEquals(files + "/", UserUtils.getWritablePath());
        assertEquals(new File(files, "szgq_an.usl"), new File(UserUtils.getPackageUslPath()));
        assertEquals(new File(files, "last.usl"), new File(UserUtils.getPackageLastPath()));
        assertTrue(UserUtils.getCommonUslPath().endsWith("/tcy/temp/szgq_an.usl"));
        assertTrue(UserUtils.getCommonLastPath().endsWith("/tcy/temp/last.usl"));
        assertTrue(UserUtils.getBackupCommonUslPath().endsWith("/tcy/.usldir/szgq_an.usl"));
        assertTrue(UserUtils.isFileExist(UserUtils.getBackupCommonLastPath().replace("last.usl", "")));
        assertFalse(UserUtils.isFileExist((String) null));
        assertEquals("", UserUtils.getCommonUsl());
    }

    @Test
    public void andSelection() {
        assertEquals("a=?", UserUtils.andSelection("a"));
        assertEquals("a=? AND b=?", UserUtils.andSelection("a", "b"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> UserUtils.andSelection());
    }

    @Test
    public void openFileModes() {
        Robolectric.setupContentProvider(P.class, "t");
        String[] rule = {"r+", "rw", "wb", "rw", "rb", "r", "a", "r"};
        for (int i = 0; i < rule.length; i += 2) {
            assertEquals(-1, UserUtils.openFile("content://t/f", rule[i]));
            assertEquals(rule[i + 1], P.mode);
        }
        P.mode = null;
        assertEquals(-1, UserUtils.openFile(app.getFilesDir().getPath(), "w"));
        assertNull(P.mode);
    }

    @Test
    public void removeFile() throws Exception {
        Robolectric.setupContentProvider(P.class, "t");
        File file = new File(app.getCacheDir(), "f");
        for (String where : new String[]{file.getPath(), "content://t/f"}) {
            assertTrue(file.createNewFile());
            UserUtils.removeFile(where);
            assertFalse(file.exists());
        }
        UserUtils.removeFile("content://t/f");
        assertEquals(1, shadowOf(app.getContentResolver()).getDeletedUris().size());
    }
}

/*
 * Stores shop settings in two places. Section flags, the last in-store dialog time and per-profile
 * view types live in the ShopPreferences SharedPreferences, and the password-protect flag lives in
 * a small binary file under the app's main file path. readPreferences and writePreferences handle
 * that file, and isPasswordProtected and setPasswordProtected wrap them as a read-modify-write. An
 * instance takes the current profile id at construction, so its view type keys carry that
 * profile's prefix.
 */
package app.shop.product;

import android.content.Context;
import android.content.SharedPreferences;

import app.entitlements.ProfileManager;
import app.cursor.SearchParams;
import app.support.FileUtils2;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.library.LibraryViewType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShopPreferences {
    public static enum ShopSection {
        CuratedLists,
        Department,
        Merchandising,
        Search
    };

    private static final String SHOP_PREF = "ShopPreferences";

    /**
     * Taken once in the constructor; a later profile switch does not reach this instance.
     */
    private long accountId;
    private Context context;


    public ShopPreferences(Context context) {
        this.context = context;
        accountId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
    }

    public static boolean getPreferenceFlag(Context context, ShopSection section) {
        SharedPreferences shopPreferences = context.getSharedPreferences(SHOP_PREF, Context.MODE_PRIVATE);
        // A section flag that was never stored reads as true.
        return shopPreferences.getBoolean(section.name(), true);
    }

    public static long getLastInStoreDialogTime(Context context ) {
        SharedPreferences shopPreferences = context.getSharedPreferences(SHOP_PREF, Context.MODE_PRIVATE);
        // -1 means no time has been stored yet.
        return shopPreferences.getLong("in_store_dialog_last_shown_time", -1);
    }

    public static boolean isPasswordProtected() {
        Map<String, Object> data = readPreferences();
        Object isProtected = data.get("password_protect");
        data.clear();

        // A missing file, an unreadable file and a missing entry all read as false.
        if (isProtected == null) {
            isProtected = false;
        }
        return (Boolean) isProtected;
    }

    private String getPrefix() {
        return NookSystemUtils.getProfilePrefix(accountId);
    }


    /**
     * File layout: an int entry count, then for each entry an int key length and the key bytes,
     * followed by a boolean only for the password_protect key. A count of 1000 or more, a key
     * length of 10000 or more or a short read deletes the file and returns an empty map; any
     * exception deletes it and returns what was read so far.
     */
    private static Map<String, Object> readPreferences() {
        Map<String, Object> preferences = new HashMap<>();

        File dire = new File(NookApplication.getMainFilePath() + "/shop/");
        File file = new File(dire, "shop_preferences.data");
        // Permissions are reset through IntentUtils.setPermissions on an existing but unreadable
        // file, so the canRead check below can pass.
        if (file.exists() && !file.canRead()) {
            IntentUtils.setPermissions(NookApplication.getMainFilePath() + "/shop/shop_preferences.data");
        }
        if (file.canRead()) {
            DataInputStream din = null;
            try {
                din = new DataInputStream(new FileInputStream(file));
                int size = din.readInt();
                IntentUtils.check(size < 1000, "corrupted file " + file);
                if (size >= 1000) {
                    FileUtils2.deleteFile(file);
                    return preferences;
                }

                for (int i = 0; i < size; i++) {
                    int len = din.readInt();
                    if (len >= 10000) {
                        IntentUtils.check(false, "corrupted file: " + file + " size=" + len);
                        FileUtils2.deleteFile(file);
                        return preferences;
                    }

                    byte buffer[] = new byte[len];
                    // One read call may return fewer bytes than asked for, and that case is
                    // handled like corruption.
                    int bytesRead = din.read(buffer);
                    IntentUtils.check(bytesRead == len, "failed to read " + len + " bytes from " + file + ". actual read " + bytesRead + " bytes");
                    if (bytesRead != len) {
                        FileUtils2.deleteFile(file);
                        return preferences;
                    }

                    // Decoded with the platform default charset, matching getBytes() in
                    // writePreferences; the key is matched ignoring case.
                    String key = new String(buffer);
                    if ("password_protect".equalsIgnoreCase(key)) {
                        preferences.put(key, din.readBoolean());
                    }
                }
            } catch (Throwable e) {
                IntentUtils.check(false, e.getMessage());
                FileUtils2.deleteFile(file);
            } finally {
                FileUtils2.closeQuietly(din);
            }

            return preferences;
        }

        // Reached when the file is missing or still unreadable after the permission reset.
        Log.d("ShopPreferences", "Can't read account preferences file");
        if (file.exists()) {
            FileUtils2.deleteFile(file);
        }

        return preferences;
    }

    public static void setPreferenceFlag(Context context, ShopSection section, boolean flag) {
        SharedPreferences shopPreferences = context.getSharedPreferences(SHOP_PREF, Context.MODE_PRIVATE);
        shopPreferences.edit().putBoolean(section.name(), flag).apply();
    }

    public static void setLastInStoreDialogTime(Context context, long time) {
        SharedPreferences shopPreferences = context.getSharedPreferences(SHOP_PREF, Context.MODE_PRIVATE);
        // Unlike the other setters, this uses commit() and writes synchronously.
        shopPreferences.edit().putLong("in_store_dialog_last_shown_time", time).commit();
    }

    public static void setPasswordProtected(boolean isProtected) {

        Map<String, Object> preferences = readPreferences();
        preferences.put("password_protect", isProtected);
        writePreferences(preferences);
        preferences.clear();
    }

    /**
     * Writes to a .tmp file and then renames it to shop_preferences.data, so a failed write leaves
     * the old data file in place. The length written is key.length(), which equals the byte count
     * for the ASCII key stored here.
     */
    private static void writePreferences(Map<String, Object> preferences) {

        File dir;
        dir = new File(NookApplication.getMainFilePath() + "/shop/");
        // mkdirs returns false when the directory already exists, so only a directory that is
        // still missing is reported; permissions are set only when it has just been created.
        if (!dir.mkdirs()) {
            IntentUtils.check(dir.isDirectory(), "failed to create directory: " + dir);
        }else {
            IntentUtils.setPermissions(NookApplication.getMainFilePath() + "/shop/");
        }

        DataOutputStream dos = null;
        File tmpFile = new File(dir, "shop_preferences.data.tmp");

        try {
            dos = new DataOutputStream(new FileOutputStream(tmpFile));

            dos.writeInt(preferences.size());

            for (String key : preferences.keySet()) {
                Object value = preferences.get(key);
                dos.writeInt(key.length());
                dos.write(key.getBytes());

                if ("password_protect".equalsIgnoreCase(key)) {
                    dos.writeBoolean((Boolean) value);
                }
            }

            dos.flush();
            FileUtils2.closeQuietly(dos);
            dos = null;

            File newFile = new File(dir, "shop_preferences.data");
            // If the rename fails, the temp file is deleted and the old data file stays as it was.
            if (!tmpFile.renameTo(newFile)){
                IntentUtils.check(false, "failed to rename " + tmpFile + " to " + newFile);
                FileUtils2.deleteFile(tmpFile);
                return;
            }
            //do the same as file created.
            IntentUtils.setPermissions(NookApplication.getMainFilePath() + "/shop/shop_preferences.data");
        } catch (FileNotFoundException e) {
            IntentUtils.check(false, e.getMessage());
        } catch (IOException e) {
            IntentUtils.check(false, e.getMessage());
        } finally {
            FileUtils2.closeQuietly(dos);
        }
    }

    public LibraryViewType getViewType(SearchParams.SearchType search) {
        SharedPreferences shopPreferences = context.getSharedPreferences(SHOP_PREF, Context.MODE_PRIVATE);

        // The key joins the profile prefix with the search type's string form, and the stored
        // value is the enum ordinal, GRID by default; reordering LibraryViewType would change what
        // stored ordinals mean.
        int ordinal = shopPreferences.getInt(getPrefix() + "view_type_" + search,
                LibraryViewType.GRID.ordinal());
        return LibraryViewType.values()[ordinal];

    }

    public void setViewType(SearchParams.SearchType search, LibraryViewType viewType) {
        // Only GRID and LIST are stored; any other view type is ignored without notice.
        if (viewType == LibraryViewType.GRID || viewType == LibraryViewType.LIST) {
            SharedPreferences shopPreferences = context.getSharedPreferences(SHOP_PREF, Context.MODE_PRIVATE);
            shopPreferences.edit().putInt(getPrefix() + "view_type_" + search, viewType.ordinal()).apply();
        }

    }
}

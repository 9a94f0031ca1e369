/*
 * Reads settings left by a pre-4.0 install from the app's config.db and turns them into an
 * ImportResult in 4.0 form. importSettings checks that the database file exists and loads every
 * key/value row through readLegacyConfig. It then resolves a source id through resolveSourceId.
 * Only when a deviceserial row is present does it fill in the device id from buildDeviceId, the
 * device type from deviceType and the renamed settings from translateKeys. A null result means
 * there was no database or no readable configs table.
 */
package com.bn.devicemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.bn.nook.cloud.iface.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.commons.codec.binary.Hex;

public class Pre40DeviceManagerImporter {
  private final static String TAG = "Pre40DeviceManagerImporter";

  private final Context context;

  // Maps pre-4.0 setting keys to their 4.0 names
  static private LinkedHashMap legacyKeyMap = new LinkedHashMap();
  static {
    legacyKeyMap.put("com.bn.authentication.devicetoken", "com.bn.authentication.acctmgr.device.authtoken");
    legacyKeyMap.put("expiry", "com.bn.authentication.acctmgr.device.expiry");
    legacyKeyMap.put("deviceid", "com.bn.authentication.acctmgr.device.deviceid");
    legacyKeyMap.put("passphrase",
      "com.bn.device.system.pass_phrase");
    legacyKeyMap.put("firstname",
      "com.bn.authentication.acctmgr.user.firstname");
    legacyKeyMap.put("lastname",
      "com.bn.authentication.acctmgr.user.lastname");
    legacyKeyMap.put("email", "com.bn.authentication.acctmgr.user.email");
    legacyKeyMap.put("customerid",
      "com.bn.authentication.acctmgr.user.customerid");
    legacyKeyMap.put("accountid",
      "com.bn.authentication.acctmgr.user.accountid");
    legacyKeyMap.put("com.bn.authentication.usertoken",
      "com.bn.authentication.acctmgr.user.authtoken");
  }

  /**
   * Holds one import's output; deviceId, deviceType and settings stay null when the legacy rows
   * had no deviceserial, while sourceId may be null on its own.
   */
  public class ImportResult {
    public String sourceId;
    public String deviceId;
    public String deviceType;
    public LinkedHashMap settings;
  }

  public Pre40DeviceManagerImporter(Context context) {
    this.context = context;
  }

  /**
   * Builds a new map that keeps only keys found in legacyKeyMap, under their new names and in the
   * old map's order, so unlisted keys such as SOURCE_ID or deviceserial are dropped; a passphrase
   * row yields two entries, and a null passphrase value gives a null hash.
   */
  private LinkedHashMap<String, String> translateKeys(LinkedHashMap<String, String> old) {
    LinkedHashMap<String, String> results = new LinkedHashMap<String, String>();
    Iterator<String> iterator = old.keySet().iterator();
    while (iterator.hasNext()) {
      String key = iterator.next();
      if (legacyKeyMap.containsKey(key)) {
        Log.d(TAG, String.format("translating from %s to %s", key, legacyKeyMap.get(key)));
        results.put((String)legacyKeyMap.get(key), old.get(key));
      }
      // the pass phrase also gets stored as its SHA-1 hash
      if (key.equals("passphrase")) {
        results.put("com.bn.device.system.private_key_hash", sha1(old.get(key)));
      }
    }
    return results;
  }

  /**
   * Returns the digest as 40 lowercase hex characters, or null for null input or when the digest
   * or charset cannot be obtained.
   */
  private static String sha1(String data) {
    if (data == null) {
      return null;
    }
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      digest.update(data.getBytes("utf-8"));
      byte[] encoded = digest.digest();
      return new String(Hex.encodeHex(encoded));
    }
    catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
    }
    catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Model-name matches win over screen checks, and the HD model list is tried before the plain
   * tablet list; matching is by substring, so any model name containing a listed name counts.
   */
  private static String deviceType(Context context) {
    String[] old_onhd_models = {"NABIXD", "DMTAB-IN08A", "DMTAB-NV08B"};
    if (!TextUtils.isEmpty(android.os.Build.MODEL)) {
      for (String model : old_onhd_models) {
        if (android.os.Build.MODEL.contains(model)) {
          return "AKIDTBLHD";
        }
      }
    }

    String[] old_tbl_models =
      { "NABI2", "NABIDT", "XO Learning tablet", "PTAB780", "STJR75", "STJR70", "SM-T2105",
        "Polaroid K7", "STJR72" };
    if (!TextUtils.isEmpty(android.os.Build.MODEL)) {
      for (String model : old_tbl_models) {
        if (android.os.Build.MODEL.contains(model)) {
          return "AKIDTBL";
        }
      }
    }

    // Only the size bits of screenLayout are kept, so undefined, small and normal count as mobile
    // and large or extra-large go on to the pixel check.
    int screenSize = context.getResources().getConfiguration().screenLayout;
    screenSize &= Configuration.SCREENLAYOUT_SIZE_MASK;
    switch (screenSize) {
      case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        return "ANDMBL";
      default: {
        WindowManager wm =
          (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        // Taking the min and max makes the result the same in either orientation, e.g. 1280x800
        // and 800x1280 both give min 800 and max 1280 and so ANDTBLHD, while 600x1024 gives
        // ANDTBL.
        int minSize = Math.min(point.x, point.y);
        int maxSize = Math.max(point.x, point.y);
        if (minSize >= 720 && maxSize >= 1280) {
          return "ANDTBLHD";
        }
        else {
          return "ANDTBL";
        }
      }
    }
  }

  /**
   * Unlike deviceType, this uses only the screen size bucket and never yields ANDTBLHD, so an HD
   * tablet still gets ANDTBL in its id.
   */
  private static String buildDeviceId(Context context, String deviceserial, String sourceId) {
    String deviceType = null;
    int screenSize = context.getResources().getConfiguration().screenLayout;
    screenSize &= Configuration.SCREENLAYOUT_SIZE_MASK;

    switch (screenSize) {

      case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        deviceType = "ANDMBL";
        break;
      default:
        deviceType = "ANDTBL";
        break;
    }
    // deviceserial + "-" + [sourceId + "-"] + deviceType
    String deviceId =
      deviceserial + "-";
    // An empty source id or either of the two ids resolveSourceId returns for bare device types
    // leaves the source id out, e.g. serial ABC123 on a large screen with P001000036 gives
    // ABC123-ANDTBL, while source X9 on a phone gives ABC123-X9-ANDMBL.
    if (TextUtils.isEmpty(sourceId)
      || sourceId.equals("P001000022")
      || sourceId.equals("P001000036")) {
      deviceId += deviceType;
    }
    else {
      deviceId += sourceId + "-" + deviceType;
    }

    // Ids longer than 64 characters are cut to their first 64, which can drop the device type
    // suffix.
    if (deviceId.length() > 64) {
      return deviceId.substring(0, 64);
    }
    return deviceId;
  }

  private static String resolveSourceId(Context context, String sourceId,
    String whitelabelSourceId) {
    String results = null;
    boolean isTablet = false;
    boolean isTabletHD = false;
    boolean isMobile = false;

    // a source id without a device type in it is used as it is
    if (!TextUtils.isEmpty(sourceId) && !sourceId.contains("ANDTBLHD")
      && !sourceId.contains("ANDTBL") && !sourceId.contains("ANDMBL")) {
      return sourceId;
    }

    // When the database held no whitelabel value, the first line of Nook/.sourceid on external
    // storage is tried; any read error is ignored and the next fallback is used.
    if (TextUtils.isEmpty(whitelabelSourceId)) {
      try {
        File bogosity = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
          + "/Nook/");
        File idFile = new File(bogosity.getAbsolutePath() + "/.sourceid");

        if (idFile.exists()) {
          BufferedReader reader = new BufferedReader(new FileReader(idFile));
          whitelabelSourceId = reader.readLine();
          reader.close();
        }
      }
      catch (Exception ex) {
      }
    }

    // The app's own WHITELABEL_PREFERENCES store is the last place a whitelabel value is looked
    // for.
    if (TextUtils.isEmpty(whitelabelSourceId)) {
      SharedPreferences prefs =
        context.getSharedPreferences(
          "WHITELABEL_PREFERENCES",
          Context.MODE_PRIVATE);
      if (prefs != null) {
        whitelabelSourceId =
          prefs.getString("WHITELABEL_PREFERENCES_SOURCEID",
            null);
      }
    }

    if (!TextUtils.isEmpty(whitelabelSourceId)) {
      // Exact device type names map to fixed ids without any parsing.
      if (whitelabelSourceId.equalsIgnoreCase("ANDMBL")) {
        return "P001000022";
      }
      else if (whitelabelSourceId.equalsIgnoreCase("ANDTBL")
        || whitelabelSourceId.equalsIgnoreCase("ANDTBLHD")) {
        return "P001000036";
      }
      else if (whitelabelSourceId.contains("ANDMBL")) {
        isMobile = true;
      }
      else if (whitelabelSourceId.contains("ANDTBL")) {
        isTablet = true;
        isTabletHD = false;
      }
      else if (whitelabelSourceId.contains("ANDTBLHD")) {
        isTabletHD = true;
        isTablet = false;
      }

      String targetDeviceType = null;
      if (isMobile) {
        targetDeviceType = "ANDMBL";
      }
      else if (isTablet) {
        targetDeviceType = "ANDTBL";
      }
      else if (isTabletHD) {
        targetDeviceType = "ANDTBLHD";
      }

      if (targetDeviceType != null) {
        // The source id is the text before the dash that precedes the device type, e.g.
        // P123-ANDMBL gives P123; without that dash, or with no known device type, the method
        // returns null.
        int idx = whitelabelSourceId.indexOf("-" + targetDeviceType);
        if (idx != -1) {
          results = whitelabelSourceId.substring(0, idx).trim();
        }
      }
    }
    return results;
  }

  /**
   * Returns null only when the configs table cannot be queried; an empty table gives an empty map,
   * and importSettings still goes on with it.
   */
  private LinkedHashMap<String, String> readLegacyConfig() {
    LinkedHashMap<String, String> results = null;
    String path = context.getDatabasePath("config.db").getAbsolutePath();
    SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    Cursor cursor = null;
    try {
      try {
        cursor = db.query("configs", null, null, null, null, null, null);
      }
      catch (Exception ex) {
        // We know config.db exists because if it didnt we would not be here but we also know it may not
        // be a pre-4.0 version of the database, and thus possibly missing the 'configs' table
        Log.d(TAG, ex.getMessage());
        cursor = null;
      }
      if (cursor != null) {
        results = new LinkedHashMap<String, String>();
        Log.d(TAG, "pre 4.0 db");
        while (cursor.moveToNext()) {
          // Each row is read through its key and value columns; a later row with the same key
          // replaces the earlier value.
          String key = cursor.getString(cursor.getColumnIndex("key"));
          String value = cursor.getString(cursor.getColumnIndex("value"));
          Log.d(TAG, String.format("pre 4.0 db key:%s", key));
          results.put(key, value);
        }
      }
    }
    catch (Exception ex) {
      // a failed read keeps whatever was read so far
      Log.d(TAG, ex.getMessage());
    }
    finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    db.close();
    return results;
  }

  public ImportResult importSettings() {
    // Without the file there is nothing to import, and opening it read-only below would fail.
    if (!context.getDatabasePath("config.db").exists()) {
      return null;
    }

    // find pre-40  DB and read out all content
    LinkedHashMap<String, String> configs = readLegacyConfig();

    // if we did not find any settings in the pre-4.0 DB, we will not attempt import anything
    if (configs == null) {
      return null;
    }

    ImportResult results = new ImportResult();
    // Both source id values come from the legacy rows; the whitelabel one is passed on so
    // resolveSourceId can look elsewhere only when it is empty.
    String sourceId = configs.get("SOURCE_ID");
    String whitelabelSourceId =
      configs.get("WHITELABEL_PREFERENCES_SOURCEID");
    results.sourceId = resolveSourceId(context, sourceId, whitelabelSourceId);

    // The device id depends on the serial, so without it only the source id is reported.
    if (configs.containsKey("deviceserial")) {
      String deviceserial = configs.get("deviceserial");

      // need possible sourceId and Serial to build device ID
      results.deviceId = buildDeviceId(context, deviceserial, results.sourceId);
      results.deviceType = deviceType(context);
      results.settings = translateKeys(configs);
    }
    return results;
  }
}

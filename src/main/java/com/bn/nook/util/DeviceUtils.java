/*
 * Gathers static device and app helpers into one class. It identifies the hardware through a
 * lazily detected DeviceProfile whose integer code packs a type bit, a year field and an index.
 * From that code, platform services and shared preferences it answers model, screen, window,
 * storage, version and audio-output questions. Upgrade handling records the installed version code
 * in a preference set before comparing stored versions and starting cloud syncs and scheduled
 * workers, because the sync choice reads that history. Remote configuration and shop URLs are
 * built from cached version strings and an environment choice, and several results are cached in
 * static fields for the life of the process.
 */
package com.bn.nook.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.essentials.RemoteConfigurationShopController;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.app.AppUtils;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.ReaderView2;
import com.lorvoro.cloudcall.GetAllCategoryRequestExecutor;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;

import app.device.AvatarDeviceProfile;
import app.device.DeviceProfile;
import app.device.EpdDeviceProfile;
import app.device.GenericDeviceProfile;
import app.device.LcdDeviceProfile;

import hooks.ActivityHooks;
import netutils.UrlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import playservices.PlayServicesChecker;

import app.resources5.BoolIds;

import app.settings.ConfigSettings;
import app.settings.SettingsAccessor;

import app.support.FileUtils2;
import app.support.LocaleUtil;

import app.cloud.SyncHost;

import tasks.UpgradeTask;

/**
 * All members are static and the class keeps no per-instance state; the static fields below act as
 * process-wide caches filled on first use.
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * Returned by getDeviceString, which picks one of these three from EPD mode and the Quill
     * check.
     */
    public static final String ANDROID_DEVICE = "android";
    public static final String QUILL_DEVICE = "quill";
    public static final String EPD_DEVICE = "epd";

    /**
     * figureRawFingerprint removes this prefix from the serial number when the serial starts with
     * it.
     */
    public static final String SERIAL_PREFIX = "Android-NOOK-";

    public static final String RO_PRODUCT_COUNTRYCODE = "USBN";
    public static final String RO_CSC_SALES_CODE_BNN = "BNN";

    // Hardware
    public static final int NOOK_DEVICE_TYPE_GENERIC = 0x00000000;
    /**
     * Type bits sit at bits 20 to 22 (0x00100000, 0x00200000, 0x00400000). isHardwareAvatar,
     * isHardwareEpd and isHardwareLCD test them with a bitwise AND, so any code carrying the bit
     * matches whatever its year field and index. The generic type has no bit set and matches none
     * of them.
     */
    public static final int NOOK_DEVICE_TYPE_AVATAR  = 0x00100000;
    /**
     * These combine the avatar type bit with a year field, for example 0x00100010 holds year field
     * 1.
     */
    public static final int NOOK_DEVICE_TYPE_AVATAR_2014  = 0x00100010;
    public static final int NOOK_DEVICE_TYPE_AVATAR_2015  = 0x00100020;
    public static final int NOOK_DEVICE_TYPE_AVATAR_2016  = 0x00100030;
    public static final int NOOK_DEVICE_TYPE_EPD     = 0x00200000;
    public static final int NOOK_DEVICE_TYPE_LCD     = 0x00400000;

    // Hardware Year (bits 4-11 hold the year offset from 2013)
    public static final int NOOK_DEVICE_YEAR                = 0x00000FF0;
    /**
     * getNookDeviceYear shifts the masked field right by 4 and adds 2013, so 0x30 decodes to 3 and
     * the year 2016.
     */
    public static final int NOOK_DEVICE_YEAR_2016             = 0x00000030;
    public static final int NOOK_DEVICE_YEAR_2018             = 0x00000040;
    public static final int NOOK_DEVICE_YEAR_2021             = 0x00000050;
    public static final int NOOK_DEVICE_YEAR_2024             = 0x00000060;

    // Avatars
    public static final int   NOOK_DEVICE_ID_AVATAR_7   = 0x00100011; // 1048 593
    /**
     * Each avatar ID is type bit plus year field plus an index in the low nibble, for example
     * 0x00100011 = 0x00100000 + 0x10 + 1, which decodes to year 2014.
     */
    public static final int   NOOK_DEVICE_ID_AVATAR_10  = 0x00100012; // 1048 594
    public static final int   NOOK_DEVICE_ID_AVATAR_8   = 0x00100021; // 1048 609
    public static final int   NOOK_DEVICE_ID_AVATAR_9   = 0x00100022; // 1048 610
    public static final int   NOOK_DEVICE_ID_AVATAR_7A  = 0x00100031; // 1048 625
    public static final int   NOOK_DEVICE_ID_AVATAR_8_2016  = 0x00100032; // 1048 626

    // LCD
    public static final int   NOOK_DEVICE_ID_PAPERBACK = NOOK_DEVICE_TYPE_LCD + NOOK_DEVICE_YEAR_2016 + 1;
    /**
     * LCD IDs add type, year field and a per-year index. For example NOOK_DEVICE_ID_PAPERBACK
     * above is 0x00400000 + 0x30 + 1 = 0x00400031, and the two IDs that share a year field differ
     * only by index 1 and 2.
     */
    public static final int   NOOK_DEVICE_ID_PAPERBACK_2018 = NOOK_DEVICE_TYPE_LCD + NOOK_DEVICE_YEAR_2018 + 1;
    public static final int   NOOK_DEVICE_ID_PAPERCLIP = NOOK_DEVICE_TYPE_LCD + NOOK_DEVICE_YEAR_2018 + 2;
    public static final int   NOOK_DEVICE_ID_LENOVO    = NOOK_DEVICE_TYPE_LCD + NOOK_DEVICE_YEAR_2021 + 1;
    public static final int   NOOK_DEVICE_ID_LENOVOM9  = NOOK_DEVICE_TYPE_LCD + NOOK_DEVICE_YEAR_2024 + 1;

    // Lenovo
    public static final String NOOK_MODEL_LENOVO       = "Lenovo TB-X306F";
    public static final String PRODUCT_DEVICE_ID_LENOVO = "144";
    public static final String SOURCE_ID_LENOVO        = "P001000098";

    // Lenovo M9
    public static final String NOOK_MODEL_LENOVOM9       = "TB310FU";
    public static final String PRODUCT_DEVICE_ID_LENOVOM9 = "152";
    public static final String SOURCE_ID_LENOVOM9        = "P001000102";

    // EPD
    // JAY
    public static final int   NOOK_DEVICE_ID_JAY       = NOOK_DEVICE_TYPE_EPD + 2;

    // Piper
    public static final int   NOOK_DEVICE_ID_PIPER     = NOOK_DEVICE_TYPE_EPD + 1;
    public static final String NOOK_MODEL_PIPER        = "BNRV510";
    public static final String PRODUCT_DEVICE_ID_PIPER = "96";
    public static final String SOURCE_ID_PIPER         = "P001000085";

    // Adelie, GlowLight 4e
    public static final int   NOOK_DEVICE_ID_ADELIE    = NOOK_DEVICE_TYPE_EPD + 6;
    public static final String NOOK_MODEL_ADELIE       = "BNRV1000";
    public static final String PRODUCT_DEVICE_ID_ADELIE    = "147";
    public static final String SOURCE_ID_ADELIE      = "P001000099";
    public static final String NOOK_DEVICE_NAME_ADELIE       = "GlowLight 4e";

    // Gentoo = GlowLight 4
    public static final int NOOK_DEVICE_ID_GENTOO    = NOOK_DEVICE_TYPE_EPD + 5;
    public static final String NOOK_MODEL_GENTOO      = "BNRV1100";
    public static final String NOOK_DEVICE_NAME_GENTOO = "GlowLight 4";
    public static final String PRODUCT_DEVICE_ID_GENTOO = "146";
    public static final String SOURCE_ID_GENTOO      = "P001000100";

    // Emperor = GlowLight 4 Plus
    public static final int NOOK_DEVICE_ID_EMPEROR    = NOOK_DEVICE_TYPE_EPD + 7;
    public static final String NOOK_DEVICE_NAME_EMPEROR = "GlowLight 4 Plus";
    public static final String NOOK_MODEL_EMPEROR      = "BNRV1300";
    public static final String PRODUCT_DEVICE_ID_EMPEROR = "151";
    public static final String SOURCE_ID_EMPEROR      = "P001000101";

    // Paperback
    public static final String NOOK_MODEL_PAPERBACK     = "BNTV450";
    public static final String PRODUCT_DEVICE_ID_84     = "84";
    public static final String PRODUCT_DEVICE_ID_85     = "85";
    public static final String SOURCE_ID_PAPERBACK      = "P001000090";

    // Jay
    public static final String NOOK_MODEL_JAY           = "BNRV520";
    public static final String PRODUCT_DEVICE_ID_JAY    = "119";
    public static final String SOURCE_ID_JAY            = "P001000091";

    // Paperback 2018
    public static final String NOOK_MODEL_PAPERBACK_2018     = "BNTV460";
    public static final String PRODUCT_DEVICE_ID_PAPERBACK_2018     = "122";
    public static final String SOURCE_ID_PAPERBACK_2018      = "P001000092";

    // Paperclip
    public static final String NOOK_MODEL_PAPERCLIP     = "BNTV650";
    public static final String PRODUCT_DEVICE_ID_PAPERCLIP     = "123";
    public static final String SOURCE_ID_PAPERCLIP      = "P001000093";

    // Quill
    public static final int NOOK_DEVICE_ID_QUILL     = NOOK_DEVICE_TYPE_EPD + 3;
    public static final String NOOK_MODEL_QUILL       = "BNRV700";
    public static final String PRODUCT_DEVICE_ID_QUILL    = "124";
    public static final String SOURCE_ID_QUILL       = "P001000096";

    // Quill 32G
    public static final int NOOK_DEVICE_ID_QUILL_32G = NOOK_DEVICE_TYPE_EPD + 4;
    public static final String NOOK_MODEL_QUILL_32G   = "BNRV700A";
    /**
     * Same product device ID string as PRODUCT_DEVICE_ID_QUILL; only the model and source IDs tell
     * the two apart.
     */
    public static final String PRODUCT_DEVICE_ID_QUILL_32G = "124";
    public static final String SOURCE_ID_QUILL_32G   = "P001000097";

    // Avatars
    public static final String NOOK_MODEL_AVATAR_7     = "SGTV100";
    public static final String PRODUCT_DEVICE_ID_AVATAR_7 = "93";
    public static final String SOURCE_ID_AVATAR_7      = "P001000083";
    public static final String NOOK_MODEL_AVATAR_10 = "SGTV300";
    public static final String NOOK_MODEL_AVATAR_9 = "SM-T560NU";
    public static final String NOOK_MODEL_AVATAR_7A = "SM-T280";
    public static final String NOOK_MODEL_AVATAR_8_2016 = "SM-T713";

    public static final String PRODUCT_DEVICE_ID_AVATAR_2ND_GENERATION = "94";
    /**
     * An alias of the second-generation string, not a separate value.
     */
    public static final String PRODUCT_DEVICE_ID_AVATAR_10 = PRODUCT_DEVICE_ID_AVATAR_2ND_GENERATION;
    public static final String SOURCE_ID_AVATAR_10 = "P001000084";

    public static final String  NOOK_MODEL_AVATAR_8 = "SM-T710";
    public static final String SOURCE_ID_AVATAR_8 = "P001000086";

    public static final String SOURCE_ID_AVATAR_9 = "P001000087";
    public static final String SOURCE_ID_AVATAR_7A = "P001000088";
    public static final String SOURCE_ID_AVATAR_8_2016 = "P001000089";

    // Phone & Tablet
    public static final String NOOK_MODEL_PHONE = "ANDMBL";
    /**
     * The four model strings line up with the four DeviceType values that getDeviceType returns.
     */
    public static final String NOOK_MODEL_PHONE_HD = "ANDMBLHD";
    public static final String NOOK_MODEL_TABLET = "ANDTBL";
    public static final String NOOK_MODEL_TABLET_HD = "ANDTBLHD";


    public static final String SOURCE_ID_ANDMBL   = "P001000022";
    public static final String SOURCE_ID_ANDTBL   = "P001000036";

    // Nexus 4
    public static final String LGE_NEXUS_4 = "Nexus 4";

    // ROG phone one
    public static final String ROG_PHONE_ONE = "ASUS_Z01QD";

    // Version Code related
    private static final int VERSION_CODE_501          = 1208;
    /**
     * A stored version code at or below this value makes the upgrade path request the user-profile
     * resync. VERSION_CODE_501 is the lowest code isVersion5OrAbove accepts.
     */
    private static final int VERSION_CODE_652 = 2666;
    /**
     * Fallbacks used when the manifest version name has too few dots or is replaced as a
     * development name.
     */
    private static final String DEFAULT_TWO_DIGIT_SOFTWARE_VERSION   = "6.7";
    private static final String DEFAULT_THREE_DIGIT_SOFTWARE_VERSION   = "6.7.0";

    /**
     * Filled on first call and never cleared, so the first Context passed decides the value for
     * the whole process; these fields are not guarded by mLock.
     */
    private static String cache__two_digit_software_version   = null;
    private static String cache__three_digit_software_version = null;
    private static String cache__build_tag = null;
    /**
     * Holds the raw property text, not the parsed boolean.
     */
    private static String cache__low_ram   = null;

    public static final String PRODUCTION_ENV = "production";
    public static final String STAGING_ENV = "staging";

    public static final String EPD_USB_STORAGE_PATH = "/storage/spsd/";

    public static final String APP_VERSION_HISTORY                  = "appVersionHistory";
    public static final String PACKAGE_NAME_com_lorvoro_app            = "com.lorvoro.app";
    public static final String PACKAGE_NAME_bn_ereader              = "bn.ereader";

    private static final String PURCHASE_ALLOW_TYPE = "purchase_allow_type";

    /**
     * Used only by isHeightBelow980HdpiDevice.
     */
    private static final int HDPI_DEVICE_HEIGHT_LIMIT = 900;
    /**
     * isDeviceHd compares these against the short and the long screen side, so rotation does not
     * matter.
     */
    private static final int SCREEN_SIZE_HD_WIDTH = 720;
    private static final int SCREEN_SIZE_HD_HEIGHT = 960;


    /**
     * Preference keys read by getAndroidID and getUUIDSerial.
     */
    private static final String ANDROID_ID = "android_id";
    private static final String UUID_SERIAL = "uuid_serial";

    /**
     * Ten million decimal bytes, unlike the 10 MiB (10,485,760 bytes) that isLowOnSpace uses.
     */
    public static final long STORAGE_MINIMUM_BYTES_DATA_DIRECTORY = 10000000L;

    public static final String COR_US = "US" ;
    public static final String COR_GB = "GB" ;

    /**
     * Serialises device detection only; no other method takes this lock.
     */
    private static final Object mLock = new Object();
    /**
     * Read once when the class loads. If no main context exists yet, both stay false for the rest
     * of the process, since nothing assigns them again.
     */
    private static Boolean sIsTablet = NookApplication.getMainContext() != null && NookApplication.getMainContext().getResources().getBoolean(BoolIds.is_tablet);
    private static Boolean sIsEpdTablet = NookApplication.getMainContext() != null && NookApplication.getMainContext().getResources().getBoolean(BoolIds.is_epd_tablet);
    /**
     * Volatile so that callers skipping the lock in getCurrentDevice see a fully built profile.
     */
    private static volatile DeviceProfile sCurrentDevice = null;

    /**
     * Detects the profile once with double-checked locking: the volatile read lets later calls
     * skip the lock, and the second null check stops two racing first callers from both detecting.
     * Profiles are tried in the order avatar, LCD, EPD, and the first non-null detect() result
     * wins, so a device matching several gets the earliest. When none matches, a
     * GenericDeviceProfile is created, so this never returns null and the result never changes
     * afterwards.
     */
    public static DeviceProfile getCurrentDevice() {
        if (sCurrentDevice == null) {
            synchronized (mLock) {
                if (sCurrentDevice == null) {
                    sCurrentDevice = AvatarDeviceProfile.detect();
                    if (sCurrentDevice == null) {
                        sCurrentDevice = LcdDeviceProfile.detect();
                        if (sCurrentDevice == null) {
                            sCurrentDevice = EpdDeviceProfile.detect();
                            if (sCurrentDevice == null) {
                                sCurrentDevice = new GenericDeviceProfile();
                            }
                        }
                    }
                }
            }
        }
        return sCurrentDevice;
    }

    /**
     * Groups three EPD models by exact code match.
     */
    public static boolean isHardwareSolutionAwB300() {
        return isHardwareAdelie() || isHardwareGentoo() || isHardwareEmperor();
    }

    /**
     * Bit test: true for every code carrying the avatar type bit, whatever its year or index.
     */
    public static boolean isHardwareAvatar()    {return (NOOK_DEVICE_TYPE_AVATAR & DeviceUtils.getCurrentDevice().getDeviceCode()) != 0x0000000;}
    /**
     * Both Quill variants count, the standard and the 32G code.
     */
    public static boolean isHardwareQuill()     {
        int code = DeviceUtils.getCurrentDevice().getDeviceCode();
        return code == NOOK_DEVICE_ID_QUILL || code == NOOK_DEVICE_ID_QUILL_32G;
    }
    /**
     * True either when EpdUtils reports a BNRV device or when the code carries the EPD type bit.
     * EPD IDs add only an index of 1 to 7 to that bit and leave the year field zero.
     */
    public static boolean isHardwareEpd()       {return EpdUtils.isBnrvDevice() ||  (NOOK_DEVICE_TYPE_EPD & DeviceUtils.getCurrentDevice().getDeviceCode()) != 0x0000000;}
    public static boolean isHardwareLCD()       {return (NOOK_DEVICE_TYPE_LCD & DeviceUtils.getCurrentDevice().getDeviceCode()) != 0x0000000;}

    /**
     * An explicit list of four LCD codes rather than a year comparison, so a new LCD code must be
     * added here to count.
     */
    public static boolean isHardwareLcd2018OrGreater() {return DeviceUtils.getCurrentDevice().getDeviceCode() == DeviceUtils.NOOK_DEVICE_ID_PAPERBACK_2018 ||
            DeviceUtils.getCurrentDevice().getDeviceCode() == DeviceUtils.NOOK_DEVICE_ID_PAPERCLIP ||
            DeviceUtils.getCurrentDevice().getDeviceCode() == DeviceUtils.NOOK_DEVICE_ID_LENOVO ||
            DeviceUtils.getCurrentDevice().getDeviceCode() == DeviceUtils.NOOK_DEVICE_ID_LENOVOM9;
    }

    public static boolean isHardwareLenovo()    {return DeviceUtils.getCurrentDevice().getDeviceCode() == NOOK_DEVICE_ID_LENOVO;}


    public static boolean isHardwareM9()    {return DeviceUtils.getCurrentDevice().getDeviceCode() == NOOK_DEVICE_ID_LENOVOM9;}

    public static boolean isHardwareAdelie()    {return DeviceUtils.getCurrentDevice().getDeviceCode() == NOOK_DEVICE_ID_ADELIE;}
    public static boolean isHardwareGentoo()    {return DeviceUtils.getCurrentDevice().getDeviceCode() == NOOK_DEVICE_ID_GENTOO;}
    public static boolean isHardwarePiper()     {return DeviceUtils.getCurrentDevice().getDeviceCode() == NOOK_DEVICE_ID_PIPER;}
    public static boolean isHardwareJay()     {return DeviceUtils.getCurrentDevice().getDeviceCode() == NOOK_DEVICE_ID_JAY;}
    public static boolean isHardwareEmperor()    {return DeviceUtils.getCurrentDevice().getDeviceCode() == NOOK_DEVICE_ID_EMPEROR;}

    /**
     * Compares the year decoded by getNookDeviceYear, not the year in the constant names, and also
     * requires the LCD type bit, so avatar and EPD codes are false here.
     */
    public static boolean isHardwareLCD2018OrBefore() {return isHardwareLCD() && getNookDeviceYear() <= 2018;}

    /**
     * Joins the release name and the API level, for example "14, 34".
     */
    public static String getAndroidVersionString()      {return Build.VERSION.RELEASE + ", " + Build.VERSION.SDK_INT;}
    public static String getAndroidSp_ro_product_name() {return Build.PRODUCT;}
    public static String getAndroidSp_ro_product_model(){return Build.MODEL;}
    public static String getAndroidSp_ro_product_device(){return Build.DEVICE;}
    /**
     * Exact, case-sensitive comparison with Build.MODEL; a model string with any suffix fails.
     */
    public static boolean isNexus4() {return LGE_NEXUS_4.equals(Build.MODEL);}

    public static boolean isRogPhoneOne() {return ROG_PHONE_ONE.equals(Build.MODEL);}

    public static String getAndroidSp_ro_csc_sales_code(){
        return AppUtils.getSystemPropertyLogged("ro.csc.sales_code", "DeviceUtils");
    }
    public static String getAndroidSp_ro_product_countrycode(){
        return AppUtils.getSystemPropertyLogged("ro.product.countrycode", "DeviceUtils");
    }

    public static String getQuillSp_vold_flash_size() {
        return AppUtils.getSystemPropertyLogged("vold.flash.size", "DeviceUtils");
    }

    /**
     * Caches the property text on the first non-null read. Only the exact text "true" counts, so
     * "1" or "TRUE" give false. A null read is not cached, so the property is asked again on the
     * next call.
     */
    public static boolean getAndroidSp_ro_config_low_ram()      {
        if (cache__low_ram == null) {
            cache__low_ram = AppUtils.getSystemPropertyLogged("ro.config.low_ram", "DeviceUtils");
        }
        return (cache__low_ram != null) && cache__low_ram.equals("true");
    }

    /**
     * Manufacturer and model joined by one space.
     */
    public static String getModelName() {
        return Build.MANUFACTURER + " " + Build.MODEL;

    }

    /**
     * EPD mode, not the hardware code, decides between the EPD strings and ANDROID_DEVICE; inside
     * EPD mode a Quill code picks QUILL_DEVICE.
     */
    public static String getDeviceString() {
        if (EpdUtils.isEnabled()) {
            return !isHardwareQuill() ? EPD_DEVICE : QUILL_DEVICE;
        }
        return ANDROID_DEVICE;
    }

    /**
     * Runs the post-upgrade sequence: record the version, reset feedback counters, compare
     * versions, then, only on a provisioned device, send a throttled sync and start the upgrade
     * task, the workers and the cloud upgrade sync. The version bookkeeping still happens on an
     * unprovisioned device; everything after the provisioning check does not.
     */
    public static void updateDataAfterAppUpgrade(Context context) {
        Log.d(TAG,"updateDataAfterAppUpgrade");
        // Taken once, so the timestamp stored by sendUpgradeSyncAllCategories and the throttle
        // check below use the same instant.
        long currentTime = System.currentTimeMillis();
        // Written before any sync decision, because sendUpgradeSyncAllCategories reads this
        // history through isVersion5OrAbove. A running build whose code is 1208 or more is
        // therefore always counted as version 5 or above.
        updateAppVersionHistory(context, String.valueOf(getVersionCodeFromManifest(context)));

        try {
            final PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String UserId        = ConfigSettings.getUserId(context);
            // Each call resets these for the current user ID: the feedback dialog flag to 1, and
            // the books-read and session counts to 0, whether or not the version changed.
            int showDialog       = 1;
            int booksRead        = 0;
            int numberOfSessions = 0;
            ConfigSettings.setShowFeedbackDialog(context, UserId, showDialog);
            ConfigSettings.setNumberOfBooksRead(context, UserId, booksRead);
            ConfigSettings.setNumberOfSessions(context, UserId, numberOfSessions);

            final int code = pkgInfo.versionCode;
            // Versions live in their own private preferences file, not in the default preferences
            // that hold the version history.
            final SharedPreferences sp = context.getSharedPreferences("NOOK_APP_PREF", Context.MODE_PRIVATE);
            final int currentVersion = sp.getInt("current_version", 0);
            final int previousVersion = sp.getInt("previous_version", 0);

            Log.d(TAG, "updateAppVersionCode PackageInfo: " + code + ", xml previous: " + previousVersion + ", current: " + currentVersion);

            final SharedPreferences.Editor editor = sp.edit();
            // Only a code above the stored current version counts as an upgrade. Example: stored
            // current 2600, previous 2500, new code 2700. The sync runs with initialSync true
            // because 2600 is at most 2666, current becomes 2700 and previous becomes 2600. On a
            // first install both stored values are 0, so initialSync is true, current becomes the
            // code, and previous stays 0 because 0 is not greater than 0.
            if (code > currentVersion) {
                //check for upgrade
                DeviceUtils.sendUpgradeSyncAllCategories(context, currentTime, isVersion652orBelow(currentVersion));
                editor.putInt("current_version", code);
                if (currentVersion > previousVersion) {
                    editor.putInt("previous_version", currentVersion);
                }
            }
            // commit() writes synchronously, so the new versions are stored before the cloud calls
            // below run. The editor is committed even when nothing was put.
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            // When package info cannot be found, the counter resets and the version comparison are
            // skipped, but the rest of the method still runs.
            Log.e(TAG, "Exception while parsing package info", e);
        }

        if (!NookSystemUtils.isDeviceProvisioned(context)) {
            Log.d(TAG, "Not Provisioned due to Sign in. Don't execute ");
            return;
        }

        // If the upgrade branch above already sent a sync, it stored currentTime under this key,
        // so the gap is zero and this second request is skipped. Otherwise a sync goes out when
        // none was ever requested (0) or when the last one is at least one day (86,400,000 ms)
        // old. EPD mode never takes this path.
        long lastRequest = SettingsAccessor.getLongSetting(context, "upgradeSyncLastRequestedTime", 0L);
        Log.d(TAG," currentTime = " + currentTime + ", lastRequest = " + lastRequest + ", version = " + Build.VERSION.RELEASE);
        if (!EpdUtils.isEnabled() && ((lastRequest == 0L) || (currentTime - lastRequest >= TimeUnit.DAYS.toMillis(1))))
            DeviceUtils.sendUpgradeSyncAllCategories(context, currentTime);

        // These run on every provisioned call, upgrade or not. Remote configuration is scheduled
        // with a one-day value and the category request with a 30-second value.
        UpgradeTask.start(context);

        // Schedule remote configuration updates
        RemoteConfigurationShopController.RemoteConfigurationWorker.scheduleWork(context, TimeUnit.DAYS.toMillis(1));

        // Schedule the getAllCategory request
        GetAllCategoryRequestExecutor.GetAllCategoryWorker.schedule(context, TimeUnit.SECONDS.toMillis(30));

        //need to send sync upgrade request
        CloudHandler.requestSyncUpgrade(context);
    }

    /**
     * The throttled entry point; it never asks for the user-profile resync.
     */
    private static void sendUpgradeSyncAllCategories(Context context, long currentTime) {
        sendUpgradeSyncAllCategories(context, currentTime, false);
    }

    /**
     * Does nothing on an unprovisioned device. Otherwise it marks the upgrade sync as required and
     * stamps the request time, then picks the sync. A full resync with -1 runs when the stored
     * history has no code of 1208 or more. If there is such a code, an optional user-profile
     * resync is followed by an app sync.
     */
    private static void sendUpgradeSyncAllCategories(Context context, long currentTime, boolean initialSync) {
        if (!NookSystemUtils.isDeviceProvisioned(context)) {
            Log.d(TAG, "Not provisioned due to sign in");
            return;
        }

        SettingsAccessor.setIntSetting(context, "upgradeSyncRequired", 1);
        SettingsAccessor.setLongSetting(context, "upgradeSyncLastRequestedTime", currentTime);

        Log.d(TAG, "onReceive: Trigger SYNC_ALL_CATEGORIES");

        // A missing history also lands here, since isVersion5OrAbove returns false for null.
        if (!isVersion5OrAbove(context)) {
            Log.d(TAG, "Still on version older than 5.0, RP sync required");
            CloudHandler.triggerResyncSync(context, -1);
        } else {
            if (initialSync){
                Log.d(TAG, "Sync Userprofile with Initial Sync");
                CloudHandler.triggerResyncSync(context, SyncHost.userProfilesType);
            }

            CloudHandler.triggerAppSync(context, -1);
        }
    }

    /**
     * 10 * 1024 * 1024 is 10,485,760 bytes of usable cache-directory space.
     */
    public static boolean isLowOnSpace() {
        return isSpaceLowerThreshold(10 * 1024 * 1024L);
    }

    /**
     * Returns false when no application context is found or there is no cache directory, so an
     * unknown state is not reported as low space. getUsableSpace counts the bytes this app may
     * write on the cache volume.
     */
    public static boolean isSpaceLowerThreshold(long threshold) {
        File cacheDir;
        if (NookApplication.getContext() == null) {
            cacheDir = null;
        } else {
            cacheDir = NookApplication.getMainContext().getCacheDir();
        }
        return cacheDir != null && cacheDir.getUsableSpace() < threshold;
    }

    /**
     * Masks bits 4 to 11 and adds the shifted field to 2013. Example: NOOK_DEVICE_ID_PAPERBACK
     * 0x00400031 AND 0x00000FF0 gives 0x30; shifting right by 4 gives 3, so the year is 2016. A
     * code with an empty year field, such as the generic 0, yields 2013.
     */
    public static int getNookDeviceYear() {
        return 2013 + ((getCurrentDevice().getDeviceCode() & NOOK_DEVICE_YEAR) >> 4);
    }

    /**
     * Gives the app-area metrics of the default display, which follow the current rotation.
     * getRealScreenSize gives the whole physical screen instead.
     */
    public static Point getScreenSize(Activity act) {
        WindowManager wm = (WindowManager) act.getWindowManager();
        return getScreenSize(wm);
    }

    public static Point getScreenSize(WindowManager wm) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Each call measures again, so asking for width and then height measures twice.
     */
    public static int getScreenWidth(Activity act) {
        return getScreenSize(act).x;
    }

    public static int getScreenHeight(Activity act) {
        return getScreenSize(act).y;
    }

    /**
     * Same measurement as getScreenSize, but a null activity yields 0 instead of failing.
     */
    public static int getWidth(Activity activity) {
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
        return 0;
    }

    public static int getHeight(Activity activity) {
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
        return 0;
    }

    /**
     * Passing -1 for both current sizes makes the full overload measure the app window itself.
     */
    public static String[] getOrientationAndScreenSize(Context context, int leadingStatueBarPT) {
        return getOrientationAndScreenSize(context, leadingStatueBarPT, -1, -1);
    }

    /**
     * Labels orientation and window share as a two-element array. Index 0 is "PT " or "LS " with a
     * trailing space so the two parts can be joined; index 1 is "FS" or a percentage bucket.
     * Returns null when no window manager is available. The caller's sizes are replaced only when
     * both are negative; a single negative value is used as given.
     */
    public static String[] getOrientationAndScreenSize(Context context, int leadingStatueBarPT,
                                                       int curRealDeviceWidthPT, int curRealDeviceHeightPT) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }

        String[] dimension = new String[2];
        final Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics cover the whole physical screen, including areas taken by system bars, so
        // the gaps below measure how much smaller the app window is.
        display.getRealMetrics(displayMetrics);

        int deviceWidthPT = displayMetrics.widthPixels;
        int deviceHeightPT = displayMetrics.heightPixels;

        int gapHeightPT = 0;
        int gapWidthPT = 0;
        if (curRealDeviceWidthPT < 0 && curRealDeviceHeightPT < 0) {
            // Reuses the same DisplayMetrics object. The whole-screen values were copied out
            // first, so overwriting it here leaves them intact.
            display.getMetrics(displayMetrics);
            curRealDeviceWidthPT = displayMetrics.widthPixels;
            curRealDeviceHeightPT = displayMetrics.heightPixels;
        }

        gapHeightPT = deviceHeightPT - curRealDeviceHeightPT;
        gapWidthPT  = deviceWidthPT  - curRealDeviceWidthPT;

        /**
         * Treat the window as full screen when it differs from the whole device screen
         * by less than 200 pt in both directions.
         */
        if (gapHeightPT < 200 && gapWidthPT < 200) {
            // With both gaps under 200 the window counts as full screen, and the caller's flag
            // alone picks the label: 1 means portrait, any other value landscape.
            if (leadingStatueBarPT == 1) {
                dimension[0] = "PT ";
                dimension[1] = "FS";
            } else {
                dimension[0] = "LS ";
                dimension[1] = "FS";
            }

        } else if (gapHeightPT < 200) {
            // Only the width shrank, which the code reads as a side-by-side split, so landscape is
            // reported with the width share.
            dimension[0] = "LS ";
            dimension[1] = getAppWindowPercent(deviceWidthPT, curRealDeviceWidthPT);
        } else {
            // The height shrank, whatever the width did. Example: screen 1080x2340 with a
            // 1080x1100 window gives a height gap of 1240, and 1100 * 100 / 2340 = 47 falls in the
            // 45 to 50 bucket, so the result is "PT " and "50%".
            dimension[0] = "PT ";
            dimension[1] = getAppWindowPercent(deviceHeightPT, curRealDeviceHeightPT);
        }
        Log.d(TAG, " Orientation And Screen Size Dimension = " + dimension[0] + dimension[1]);
        return dimension;
    }

    /**
     * Integer division truncates before bucketing, so 44.9 becomes 44 and reports "<50%". Buckets:
     * up to 33; 34 to 44; 45 to 50; 51 to 65; 66 to 89; 90 or more as full screen. deviceSizePT
     * must be non-zero.
     */
    private static String getAppWindowPercent(int deviceSizePT, int curRealDeviceSizePT) {
        String result = null;
        final int percent = curRealDeviceSizePT * 100 / deviceSizePT;
        if (percent <= 33) {
            result = "<33%";
        } else if (percent < 45) {
            result = "<50%";
        } else if (percent >= 45 && percent <= 50) {
            result = "50%";
        } else if (percent < 66) {
            result = ">50%";
        } else if (percent < 90) {
            result = ">66%";
        } else {
            result = "FS";
        }
        return result;
    }

    /**
     * With dpi true, pixel sizes are divided by density and truncated, for example 1600 px at
     * density 2.0 gives 800. A null activity leaves the metrics unfilled instead of throwing.
     */
    public static Point getRealScreenSize(Activity act, boolean dpi) {
        final DisplayMetrics display = new DisplayMetrics();
        if(act != null) // void Pointer Defending!
            act.getWindowManager().getDefaultDisplay().getRealMetrics(display);
        if (dpi)
            return new Point((int)(display.widthPixels/display.density), (int)(display.heightPixels/display.density));
        else
            return new Point(display.widthPixels, display.heightPixels);
    }

    /**
     * The whole physical display including system bar areas; getAppUsableScreenSize returns the
     * app area, and hasNavBar compares the two.
     */
    public static Point getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    public static Point getAppUsableScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * A shortfall on either axis counts, so a bar at the side in landscape is detected as well as
     * one at the bottom.
     */
    public static boolean hasNavBar(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);
        if (appUsableSize.x < realScreenSize.x) {
            return true;
        }
        return appUsableSize.y < realScreenSize.y;
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. A
     * context that is neither a wrapper nor an Activity, or a chain ending in null, gives null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            } else {
                return getActivity(((ContextWrapper)context).getBaseContext());
            }
        }

        return null;
    }

    /**
     * Inclusive: 2666 itself counts as at or below.
     */
    public static boolean isVersion652orBelow(int versionCode) {
        return versionCode <= VERSION_CODE_652;
    }

    /**
     * Returns true as soon as any recorded code reaches the threshold; a missing history counts as
     * false. Integer.parseInt holds for each entry because updateAppVersionHistory stores
     * String.valueOf of an int.
     */
    public static boolean isVersion5OrAbove(Context context) {
        Set<String> versionHistory = getAppVersionHistory(context);
        if (versionHistory == null) {
            return false;
        }
        // version 5.0.1 starts with version_code 1208
        for (String version : versionHistory) {
            if (Integer.parseInt(version) >= VERSION_CODE_501) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the platform's stored set, which callers must not modify, or null when nothing was
     * ever recorded.
     */
    public static Set<String> getAppVersionHistory(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> versionSet = sp.getStringSet(APP_VERSION_HISTORY, null);
        return versionSet;
    }

    /**
     * A stored value wins; otherwise the DeviceManager value is used. That lookup runs on every
     * call, because Java evaluates the default argument even when the key exists.
     */
    public static int getPurchaseAllowType() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        int result = sp.getInt(PURCHASE_ALLOW_TYPE, DeviceManager.getPurchaseAllowType(NookApplication.getContext()));
        return result;
    }

    /**
     * apply() writes in the background, and reads in this process see the new value at once.
     */
    public static void setPurchaseAllowType(Context context, int allowType) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PURCHASE_ALLOW_TYPE, allowType);
        editor.apply();
    }

    /**
     * Once the key is removed, getPurchaseAllowType and the purchase checks fall back to the
     * DeviceManager value again.
     */
    public static void removePurchaseAllowTypePrefKey(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PURCHASE_ALLOW_TYPE);
        editor.apply();
    }

    public static String getTwoDigitSoftwareVersionFromManifest(Context context) {
        if (cache__two_digit_software_version == null) {
            String cachedVersionName = getVersionNameFromManifest(context);
            int startingIndex = cachedVersionName.indexOf('.');
            if (startingIndex != -1) {
                startingIndex = cachedVersionName.indexOf('.', startingIndex + 1);
                if (startingIndex != -1) {
                    cache__two_digit_software_version = cachedVersionName.substring(0, startingIndex);
                }
            }

            if (cache__two_digit_software_version == null)
                cache__two_digit_software_version = DEFAULT_TWO_DIGIT_SOFTWARE_VERSION;
        }

        return cache__two_digit_software_version;
    }

    public static String getThreeDigitSoftwareVersionFromManifest(Context context) {
        if (cache__three_digit_software_version == null) {
            String cachedVersionName = getVersionNameFromManifest(context);
            int startingIndex = cachedVersionName.indexOf('.');
            if (startingIndex != -1) {
                startingIndex = cachedVersionName.indexOf('.', startingIndex + 1);
                if (startingIndex != -1) {
                    startingIndex = cachedVersionName.indexOf('.', startingIndex + 1);
                    if (startingIndex != -1) {
                        cache__three_digit_software_version = cachedVersionName.substring(0, startingIndex);
                    }
                }
            }

            if (cache__three_digit_software_version == null)
                cache__three_digit_software_version = DEFAULT_THREE_DIGIT_SOFTWARE_VERSION;
        }

        return cache__three_digit_software_version;
    }

    /**
     * Returns 0 when the package cannot be found; updateDataAfterAppUpgrade then records "0" in
     * the history.
     */
    public static int getVersionCodeFromManifest(Context context) {
        int code = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Any name containing "master" or "dev" becomes the default three-part version, so the
     * version-based URLs point at a fixed release path. "Unknown" from the overload contains
     * neither and passes through.
     */
    public static String getVersionNameFromManifest(Context context) {
        String name = getVersionNameFromManifest(context, context.getPackageName());
        if (name.contains("master") || name.contains("dev")) {
            name = DEFAULT_THREE_DIGIT_SOFTWARE_VERSION;
        }

        return name;
    }

    /**
     * Falls back to "Unknown" when the package is not installed.
     */
    public static String getVersionNameFromManifest(Context context, String packageName) {
        String name = "Unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Adding a code already in the set changes nothing, so repeated launches on one build keep a
     * single entry. commit() finishes before returning, so an isVersion5OrAbove call right after
     * sees the new code.
     */
    public static void updateAppVersionHistory(Context context, String versionCode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> versionHistorySet = getAppVersionHistory(context);
        if (versionHistorySet == null) {
            versionHistorySet = new HashSet();
        } else {
            // The set returned by SharedPreferences must not be modified in place
            versionHistorySet = new HashSet<>(versionHistorySet);
        }
        versionHistorySet.add(versionCode);
        editor.putStringSet(APP_VERSION_HISTORY, versionHistorySet);
        editor.commit();
    }

    /**
     * Compares this thread's Looper with the main one; a worker thread without a Looper gets null,
     * which never equals the main Looper.
     */
    public static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * These throw an unchecked RuntimeException instead of returning a flag, so a call from the
     * wrong thread fails at once.
     */
    public static void throwIfNotMainThread() {
        if (!onMainThread()) {
            throw new RuntimeException("this method can only be invoked on the main thread");
        }
    }
    public static void throwIfNotWorkerThread() {
        if (onMainThread()) {
            throw new RuntimeException("this method can only be invoked on a worker thread");
        }
    }

    /**
     * Returns a label for where audio is heard. Car and television UI modes win before any audio
     * device is read, and only the car case also stores its label in the analytics audio data.
     * Among outputs, Bluetooth SCO beats A2DP, which beats a wired jack. When none match, non-EPD
     * builds report the internal speaker while EPD builds keep "None"; "None" is also returned
     * when there is no audio service.
     */
    public static String checkListeningDevice(Context context) {
        String listeningDevice = "None";

        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (uiModeManager != null) {
            final int currentModeType = uiModeManager.getCurrentModeType();
            Log.d(TAG,"UiModeManager current mode type : " + currentModeType);
            if (currentModeType == Configuration.UI_MODE_TYPE_CAR) {
                listeningDevice = "ANDROID_AUTO";
                AnalyticsManager.getInstance().audioConsumedData.mOutputDevice = listeningDevice;
                return listeningDevice;
            } else if (currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
                return "CHROMECAST";
            }
        }

        if (audioManager != null) {
            final List<String> outputDeviceList = new ArrayList<>();
            // Only outputs are listed, and types other than the four matched cases are ignored.
            // Repeated labels make no difference because the code later only checks contains().
            final AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceInfo: audioDevices){
                Log.d(TAG,"AudioDeviceInfo type : " + deviceInfo.getType());
                switch (deviceInfo.getType()) {
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                        outputDeviceList.add("AUDIO JACK");
                        break;
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                        outputDeviceList.add("HEADPHONE (BT)");
                        break;
                    case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                        outputDeviceList.add("SPEAKER (BT)");
                        break;
                }
            }

            if (!EpdUtils.isEnabled()) {
                if (outputDeviceList.contains("HEADPHONE (BT)")) {
                    listeningDevice = "HEADPHONE (BT)";
                } else if (outputDeviceList.contains("SPEAKER (BT)")) {
                    listeningDevice = "SPEAKER (BT)";
                } else if (outputDeviceList.contains("AUDIO JACK")) {
                    listeningDevice = "AUDIO JACK";
                } else {
                    listeningDevice = "SPEAKER (INTERNAL)";
                }
            } else {
                if (outputDeviceList.contains("HEADPHONE (BT)"))
                    listeningDevice = "HEADPHONE (BT)";
                else if (outputDeviceList.contains("SPEAKER (BT)"))
                    listeningDevice = "SPEAKER (BT)";
                else if (outputDeviceList.contains("AUDIO JACK"))
                    listeningDevice = "AUDIO JACK";
            }
        }

        return listeningDevice;
    }

    /**
     * These format StatFs byte counts for display; a failed query gives -1, which is formatted as
     * is.
     */
    public static String getAvailableExternalMemorySize() {
        final long availableBlocks = getAvailableSpace(EPD_USB_STORAGE_PATH);
        return formatSize(availableBlocks);
    }

    public static String getTotalExternalMemorySize() {
        final long totalBlocks = getMaxSpace(EPD_USB_STORAGE_PATH);
        return formatSize(totalBlocks);
    }

    /**
     * Internal total minus the USB partition total, both from getMaxSpace.
     */
    public static String getTotalNookMemorySize() {
        long totalInternal = getMaxSpace(Environment.getDataDirectory().getAbsolutePath());
        long totalExternal = getMaxSpace(EPD_USB_STORAGE_PATH);
        long totalNook = (totalInternal - totalExternal);
        return formatSize(totalNook);
    }

    /**
     * The USB partition total minus the size in the bn.usb_storage_size property. A property that
     * does not parse as a long is caught and leaves 0.
     */
    public static long getReservedSparseSize() {
        long reserved = 0;
        try {
            long fullsize = getMaxSpace(EPD_USB_STORAGE_PATH);
            long usbsize = Long.parseLong(AppUtils.getSystemPropertyLogged("bn.usb_storage_size", "0"));
            reserved = fullsize - usbsize; 
        } catch (Exception e) {
            Log.e(TAG, "getReservedSparseSize failed: " + e);
        }
        return reserved;
    }

    public static String getTotalInternalMemorySize() {
        final long totalBlocks = getMaxSpace(Environment.getDataDirectory().getAbsolutePath());
        return formatSize(totalBlocks);
    }

    /**
     * Subtracts a fixed 10 MiB from free data space. With subINTOnly it adds back room from the
     * recorded UMS mark. Example: 2,000 MiB free, 300 MiB used on the USB partition and 500 MiB
     * recorded gives 2,000 - 10 + 200 = 2,190 MiB. When usage is above the record, the whole
     * recorded amount is added. A property that does not parse counts as 0.
     */
    public static String getAvailableInternalMemorySize(boolean subINTOnly) {
        final long availableBlocks = getAvailableSpace(Environment.getDataDirectory().getAbsolutePath());
        if (subINTOnly) {
            long umsUsed = getMaxSpace(EPD_USB_STORAGE_PATH) - getAvailableSpace(EPD_USB_STORAGE_PATH);
            long recordedBlocked = 0;
            try {
                recordedBlocked = Long.parseLong(AppUtils.getSystemPropertyLogged("persist.nook.ums_block_size", String.valueOf(0)));
            } catch (Exception e) {}
            Log.d(TAG, "getAvailableInternalMemorySize: umsUSed = " + umsUsed + " / recorded blocked = " + recordedBlocked);
            return formatSize((availableBlocks - 10 * 1024 * 1024) + ((umsUsed <= recordedBlocked) ? (recordedBlocked - umsUsed) : recordedBlocked));
        }
        return (formatSize(availableBlocks - 10 * 1024 * 1024));
    }

    /**
     * Free data space minus getReservedSparseSize.
     */
    public static String getAvailableNookMemorySize() {
        long availableInternal = getAvailableSpace(Environment.getDataDirectory().getAbsolutePath());
        availableInternal -= getReservedSparseSize();
        return formatSize(availableInternal);
    }

    /**
     * Block size times the blocks available to applications; -1 when StatFs cannot query the path,
     * for example when it does not exist.
     */
    public static long getAvailableSpace(String destination) {
        StatFs stat;
        try {
            stat = new StatFs(destination);
            final long blockSizeBytes, availableBlocks;
            blockSizeBytes = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();

            return blockSizeBytes * availableBlocks;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * getPath and getAbsolutePath give the same string here, so this matches the data-directory
     * queries above.
     */
    public static long getAvailableStorageDataDirectory() {
        return getAvailableSpace(Environment.getDataDirectory().getPath());
    }

    /**
     * Block size times total block count of the filesystem holding the path; -1 on failure.
     */
    public static long getMaxSpace(String destination) {
        StatFs stat;
        try {
            stat = new StatFs(destination);
            final long blockSizeBytes, availableBlocks;
            blockSizeBytes = stat.getBlockSizeLong();
            availableBlocks = stat.getBlockCountLong();

            return blockSizeBytes * availableBlocks;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Uses the application context's locale and the platform's unit rules for the text.
     */
    public static String formatSize(long size) {
        return Formatter.formatFileSize(NookApplication.getContext(), size);
    }

    /**
     * Only fully mounted read-write storage counts; a read-only mount or any other state returns
     * false.
     */
    public static boolean checkSDCardStatus() {
        final String state = Environment.getExternalStorageState();
        switch (state) {
            case Environment.MEDIA_MOUNTED:
                return true;
            default:
                Log.d(TAG,"SD card is ready only.");
                return false;
        }
    }

    /**
     * Only the value 1 in the UMS checking property means checking is on.
     */
    public static boolean isUmsChecking() {
        long ums_checking = Long.parseLong(AppUtils.getSystemPropertyLogged("persist.nook.ums_checking", String.valueOf(0)));
        return (1L == ums_checking);
    }

    /**
     * Raises the recorded UMS mark to the space now used on the USB partition when usage has
     * grown, then always clears the checking flag. The setter is reached through reflection on
     * android.os.SystemProperties; because it is static, the receiver passed to invoke is ignored.
     * A reflection failure is printed, and the method still reaches the final log.
     */
    public static void updateEpdUsbStorage(){
        long umsUsed = getMaxSpace(EPD_USB_STORAGE_PATH) - getAvailableSpace(EPD_USB_STORAGE_PATH);
        long recordedBlocked = Long.parseLong(AppUtils.getSystemPropertyLogged("persist.nook.ums_block_size", String.valueOf(0)));
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method m    = sp.getMethod("set", String.class, String.class);
            // Example: 700 MiB used with 500 MiB recorded stores 700 MiB; with 400 MiB used the
            // record stays at 500, since it only grows.
            if (umsUsed > recordedBlocked) {
                m.invoke(sp, "persist.nook.ums_block_size", String.valueOf(umsUsed));
                android.util.Log.i(TAG, "------ Disable UMS Checking ------");
            }
            m.invoke(sp, "persist.nook.ums_checking", String.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "updateEpdUsbStorage....used/max-used(o)/max-used(n) = " + umsUsed + "/" + recordedBlocked + "/" + Long.parseLong(AppUtils.getSystemPropertyLogged("persist.nook.ums_block_size", String.valueOf(0))));
    }

    /**
     * A query failure returns -1, which is below the threshold and so reports not enough storage.
     */
    public static boolean isAvailableStorageNotEnough() {
        return DeviceUtils.getAvailableStorageDataDirectory() < DeviceUtils.STORAGE_MINIMUM_BYTES_DATA_DIRECTORY;

    }

    /**
     * An app's default process is named after its package, so a secondary process with a suffixed
     * name gives false. A null context compares against an empty package name.
     */
    public static boolean isThisTheMainProcess(Context context) {
        String processName = getNameOfThisProcess(context);
        String pkgName = "";
        if (context != null) {
           pkgName = context.getPackageName();
        }

        Log.d(TAG,"isThisTheMainProcess pkgName = " + pkgName + ", processName = " + processName );
        return pkgName.equals(processName);
    }

    /**
     * Scans the running processes for this pid. Returns "" when no entry has this pid or a lookup
     * throws.
     */
    public static String getNameOfThisProcess(Context pContext) {
        String name = "";
        try {
            final ActivityManager manager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
            final int pid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
            procList = emptyIfNull(procList);
            for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                if (procInfo.pid == pid) {
                    name = procInfo.processName;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception getting name of the process " + e);
        }

        return name;
    }

    /**
     * Returns the shared immutable empty list, unchecked, so callers can loop without a null check
     * but must not add to it.
     */
    public static List<ActivityManager.RunningAppProcessInfo> emptyIfNull(List<ActivityManager.RunningAppProcessInfo> list) {
        return list == null ? Collections.EMPTY_LIST : list;
    }

    /**
     * 0 means no date and yields null. When the app locale's country is GB, the fixed
     * day-month-year pattern with a 24-hour clock is used; any other country gets the default
     * date-time style of the default locale.
     */
    public static String getDateStringOrNull(long ms) {
        String format;

        if (ms != 0) {
            if (COR_GB.equalsIgnoreCase(LocaleUtil.getAppLocale().getCountry())) {
                format =  new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(ms));
            } else {
                format =  DateFormat.getDateTimeInstance().format(new Date(ms));
            }
        } else {
            format =  null;
        }
        return format;
    }

    /**
     * Formats exactly like getDateStringOrNull, as a separate entry point for the last
     * upgrade-sync time.
     */
    public static String getLastSyncUpgradeDateStringOrNull(long ms) {
        String format;

        if (ms != 0) {
            if (COR_GB.equalsIgnoreCase(LocaleUtil.getAppLocale().getCountry())) {
                format =  new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(ms));
            } else {
                format =  DateFormat.getDateTimeInstance().format(new Date(ms));
            }
        } else {
            format =  null;
        }

        return format;
    }

    /**
     * Uses the real display size and takes the short and the long side, so rotation does not
     * matter. Example: 800 x 1280 is HD; 600 x 1024 fails both limits; 720 x 900 passes the width
     * but fails the 960 height.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isDeviceHd(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getRealSize(p);

        int w, h;
        w = Math.min(p.x, p.y);
        h = Math.max(p.x, p.y);

        return ((w >= SCREEN_SIZE_HD_WIDTH) && (h >= SCREEN_SIZE_HD_HEIGHT));
    }

    /**
     * These return the values read at class load, so later changes in the process are not seen.
     * isPhone is the exact opposite of isTablet, and the EPD tablet flag does not affect it.
     */
    public static boolean isTablet() {
        return sIsTablet;
    }

    public static boolean isEpdTablet() {
        return sIsEpdTablet;
    }

    public static boolean isPhone() {
        return !sIsTablet;
    }

    /**
     * Returns "N/A" until a shop version has been stored.
     */
    public static String getShopVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        String shopVersion =  prefs.getString("shop_version", "N/A");

        return shopVersion;
    }

    /**
     * Produced only by getDeviceType.
     */
    public enum DeviceType {
        PHONE,
        PHONE_HD,
        TABLET,
        TABLET_HD
    }

    /***
     *
     Device Types:

     - phone
     - tablet

     HD types:

     - phone hd
     - tablet hd
     */
    public static DeviceType getDeviceType(Context context) {
        // HD comes from real screen pixels and tablet from the flag read at class load, so the
        // four results are their combinations; PHONE is the fallback for a non-tablet that is not
        // HD.
        boolean isHd = isDeviceHd(context);

        DeviceType result = DeviceType.PHONE;
        if (sIsTablet) {
            if (isHd) {
                result = DeviceType.TABLET_HD;
            } else {
                result = DeviceType.TABLET;
            }
        } else {
            if (isHd) {
                result = DeviceType.PHONE_HD;
            }
        }

        Log.d(TAG, "getDeviceType: " + result + ", sIsTablet = " + sIsTablet);
        return result;
    }

    /**
     * Find if the device is landscape in split window mode
     */
    public static boolean isDeviceLandscapeInAMultiWindow(Activity activity) {
        // Compares the real screen sides, which give the physical orientation rather than the
        // split window's own shape. Only the platform multi-window mode is checked, not the
        // ReaderView2 state.
        Point deviceSize = getRealScreenSize(activity, false/*dp?*/);
        return isInAndroidMultiWindow(activity) && (deviceSize.x > deviceSize.y);
    }

    /**
     * Find if the device is portrait
     */
    public static boolean isDevicePortrait(Activity activity) {
        // A square screen counts neither as portrait here nor as landscape in the method above.
        Point deviceSize = getRealScreenSize(activity, false);
        return (deviceSize.y > deviceSize.x);
    }

    /**
     * True for hdpi devices whose screen height is at most 900 px.
     */
    public static boolean isHeightBelow980HdpiDevice() {
        // Needs exactly the high density bucket (240 dpi). heightPixels follows the current
        // rotation, so the same device can pass in landscape and fail in portrait.
        DisplayMetrics metrics =NookApplication.getContext().getResources().getDisplayMetrics();
        boolean result = metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                && metrics.heightPixels <= HDPI_DEVICE_HEIGHT_LIMIT;

        return result;
    }

    /**
     * True only for a model name containing one fixed substring on API level 34 exactly; other API
     * levels of the same model give false.
     */
    public static boolean isOtherBrightnessRangeDevices() {
        String model = Build.MODEL;
        int sdkInt = Build.VERSION.SDK_INT;
        Log.d(TAG, "getCurrentBrightnessValue MODEL = " + model + ", SDK_INT = " + sdkInt);
        return model.contains("Pixel 6") && sdkInt == 34;
    }

    public static boolean isPortraitOnly(Context context) {
        return context.getResources().getBoolean(BoolIds.support_portrait_only);
    }

    /**
     * Unlike isOrientationLandscape this needs a non-null context; an undefined orientation makes
     * both return false.
     */
    public static boolean isOrientationPortrait(Context context) {
        return  (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public static boolean isOrientationLandscape(Context context) {
        return  (context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Uses one of two QA hosts when the QA social configuration is on, with the "csqa2"
     * environment choosing the second, and the production host otherwise. It then appends the
     * config path with the profile's model name and the three-part app version as query values.
     * ActivityHooks.toUrl handles the string before UrlUtils.toUrl turns it into a URL.
     */
    public static URL buildRemoteProductDeviceIdUrl(Context context) {
        String server = "";
        if (LaunchUtils.isQaSocialConfiguration(context)) {
            final boolean isQaSocial2 = TextUtils.equals(LaunchUtils.getQaSocialConfigurationEnv(context), "csqa2");
            if (isQaSocial2) {
                server = "https://csqa2.bookseller.example/";
            } else {
                server = "https://csqa.bookseller.example/";
            }
        } else {
            server = "https://cs.bookseller.example/";
        }
        String appVersion = getThreeDigitSoftwareVersionFromManifest(context);
        String modelId = getCurrentDevice().getModelName();
        String path = "bncloud/api/internal/assemble/v1/config?modelId=" + modelId + "&appVersion=" + appVersion;
        return UrlUtils.toUrl(ActivityHooks.toUrl(server + path));
    }


    /**
     * The path segment is the two-part version, so every build sharing major and minor, such as
     * 6.8.1 and 6.8.2, reads the same manifest.
     */
    public static URL buildRemoteDocumentManifestUrl(Context context) {
        return UrlUtils.toUrl(ActivityHooks.toUrl("https://www.ereader-shop.example/services/cms/doc/modern/android/" + DeviceUtils.getTwoDigitSoftwareVersionFromManifest(context) + "/manifest.json"));

    }

    /**
     * Uses the same two-part version segment as the document manifest, so feature configuration is
     * also shared across patch releases.
     */
    public static URL buildRemoteFeatureUrl(Context context) {
        return UrlUtils.toUrl(ActivityHooks.toUrl("https://www.ereader-shop.example/services/cms/doc/modern/android/" + DeviceUtils.getTwoDigitSoftwareVersionFromManifest(context) + "/remote_configuration.json"));
    }

    /**
     * The device type follows EPD mode. The environment is staging only when the QA readouts
     * setting equals "staging" exactly; any other value, including an empty one, selects
     * production.
     */
    public static URL buildRemoteShopManifestUrl(Context context) {
        final String deviceType, environment;
        if (EpdUtils.isEnabled()) {
            deviceType = "epd";
        } else {
            deviceType = "android";
        }

        final String qaEnv = LaunchUtils.getQaShopReadoutsEnv(context);
        if (!qaEnv.equals(STAGING_ENV)) {
            environment = PRODUCTION_ENV;
        } else {
            environment = STAGING_ENV;
        }
        return UrlUtils.toUrl(ActivityHooks.toUrl("https://docs.ereader-shop.example/cloud/NATIVE/shop/" + environment + "/" + deviceType + "/artifacts/" + "manifest.json"));
    }

    /**
     * Same choice as buildRemoteShopManifestUrl, but the environment setting is read through the
     * application context, and pPath takes the place of the manifest file name, appended as given.
     */
    public static URL buildRemoteShopContentUrl(String pPath) {
        final String deviceType, environment;
        if (EpdUtils.isEnabled()) {
            deviceType = "epd";
        } else {
            deviceType = "android";
        }

        final String qaEnv = LaunchUtils.getQaShopReadoutsEnv(NookApplication.getContext());
        if (!qaEnv.equals(STAGING_ENV)) {
            environment = PRODUCTION_ENV;
        } else {
            environment = STAGING_ENV;
        }
        return UrlUtils.toUrl(ActivityHooks.toUrl("https://docs.ereader-shop.example/cloud/NATIVE/shop/" + environment + "/" + deviceType + "/artifacts/" + pPath));
    }

    /**
     * Same device and environment rules as the shop URLs, under the EPD login tree.
     */
    public static URL buildRemoteEpdLoginManifestUrl(Context context) {
        final String deviceType, environment;
        if (EpdUtils.isEnabled()) {
            deviceType = "epd";
        } else {
            deviceType = "android";
        }

        final String qaEnv = LaunchUtils.getQaShopReadoutsEnv(context);
        if (!qaEnv.equals(STAGING_ENV)) {
            environment = PRODUCTION_ENV;
        } else {
            environment = STAGING_ENV;
        }
        return UrlUtils.toUrl(ActivityHooks.toUrl("https://docs.ereader-shop.example/cloud/NATIVE/epd-login/" + environment + "/" + deviceType + "/artifacts/" + "manifest.json"));
    }

    /**
     * Content counterpart of buildRemoteEpdLoginManifestUrl; it reads the environment through the
     * application context and appends pPath as given.
     */
    public static URL buildRemoteEpdLoginContentUrl(String pPath) {
        final String deviceType, environment;
        if (EpdUtils.isEnabled()) {
            deviceType = "epd";
        } else {
            deviceType = "android";
        }

        final String qaEnv = LaunchUtils.getQaShopReadoutsEnv(NookApplication.getContext());
        if (!qaEnv.equals(STAGING_ENV)) {
            environment = PRODUCTION_ENV;
        } else {
            environment = STAGING_ENV;
        }
        return UrlUtils.toUrl(ActivityHooks.toUrl("https://docs.ereader-shop.example/cloud/NATIVE/epd-login/" + environment + "/" + deviceType + "/artifacts/" + pPath));
    }

    public static boolean supportEPub3(Context context) {
        return context.getResources().getBoolean(BoolIds.support_epub3);
    }

    /**
     * Strips SERIAL_PREFIX when present. Example: SERIAL_PREFIX followed by "A1B2" yields "A1B2",
     * and a serial without the prefix is returned unchanged.
     */
    public static String figureRawFingerprint(Context context) {
        String fingerPrint = DeviceManager.getSerialNumber(context);
        if(fingerPrint.startsWith(SERIAL_PREFIX))
            fingerPrint = fingerPrint.substring(SERIAL_PREFIX.length());
        return fingerPrint;
    }

    /**
     * -1 means no choice has been stored; setDarkModeSetting commits synchronously, so a read
     * straight after sees the new value.
     */
    public static int getDarkModeSetting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        int darkModeSetting = prefs.getInt("pref_key_dark_mode_setting", -1);

        return darkModeSetting;
    }

    public static void setDarkModeSetting(int darkModeSetting) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("pref_key_dark_mode_setting", darkModeSetting);
        editor.commit();
    }

    /**
     * Locale.toString gives forms such as "en_US"; config.locale is the primary locale of the
     * given context's resources.
     */
    public static String getCurrentLocaleAsString(Context context) {
        Locale locale = getCurrentLocale(context);
        return locale.toString();
    }

    public static Locale getCurrentLocale(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        return locale;
    }

    /**
     * Reads only the first line of the input device's sysfs version file. A missing or unreadable
     * file returns "", and an empty file gives null from readLine. try-with-resources closes both
     * streams.
     */
    public static String getTouchFirmwareVersion() {
        String version = "";
        try (FileInputStream inputStream = new FileInputStream("/sys/class/input/input1/version");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            version = reader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * The "Z" pattern prints the default time zone's offset as a sign and four digits, so results
     * look like "UTC+0530" or "UTC-0800".
     */
    public static String getTimeZoneAsUtcOffset() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
        String localTime = "UTC" + simpleDateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime());
        return localTime;
    }

    /**
     * Reads the debuggable flag from the application info, so it reflects the installed package
     * rather than any compile-time constant.
     */
    public static boolean isDebugBuild(Context context) {
        return (0 != (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

    }

    /**
     * Portrait here means width less than height, and the landscape variant is its negation. When
     * either size is unknown the width test fails, so the landscape variant is true whenever the
     * phone-size test passes.
     */
    public static boolean isPortraitPhoneSizeOfSMultiWindow(Context context, int pixelThreshold) {
        return isWidthSmallerThanHeightInSMultiWindow(context) && isPhoneSizeOfSMultiWindow(context, pixelThreshold);
    }

    public static boolean isLandscapePhoneSizeOfSMultiWindow(Context context, int pixelThreshold) {
        return !isWidthSmallerThanHeightInSMultiWindow(context) && isPhoneSizeOfSMultiWindow(context, pixelThreshold);
    }

    /**
     * A short side of 0 from unknown sizes passes any positive threshold here.
     * isTabletSizeOfSMultiWindow needs strictly more than the threshold, so a short side equal to
     * it is neither.
     */
    public static boolean isPhoneSizeOfSMultiWindow(Context context, int pixelThreshold) {
        return isInSSplitWindow(context) && getShortSideInSMultiWindowMode(context) < pixelThreshold;
    }

    public static boolean isTabletSizeOfSMultiWindow(Context context, int pixelThreshold) {
        return isInSSplitWindow(context) && getShortSideInSMultiWindowMode(context) > pixelThreshold;
    }

    /**
     * Unknown sizes become 0 before the minimum is taken, so one unknown side makes the short side
     * 0.
     */
    private static int getShortSideInSMultiWindowMode(Context context) {
        Integer multiWindowWidth = getMultiWindowWidth(context, false);
        multiWindowWidth = multiWindowWidth == null ? 0 : multiWindowWidth;
        Integer multiWindowHeight = getMultiWindowHeight(context, false);
        multiWindowHeight = multiWindowHeight == null ? 0 : multiWindowHeight;
        return Math.min(multiWindowWidth, multiWindowHeight);
    }

    public static boolean isWidthSmallerThanHeightInSMultiWindow(Context context) {
        Integer multiWindowHeight = getMultiWindowHeight(context, false);
        Integer multiWindowWidth = getMultiWindowWidth(context, false);
        return isInSMultiWindow(context) && multiWindowHeight != null && multiWindowWidth != null && multiWindowWidth < multiWindowHeight;
    }

    public static boolean isLandscapeNotInMultiWindow(Activity act) {
        return act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isInMultiWindow(act);
    }

    /**
     * EPD mode makes this false whatever the window state.
     */
    public static boolean isInMultiWindow(@Nullable Context context) {
        return !EpdUtils.isEnabled() && (isInAndroidMultiWindow(context) || isInSMultiWindow(context));
    }

    /**
     * Only an Activity can report platform multi-window mode; any other context, including null,
     * is false.
     */
    public static boolean isInAndroidMultiWindow(@Nullable Context context) {
        return (context instanceof Activity) && ((Activity) context).isInMultiWindowMode();
    }

    /**
     * instanceof also rejects null, so no separate null check is needed.
     */
    public static boolean isInSMultiWindow(@Nullable Context context) {
        if (context instanceof ReaderView2) {
            final ReaderView2 v = (ReaderView2) context;
            return v.isAttached();
        }
        return false;
    }

    /**
     * Needs an attached ReaderView2 that is not ready, a narrower case than isInSMultiWindow.
     */
    public static boolean isInSSplitWindow(@Nullable Context context) {
        if (!(context instanceof ReaderView2)) {
            return false;
        }
        final ReaderView2 v = (ReaderView2) context;
        return v.isAttached() && !v.isReady();
    }

    public static boolean isRogPhoneOneInMultiWindow(Activity act) {
        return isInAndroidMultiWindow(act) && isRogPhoneOne();
    }

    /**
     * Returns null unless the context is both a ReaderView2 and an Activity. Attached and ready
     * gives the window height from display metrics; attached but not ready gives the view
     * rectangle's height; not attached but in platform multi-window gives the resources' display
     * height; anything else gives null. With dp true the pixels are divided by density and
     * truncated, for example 1200 px at 2.0 gives 600.
     */
    public static Integer getMultiWindowHeight(Context context, boolean dp) {
        final ReaderView2 v;
        if (context instanceof ReaderView2) {
            if (context instanceof Activity) {
                v = (ReaderView2) context;
            } else {
                return null;
            }
        } else {
            return null;
        }

        if (v.isAttached()) {
            if (v.isReady()) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                if (dp) {
                    height = (int) (height / displayMetrics.density);
                }
                return height;
            } else {
                return dp ? (int) (v.getViewRect().height() / context.getResources().getDisplayMetrics().density) : v.getViewRect().height();
            }
        } else if (isInAndroidMultiWindow(context)) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            return dp ? (int)(height / displayMetrics.density) : height;
        } else {
            return null;
        }
    }

    /**
     * The width counterpart of getMultiWindowHeight, with the same branch order and the same null
     * cases.
     */
    public static Integer getMultiWindowWidth(Context context, boolean dp) {
        final ReaderView2 v;
        if (context instanceof ReaderView2) {
            if (context instanceof Activity) {
                v = (ReaderView2) context;
            } else {
                return null;
            }
        } else {
            return null;
        }

        if (v.isAttached()) {
            if (v.isReady()) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                if (dp) {
                    width = (int) (width / displayMetrics.density);
                }
                return width;
            } else {
                return dp ? (int) (v.getViewRect().width() / context.getResources().getDisplayMetrics().density) : v.getViewRect().width();
            }
        } else if (isInAndroidMultiWindow(context)) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            return dp ? (int) (width / displayMetrics.density) : width;
        } else {
            return null;
        }
    }

    /**
     * False only for the 2021 LCD code matched by the hardware check above.
     */
    public static boolean isUserGuideAvailable() {
        return !DeviceUtils.isHardwareLenovo();
    }

    /**
     * Hidden on the three EPD models grouped by isHardwareSolutionAwB300 and on the same LCD code
     * as isUserGuideAvailable.
     */
    public static boolean isQuickStartGuideAvailable() {
        return !DeviceUtils.isHardwareSolutionAwB300() && !DeviceUtils.isHardwareLenovo();
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name. This is the configured size
     * even when no bar is shown, and 0 when the resource does not exist.
     */
    public static int getNavigationBarHeight(Activity act) {
        Resources resources = act.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }

        return 0;
    }

    /**
     * The unit exponent is floor(log(bytes)/log(unit)). Example: 1,500,000 with si gives exponent
     * 2 and "1.5 MB"; 1,572,864 without si gives "1.5 MiB". Values below the unit print as a
     * float, such as "512.0 B". String.format uses the default locale, so the decimal separator
     * can be a comma.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return (float) bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Rounds to one decimal and then prints two. Example: 1,600,000 bytes is 1.5259 MiB, and
     * 15.259 rounds to 15, so the text is "1.50MB".
     */
    public static String convertByteToMB(long cutsize) {
        float fileSize = Math.round(cutsize / (1024f * 1024f) * 10) / 10.0f;
        String result = String.format("%.2fMB", fileSize);
        return result;
    }

    /**
     * The stored country code defaults to "US" when unset, so an install with no code stored
     * counts as US.
     */
    public static boolean isCountryOfResidenceUS(Context context) {
        return getCountryOfResidence(context).equals(COR_US);
    }

    public static String getCountryOfResidence(Context context) {
        return SettingsAccessor.getStringSetting(context, "countryCode", COR_US);
    }

    public static boolean isGooglePlayServicesPresent(Context context) {
        // 0 means the services are available
        return ( PlayServicesChecker.getInstance().checkAvailability(context) == 0 );
    }

    /**
     * Depends only on one system feature string being reported by the package manager.
     */
    public static boolean onChromebook(Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * The tier is floor(log10(value)), and each suffix covers three tiers. Example: 12,345 has
     * tier 4 and index 1, and 12.345 formatted with "#" gives "12K"; 999 has tier 2 and prints as
     * "999". DecimalFormat rounds half-even, so 2,500 gives "2K". Zero gives negative infinity and
     * a negative value NaN, and both fall through to the plain format.
     */
    public static String convertingNumberCount(Number count) {
        final char[] suffixes = new char[] {' ', 'K', 'M', 'B', 'T', 'P', 'E'};

        long value = count.longValue();

        // What tier? (determines suffix)
        int tier = (int)Math.floor(Math.log10(value));
        int suffixIndex = tier / 3;
        if (tier >= 3 && suffixIndex < suffixes.length) {
            // Get output
            double scaled = value / Math.pow(10, suffixIndex * 3);
            String prefix = new DecimalFormat( "#" ).format(scaled);
            return prefix + suffixes[suffixIndex];
        }

        return new DecimalFormat().format(value);
    }

    /**
     * Purchases count as disabled only for type 0, with the same stored-or-DeviceManager fallback
     * as getPurchaseAllowType.
     */
    public static boolean purchaseDisabled() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        int result = sp.getInt(PURCHASE_ALLOW_TYPE, DeviceManager.getPurchaseAllowType(NookApplication.getContext()));
        return  result == 0 ;
    }

    /**
     * Type 2 means purchase through the web; it uses the same fallback as getPurchaseAllowType.
     */
    public static boolean isPurchaseEnableViaWeb() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        int result = sp.getInt(PURCHASE_ALLOW_TYPE, DeviceManager.getPurchaseAllowType(NookApplication.getContext()));
        return  result == 2 ;

    }

    public static String getBuildTagCompositeFromManifest(Context pContext, String pRepoTag) {
        return "manifest: " + getVersionCompositeFromManifest(pContext);
    }

    /**
     * The name part passes through the development-name substitution, so a development build shows
     * the default three-part version here.
     */
    public static String getVersionCompositeFromManifest(Context pContext) {
        return String.format("%s - %s (%s)", DeviceUtils.getVersionCodeFromManifest(pContext), getVersionNameFromManifest(pContext), getTwoDigitSoftwareVersionFromManifest(pContext));
    }

    /**
     * Both cellular checks return false unless the application reports feature 45. Support then
     * needs either the telephony system feature or a mobile network entry from
     * ConnectivityManager, even one that is not connected.
     */
    public static boolean isCellularSupportedDevice(Context context) {
        if (!NookApplication.hasFeature(45))
            return false;

        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ||
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
    }

    /**
     * Needs a mobile network entry that reports isConnected(); a missing entry gives false.
     */
    public static boolean isCellularConnected(Context context){
        if (!NookApplication.hasFeature(45))
            return false;

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return !(mMobile == null || !mMobile.isConnected());
    }



    /**
     * Reads the preference copy and defaults to "Not Set". loadUuidFromDb reads the DeviceManager
     * store instead, so the two are separate sources.
     */
    public static String getUUIDSerial(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String result = sp.getString(UUID_SERIAL,"Not Set");
        return result;
    }

    public static void saveUuidToDb(Context context, String newUuid) {
        DeviceManager.setValue(context, "com.bn.device.system.uuid", newUuid);
    }

    /**
     * Empty and null both map to "Not Set", the same default that getUUIDSerial uses for
     * preferences.
     */
    public static String loadUuidFromDb(Context context) {
        String uuid = DeviceManager.getUuid(context);
        if(TextUtils.isEmpty(uuid)) {
            uuid = "Not Set";
        }
        return uuid;
    }

    /**
     * Reads the preference copy, defaulting to "Not Set"; loadAndroidIdFromDb reads the
     * DeviceManager store instead.
     */
    public static String getAndroidID(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String result = sp.getString(ANDROID_ID,"Not Set");
        return result;
    }

    public static void saveAndroidIdToDb(Context context, String newAndroidId ) {
        DeviceManager.setValue(context, "com.bn.device.system.android_id", newAndroidId);
    }

    /**
     * Empty and null both map to "Not Set", the same default that getAndroidID uses.
     */
    public static String loadAndroidIdFromDb(Context context) {
        String androidId = DeviceManager.getAndroidId(context);
        if(TextUtils.isEmpty(androidId)) {
            androidId = "Not Set";
        }
        return androidId;
    }

    /**
     * The model check comes first, so the sysfs file is read only on that hardware; the name must
     * match exactly, case included.
     */
    public static boolean isHardwareJayNewEmmc() {
        return isHardwareJay()
                && "DG4008".equals(readEmmcName());
    }

    /**
     * An IOException is logged and leaves "", which never matches in isHardwareJayNewEmmc.
     */
    private static String readEmmcName() {
        final String CID_NAME_PATH = "/sys/class/mmc_host/mmc0/mmc0:0001/name";
        String name = "";
        try {
            name = FileUtils2.readFirstLine(CID_NAME_PATH);
        } catch (IOException e) {
            Log.e(TAG,"readEmmcName: " + e);
        }

        return name;

    }
}

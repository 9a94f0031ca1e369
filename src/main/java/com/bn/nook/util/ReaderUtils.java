/*
 * Chooses a reader for a product or a file path and starts it. The MIME type comes from the
 * launcher type, name patterns, marker files in a folder, or the file extension, in that order,
 * and the result picks the activity and the intent flags. ePib books first go through a reading
 * engine check that uses static state: currentBookPath, needsUnlock and bookUnlocked. Magazines
 * that are still extracting get a dialog whose poller re-checks the download state every second on
 * a background thread. Work moves between a main-looper handler and one background HandlerThread.
 * Errors show as long toasts, and for rentable products they are also sent as analytics events
 * with a numeric code.
 */
package com.bn.nook.util;

import nook.data.DownloadState;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.cursor.ProductQueryHelper;
import app.cursor.PurchaseDownloadInstallManager;
import app.entitlements.Entitlements;
import app.settings.SettingsAccessor;
import app.status.StatusException;
import app.support.FileUtils2;
import drm.SideLoadingUtils;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.app.ReaderView2;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.MediaDrmIdDescription;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.resources5.DrawableRes2;
import app.resources5.LayoutRes2;
import app.resources5.StringResources;
import app.resources5.ViewIds;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import packages.AppPackages;
import debug.DebugConfig;
import com.lorvoro.lib.epdcommon.EpdUtils;

/**
 * Every member is static apart from the instance state of the two nested classes, so nothing here
 * needs an instance.
 */
public abstract class ReaderUtils {
    /**
     * Runs on the single "ReaderUtils-BG" thread created in the static block. File launches,
     * last-accessed updates and the extraction poller all run here one after another, in the order
     * they were posted.
     */
    private static Handler backgroundHandler;
    /**
     * The extraction dialog most recently shown by doLaunchReader; each new show replaces the
     * reference.
     */
    private static ExtractDialogFragment extractFragment;
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. The whole path must match: at least one character, then
     * "-drp" or "_drp", anything, and ".epub" at the end. For example "/b/Title_DRP.epub" matches,
     * while "drp.epub" does not because ".+" needs a character before the separator.
     */
    private static final Pattern drpPattern = Pattern.compile(".+[-_]drp.*\\.epub", 2);
    /**
     * Maps error names reported by the reading engine to numeric codes for getErrorCode; a name
     * missing from the map yields -1.
     */
    private static final HashMap errorCodes;
    /**
     * The plain dialog shown while an AMV issue is launched. onPreExecute sets it and
     * dismissExtractDialog clears it.
     */
    private static NookAlertDialog extractDialog;
    /**
     * Same shape as drpPattern but for "kepub3". getMimeType checks it after the drp and epib
     * patterns, so a name carrying both markers resolves to the earlier type.
     */
    private static final Pattern kepub3Pattern = Pattern.compile(".+[-_]kepub3.*\\.epub", 2);
    /**
     * resolveMimeType looks up the product's launcher type here before it falls back to the path.
     * Several keys share a value: "bnwws" and "ofip" both give the ofip type, and "afs" and
     * "folio" both give amv.
     */
    private static final HashMap launcherMimeTypes;
    /**
     * Posts to the UI thread. Toasts, delayed activity starts and launches begun on the background
     * thread go through it.
     */
    private static Handler mainHandler;
    /**
     * The largest number of entries kept in the ePib open-history list. When a new book arrives
     * and the list is full, the oldest entry is dropped and its extracted folder is deleted.
     */
    private static int maxOpenHistory;
    /**
     * Written by setPendingIds and read only through getPendingBookId and getPendingBookName.
     */
    private static String pendingBookId;
    private static String pendingBookName;

    /**
     * Case-insensitive match for paths like "/x/name-epib.epub". getMimeType tests it before the
     * extension, so such a file resolves to the epib type and not to plain epub.
     */
    public static final Pattern epibPattern = Pattern.compile(".+[-_]epib.*\\.epub", 2);
    public static final String readerPackage = AppPackages.READER_PACKAGE;
    public static final String appPackage = AppPackages.APP_PACKAGE;
    /**
     * wwReaderPackage, adePackage and newspaperPackage are chained from appPackage, so all three
     * hold the same package name.
     */
    public static final String wwReaderPackage = appPackage;
    public static final String adePackage = wwReaderPackage;
    public static final String newspaperPackage = adePackage;
    /**
     * Also routes to the drp type. For "a_cdrp.epub" drpPattern fails, because "_c" precedes
     * "drp", but this pattern matches.
     */
    private static final Pattern cdrpPattern = Pattern.compile(".+[-_]cdrp.*\\.epub", 2);

    /**
     * The fallback lookup keyed by lowercase extension without the dot. The capacity of 10 is only
     * an initial size; the map grows to hold every entry.
     */
    private static final HashMap extensionMimeTypes = new HashMap(10);
    /**
     * Matches names carrying "enhsNP" before ".epub". They get the newspaper type only while
     * NookApplication.hasFeature(36) is true; otherwise the path falls through to the later
     * checks.
     */
    private static final Pattern enhsPattern = Pattern.compile(".+[-_]enhsNP.*\\.epub", 2);

    /**
     * The hash unlockContent tries last, after every recent-file hash has failed.
     */
    private static String pendingUnlockHash;
    /**
     * The book the engine checks. loadBook sets it before anything calls isProtectedBook or
     * ensureBookReady, both of which read it, so loadBook has to run first.
     */
    private static String currentBookPath;
    /**
     * When true, isBookReady skips the engine check and just returns bookUnlocked.
     */
    private static boolean needsUnlock;
    /**
     * Set to true whenever the engine opens the book with status 0. Nothing in this class sets it
     * back to false after the static block.
     */
    private static boolean bookUnlocked;
    /**
     * Set for AMV, ofip, ePib and newspaper launches. updateLastAccessed updates the access date
     * of a non-sideloaded product by download key only while this is true.
     */
    private static boolean accessUpdatePending;
    /**
     * Set by the set*TypeChanged helpers and forced on for fixed-layout ePub. When true,
     * doLaunchReader starts the reader 300 ms later instead of at once, then clears the flag.
     */
    private static boolean bookTypeChanged;
    /**
     * null means the setting has not been read yet; isForceColorOff fills it on first use.
     */
    private static Boolean forceColorEpdCache;

    static {
        // Static initial state; the reset lines that follow keep every flag and dialog reference
        // at a known value before the first launch.
        pendingUnlockHash = null;
        currentBookPath = null;
        needsUnlock = false;
        bookUnlocked = false;
        bookTypeChanged = false;
        accessUpdatePending = false;
        forceColorEpdCache = null;
        ReaderUtils.extractDialog = null;
        ReaderUtils.extractFragment = null;

        // Extension-to-MIME table used by getMimeType. Keys are lowercase, so callers lowercase
        // the extension before the lookup.
        extensionMimeTypes.put("epub", "application/epub");
        extensionMimeTypes.put("cbz", "application/cbz");
        extensionMimeTypes.put("vpub", "application/vpub");
        extensionMimeTypes.put("pdf", "application/pdf");
        extensionMimeTypes.put("acsm", "application/vnd.adobe.adept+xml");
        extensionMimeTypes.put("doc", "application/msword");
        extensionMimeTypes.put("xls", "application/vnd.ms-excel");
        extensionMimeTypes.put("ppt", "application/vnd.ms-powerpoint");
        extensionMimeTypes.put("pps", "application/vnd.ms-powerpoint");
        extensionMimeTypes.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        extensionMimeTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        extensionMimeTypes.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        extensionMimeTypes.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        extensionMimeTypes.put("docm", "application/vnd.ms-word.document.macroEnabled.12");
        extensionMimeTypes.put("xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12");
        extensionMimeTypes.put("pptm", "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
        extensionMimeTypes.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroEnabled.12");
        extensionMimeTypes.put("dot", "application/msword");
        extensionMimeTypes.put("xlt", "application/vnd.ms-excel");
        extensionMimeTypes.put("pot", "application/vnd.ms-powerpoint");
        extensionMimeTypes.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        extensionMimeTypes.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        extensionMimeTypes.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
        extensionMimeTypes.put("dotm", "application/vnd.ms-word.template.macroEnabled.12");
        extensionMimeTypes.put("xltm", "application/vnd.ms-excel.template.macroEnabled.12");
        extensionMimeTypes.put("potm", "application/vnd.ms-powerpoint.template.macroEnabled.12");
        extensionMimeTypes.put("txt", "text/plain");
        extensionMimeTypes.put("log", "text/plain");
        extensionMimeTypes.put("rtf", "application/rtf");
        extensionMimeTypes.put("eml", "message/rfc822");
        extensionMimeTypes.put("csv", "text/csv");
        extensionMimeTypes.put("htm", "text/html");
        extensionMimeTypes.put("html", "text/html");
        extensionMimeTypes.put("xhtml", "application/xhtml+xml");
        extensionMimeTypes.put("jpg", "image/jpeg");
        extensionMimeTypes.put("jpeg", "image/jpeg");
        extensionMimeTypes.put("png", "image/png");
        extensionMimeTypes.put("gif", "image/gif");
        extensionMimeTypes.put("bmp", "image/bmp");
        extensionMimeTypes.put("mid", "audio/mid");
        extensionMimeTypes.put("midi", "audio/mid");
        extensionMimeTypes.put("mp3", "audio/mpeg");
        extensionMimeTypes.put("m4a", "audio/mp4");
        extensionMimeTypes.put("wav", "audio/x-wav");
        extensionMimeTypes.put("aac", "audio/x-aac");
        extensionMimeTypes.put("amr", "audio/amr");
        extensionMimeTypes.put("mp4", "video/mp4");
        extensionMimeTypes.put("m4v", "video/mp4");
        extensionMimeTypes.put("3gp", "video/3gpp");
        extensionMimeTypes.put("3g2", "video/3gpp2");
        extensionMimeTypes.put("ogg", "application/ogg");
        extensionMimeTypes.put("zip", "application/zip");
        extensionMimeTypes.put("wvm", "video/wvm");
        extensionMimeTypes.put("cbz", "application/cbz");

        // Launcher-type-to-MIME table. A launcher type missing here makes resolveMimeType fall
        // back to path-based detection.
        launcherMimeTypes = new HashMap(10);
        launcherMimeTypes.put("drp", "application/drp");
        launcherMimeTypes.put("cbz", "application/cbz");
        launcherMimeTypes.put("epib", "application/epib");
        launcherMimeTypes.put("epub", "application/epub");
        launcherMimeTypes.put("vpub", "application/vpub");
        launcherMimeTypes.put("bnwws", "application/ofip");
        launcherMimeTypes.put("ofip", "application/ofip");
        launcherMimeTypes.put("afs", "application/amv");
        launcherMimeTypes.put("folio", "application/amv");

		// Codes run 1000 to 1019, then 2019 to 2092, plus 8000. For example
		// getErrorCode("E_AUTH_FAILED") returns 1007.
		errorCodes = new HashMap(10);
		errorCodes.put("E_ADEPT_CORE_BAD_PRIVATE_LICENSE_KEY", 1000);
		errorCodes.put("E_ADEPT_CORE_PASSHASH_NOT_FOUND", 1001);
		errorCodes.put("E_ADEPT_NO_VALID_LICENSE", 1002);
		errorCodes.put("E_ADEPT_CORE_USER_NOT_ACTIVATED", 1003);
		errorCodes.put("E_AUTH_ADOBEID_COMMUNICATIONS", 1004);
		errorCodes.put("E_LIC_RESOURCE_UNKNOWN", 1005);
		errorCodes.put("E_ACT_TOO_MANY_ACTIVATIONS", 1006);
		errorCodes.put("E_AUTH_FAILED", 1007);
		errorCodes.put("E_LIC_ALREADY_FULFILLED_BY_ANOTHER_USER", 1008);
		errorCodes.put("W_PKG_PAGEMAP_UNREADABLE", 1009);
		errorCodes.put("E_ACT_NOT_READY", 1010);
		errorCodes.put("W_ADEPT_CORE_WRONG_DEVICE", 1011);
		errorCodes.put("E_ADEPT_REQUEST_EXPIRED", 1012);
		errorCodes.put("W_ADEPT_CORE_EXPIRED", 1013);
		errorCodes.put("E_ADEPT_CORE_ACTIVATION_TOKEN_EXPIRED", 1014);
		errorCodes.put("F_PDF_T3_DOC_EXCEPTION", 1015);
		errorCodes.put("E_LIC_CONNECTION_PROBLEM", 1016);
		errorCodes.put("E_ADEPT_DOCUMENT_OPEN_ERROR", 1017);
		errorCodes.put("E_ADEPT_NETWORK_TIMEOUT_ERROR", 1018);
		errorCodes.put("E_STREAM_ERROR", 1019);
		errorCodes.put("E_ADEPT_CORE_NO_LICENSE", 2019);
		errorCodes.put("E_LICENSE_NOT_AVAILABLE", 2020);
		errorCodes.put("E_ADEPT_UNKNOWN_ERROR", 2021);
		errorCodes.put("F_PKG_DOC_OPEN_FAILED", 2022);
		errorCodes.put("E_ADEPT_NETWORK", 2023);
		errorCodes.put("E_AUTH_BAD_DEVICE_KEY_OR_PKCS12", 2024);
		errorCodes.put("E_ADEPT_NO_FULFILLMENT_RESULT", 2025);
		errorCodes.put("E_LIC_USER_UNKNOWN", 2026);
		errorCodes.put("E_ADEPT_DOCUMENT_TOO_SHORT", 2027);
		errorCodes.put("E_ADEPT_DOCUMENT_TYPE_UNKNOWN", 2028);
		errorCodes.put("E_ADEPT_CORE_KEY_SCRAMBLE", 2029);
		errorCodes.put("E_ADEPT_BAD_PARTITION", 2030);
		errorCodes.put("E_ADEPT_BAD_USER_CREDENTIALS", 2031);
		errorCodes.put("E_ADEPT_CONTENT_LICENSE", 2032);
		errorCodes.put("E_ADEPT_CONTENT_RESOURCE", 2033);
		errorCodes.put("E_ADEPT_CONTENT_VERSION", 2034);
		errorCodes.put("E_ADEPT_CORE_ACTIVATION_TOKEN_SIGNATURE", 2035);
		errorCodes.put("E_ADEPT_CORE_BAD_EDEN_GUID", 2036);
		errorCodes.put("E_ADEPT_CORE_BAD_LICENSE_CERTIFICATE", 2037);
		errorCodes.put("E_ADEPT_CORE_DECRYPT_LICENSE_KEY", 2038);
		errorCodes.put("E_ADEPT_CORE_DEVICE_NOT_ACTIVATED", 2039);
		errorCodes.put("E_ADEPT_CORE_ENC_MISMATCH", 2040);
		errorCodes.put("E_ADEPT_CORE_INVALID_ENCRYPTED_KEY", 2041);
		errorCodes.put("E_ADEPT_CORE_INVALID_PUBLIC_LICENSE_KEY", 2042);
		errorCodes.put("E_ADEPT_CORE_KEY_INFO_INVALID", 2043);
		errorCodes.put("E_ADEPT_CORE_KEY_MISMATCH", 2044);
		errorCodes.put("E_ADEPT_CORE_LICENSE_SIGNATURE", 2045);
		errorCodes.put("E_ADEPT_CORE_LOAN_CERT_MISSING", 2046);
		errorCodes.put("E_ADEPT_CORE_LOAN_SIGNATURE", 2047);
		errorCodes.put("E_ADEPT_CORE_LOCKBOX_DECRYPT", 2048);
		errorCodes.put("E_ADEPT_CORE_LOCKBOX_DESCRAMBLING_FAILED", 2049);
		errorCodes.put("E_ADEPT_CORE_MISSING_LICENSE_CERTIFICATE", 2050);
		errorCodes.put("E_ADEPT_CORE_NO_DEVICES", 2051);
		errorCodes.put("E_ADEPT_CORE_NO_LICENSE_URL", 2052);
		errorCodes.put("E_ADEPT_CORE_NO_LOCKBOX", 2053);
		errorCodes.put("E_ADEPT_CORE_OPERATOR_MISMATCH", 2054);
		errorCodes.put("E_ADEPT_CORE_PART_ACCESS_DENIED", 2055);
		errorCodes.put("E_ADEPT_CRYPT_HANDLER_FAILED", 2056);
		errorCodes.put("E_ADEPT_DOCUMENT_CREATE_ERROR", 2057);
		errorCodes.put("E_ADEPT_DOCUMENT_EMPTY", 2058);
		errorCodes.put("E_ADEPT_INCOMPATIBLE_WORKFLOWS", 2059);
		errorCodes.put("E_ADEPT_INTERNAL", 2060);
		errorCodes.put("E_ADEPT_INVALID_FULFILLMENT_ITEM", 2061);
		errorCodes.put("E_ADEPT_IO_NON_SEQUENTAL", 2062);
		errorCodes.put("E_ADEPT_IO_NULL_STREAM", 2063);
		errorCodes.put("E_ADEPT_MALFORMED_RESPONSE", 2064);
		errorCodes.put("E_ADEPT_NO_ANONYMOUS_USER", 2065);
		errorCodes.put("E_ADEPT_NO_DECRYPT_INFO", 2066);
		errorCodes.put("E_ADEPT_NO_OPERATOR_URL", 2067);
		errorCodes.put("E_ADEPT_NO_PARTITION", 2068);
		errorCodes.put("E_ADEPT_NO_TOKEN", 2069);
		errorCodes.put("E_ADEPT_NOT_ACTIVATED", 2070);
		errorCodes.put("E_ADEPT_NOT_READY", 2071);
		errorCodes.put("E_ADEPT_PASSHASH_CANCELLED", 2072);
		errorCodes.put("E_ADEPT_USER_NOT_ACTIVATED", 2073);
		errorCodes.put("E_ADEPT_XML_SYNTAX", 2074);
		errorCodes.put("F_ADEPT_RIGHTS_XML_PARSE_ERROR", 2075);
		errorCodes.put("E_LICENSE_INJECTION_UNKNOWN", 2076);
		errorCodes.put("E_LICENSE_INJECTION_DOCUMENT_SERIALIZATION", 2077);
		errorCodes.put("E_LICENSE_INJECTION_BAD_LOADING_STATE", 2078);
		errorCodes.put("E_IO_ZIP_INFLATE_ERRNO", 2079);
		errorCodes.put("E_IO_ZIP_INFLATE_STREAM_ERROR", 2080);
		errorCodes.put("E_IO_ZIP_INFLATE_DATA_ERROR", 2081);
		errorCodes.put("E_IO_ZIP_INFLATE_BUF_ERROR", 2082);
		errorCodes.put("E_ADEPT_CORE_INVALID_LICENSES_NODE", 2083);
		errorCodes.put("E_PKG_NO_SUBDOCS", 2084);
		errorCodes.put("E_EMBED_EMPTY_STREAM", 2085);
		errorCodes.put("E_PDF_APS_SECURITY_HANDLER", 2086);
		errorCodes.put("E_PDFHOST_CHECK_REQUIRED_FONTS_FAILED", 2087);
		errorCodes.put("E_PDFHOST_DOCUMENT_LOADS_FAILED", 2088);
		errorCodes.put("E_PDFHOST_INITIALIZE_DOCUMENT_FAILED", 2089);
		errorCodes.put("E_PDFHOST_INITIALIZE_RENDERER_FAILED", 2090);
		errorCodes.put("W_ADEPT_CORE_NO_LOAN_TOKENS_FOUND", 2091);
		errorCodes.put("W_ADEPT_CORE_LOAN_TOKEN_NOT_FOUND", 2092);
		errorCodes.put("E_PKG_BAD_REF", 8000);

        // Bound to the main looper, so any Runnable posted here runs on the UI thread even when it
        // is posted from the background thread.
        mainHandler = new Handler(Looper.getMainLooper());
        // The thread must be started before getLooper, because HandlerThread.getLooper returns
        // null for a thread that is not running.
        final HandlerThread handlerThread = new HandlerThread("ReaderUtils-BG");
        handlerThread.start();
        ReaderUtils.backgroundHandler = new Handler(handlerThread.getLooper());
        maxOpenHistory = 5;
    }

    /**
     * Dismisses only when the context is not an Activity or the Activity is neither finishing nor
     * destroyed, since dismissing a dialog whose window is gone can throw. The reference is
     * cleared either way, so the next show starts fresh.
     */
    private static void dismissExtractDialog(final Context context) {
        Log.d("ReaderUtils", "cleanUpExtractDialog");
        if (ReaderUtils.extractDialog != null) {
            if (!(context instanceof Activity) || ((!((Activity) context).isFinishing()) && (!((Activity) context).isDestroyed()))) {
                ReaderUtils.extractDialog.dismiss();
            }
            ReaderUtils.extractDialog = null;
        }
    }

    public static Uri toFileUri(final String path, final String mimeType) {
        return Uri.parse("file://" + path);
    }

    /**
     * Swaps the stored book type in the package's "_preferences" file (multi-process mode) and
     * returns the previous value, or -1 if none was stored. doLaunchReader passes 0 for ePub, 1
     * for PDF, 2 for newspaper and 3 for DRP. commit writes synchronously, so the next launch
     * reads the new value.
     */
    private static int getAndSetBookOpenedEvent(final Context context, final int bookType) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        final int int1 = sharedPreferences.getInt("com.bn.intent.action.BOOK_OPENED_EVENT", -1);
        sharedPreferences.edit().putInt("com.bn.intent.action.BOOK_OPENED_EVENT", bookType).commit();
        return int1;
    }

    /**
     * Reads the "forceColorEpd" setting through the application context, default false, and caches
     * it for isForceColorOff.
     */
    public static void loadForceColorEpd() {
        ReaderUtils.forceColorEpdCache = SettingsAccessor.getBooleanSetting(NookApplication.getContext(), "forceColorEpd", false);
    }

    /**
     * Builds a minimal sideloaded product for a file the media database doesn't know. An empty
     * title falls back to the file name, the launcher type stays null so the MIME type later comes
     * from the path, and the last-accessed date is set to now.
     */
    private static ProductModel buildProduct(final String ean, final String path, final String coverImageUri, final String thumbImageUri, final String author, final String title, final long publicationDate, final boolean sideloaded, final boolean sample) {
        String fileName;
        if (TextUtils.isEmpty(title)) {
            fileName = FileUtils2.getFileName(path);
        } else {
            fileName = title;
        }
        return new ParcelableProduct.ProductBuilder().setEan(ean).setProductEan(ean).setLocalFilePathRaw(path).setLauncherType(null).setCoverImageUri(coverImageUri).setThumbImageUri(thumbImageUri).setProductType(0).setAuthor(author).setTitle(fileName).setPublicationDate(publicationDate).setIsSideloaded(sideloaded).setLockerStatus(0).setDateLastAccessed(System.currentTimeMillis()).setIsSample(sample).build();
    }

    /**
     * Always throws StatusException with status -1. loadBook treats any status other than -11 as
     * non-fatal.
     */
    private static void throwUnlockFailure(final Context context) {
        throw new StatusException(-1);
    }

    /**
     * Runs on an AsyncTask worker thread. Without a history log, the book is checked by the engine
     * through loadBook. With a log, a path not yet listed is appended (evicting the oldest entry
     * when the list is full) and checked by the engine. A path already listed moves to the end and
     * counts as ready without an engine check. In every case config.xml is rewritten first. The
     * activity starts only when the result is 0.
     */
    private static void launchEpibReader(final Context context, final String path, final String ean, final ParcelableProduct parcelableProduct, final Bundle bundle) {
        int loadBook;
        if (!FileUtils2.fileExists(NookApplication.getMainFilePath() + "/epib/logs/epib_open_history.log")) {
            writeConfigFile(context, path, ean);
            loadBook = loadBook(context, path);
            new ArrayList<String>().add(path);
        } else {
            loadBook = -1;
            try {
                final List lines = FileUtils2.readLines(NookApplication.getMainFilePath() + "/epib/logs/epib_open_history.log");
                boolean notInHistory = true;
                int historyIndex = -1;
                // The path comparison ignores case, and when a path appears more than once the
                // last match's index is kept.
                for (int i = 0; i < lines.size(); ++i) {
                    if (((String) lines.get(i)).equalsIgnoreCase(path)) {
                        notInHistory = false;
                        historyIndex = i;
                    }
                }
                if (notInHistory) {
                    // With maxOpenHistory 5 and entries [a,b,c,d,e], opening f removes a, appends
                    // f and deletes epib/<folder of a>/ under the main files path.
                    if (lines.size() >= ReaderUtils.maxOpenHistory) {
                        // evict the oldest extracted book
                        final String oldestDir = NookApplication.getMainFilePath() + "/epib/" + toEpibDirName((String) lines.get(0)) + "/";
                        lines.remove(0);
                        lines.add(path);
                        FileUtils2.deleteDirectory(new File(oldestDir));
                    } else {
                        lines.add(path);
                    }
                    writeConfigFile(context, path, ean);
                    loadBook = loadBook(context, path);
                } else {
                    // Already extracted: the entry moves to the most-recent end and loadBook is
                    // skipped, so loadBook is left at 0.
                    lines.remove(historyIndex);
                    lines.add(path);
                    writeConfigFile(context, path, ean);
                    loadBook = 0;
                }
            } catch (IOException ex) {
                Log.d("ReaderUtils", "doLaunchEPibReader: " + ex.toString());
            }
        }
        // Any non-zero result (1 from loadBook, -1 from a read error) ends here with no toast.
        if (loadBook == 0) {
            final Intent intent = new Intent("android.intent.action.MAIN");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClassName(ReaderUtils.appPackage, "com.lorvoro.fava.AppEntry");
            intent.putExtras(bundle);
            // The "EAN" extra is filled from getPath, the same value doLaunchReader uses as the
            // EAN.
            intent.putExtra("EAN", parcelableProduct.getPath());
            intent.setData(toFileUri(path, "application/epib"));
            applyMultiWindowZone(context, intent);
            adjustMultiWindow(context);
            // Package check before starting; when it fails, the 4004 toast is posted 200 ms later
            // on the main handler.
            if (isPackageInstalled(context, intent.getComponent().getPackageName())) {
                reportContentOpened(parcelableProduct, ean, bundle, 8, "EPIB");
                ReadingStatusStore.recordBookOpened(context, ean, parcelableProduct.isStandalone());
                context.startActivity(intent);
            } else {
                reportErrorWithDelay(context, parcelableProduct, context.getString(StringResources.reader_utils_package_not_installed_error), 4004, 200);
            }
        }
    }

    /**
     * Written with commit, so the value is on disk before the launch goes on.
     */
    private static void saveCurrentReadEan(Context context, String ean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_current_read_ean", ean).commit();
    }

    /**
     * Central launch path. It resolves the file path and MIME type, then either shows the
     * extraction dialog, runs the ePib or AMV launch in an AsyncTask, starts the ofip reader
     * directly, or builds a VIEW intent whose target class depends on the type. fromStore picks
     * the raw file path over the local one and skips the last-access update. Callers pass a
     * non-null bundle; it gets the serialized product added to it.
     */
    private static void doLaunchReader(final Context context, final ParcelableProduct parcelableProduct, final Bundle bundle, final boolean fromStore) {
        Log.d("ReaderUtils", "doLaunchReader(Context, ParcelableProduct, Bundle, boolean)");
        final boolean standalone = parcelableProduct.isStandalone();
        final String ean = parcelableProduct.getPath();
        final String downloadKey = parcelableProduct.getDownloadKey();
        final String path = fromStore ? parcelableProduct.getRawFilePath() : parcelableProduct.getLocalFilePath();
        final String title = parcelableProduct.getTitle();
        // Audiobooks return here with no launch and no error.
        if (parcelableProduct.isAudiobook()) {
            return;
        }
        String productLauncherType;
        // A launcher type that throws is treated like a missing one, which later lets content
        // sniffing or the path decide.
        try {
            productLauncherType = parcelableProduct.getLauncherType();
        } catch (Exception ex) {
            Log.e("ReaderUtils", "doLaunchReader: Exception in getting launcher type. " + ex);
            productLauncherType = null;
        }
        if (DebugConfig.DEBUG) {
            Log.x("ReaderUtils", "doLaunchReader: Format Type: " + parcelableProduct.getFormatType());
        }
        AnalyticsManager.getInstance().contentConsumedData.startProductOpenTimer();
        // Sideloaded files without a launcher type are sniffed by content. For example a detected
        // EPIB type maps to "epib", and launcherMimeTypes then gives "application/epib" whatever
        // the file is named.
        final String launcherType = standalone && productLauncherType == null ? launcherTypeToName(ContentUtil.detectContentType(path)) : productLauncherType;
        // A missing or empty path skips everything down to the 4002 "missing file" error at the
        // end.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            final String mimeType = resolveMimeType(launcherType, path);
            // An unknown type reports 4001 with the path formatted into the message and stops
            // before the current-read EAN is saved.
            if (TextUtils.isEmpty(mimeType)) {
                Log.w("ReaderUtils", "File with unsupported MIME type: " + path);
                reportError(context, parcelableProduct, String.format(context.getString(StringResources.reader_utils_unsupported_mime_type_error), path), 4001);
                return;
            }
            saveCurrentReadEan(context, ean);
            String seriesNumber;
            // Magazine types set the access-update flag before the extraction check, so it stays
            // set even when launching is left to the poller.
            if ("application/amv".equals(mimeType) || "application/ofip".equals(mimeType)) {
                ReaderUtils.accessUpdatePending = true;
                // While the product is still extracting and an Activity can host a fragment, the
                // launch is handed to ExtractDialogFragment, whose poller starts the reader once
                // the state changes.
                if (PurchaseDownloadInstallManager.getInstance().getState(ean) == DownloadState.EXTRACTING && context instanceof Activity) {
                    final FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                    final FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                    // Any earlier fragment with the same tag is removed in the same transaction,
                    // so only one extraction dialog is ever attached.
                    final Fragment fragmentByTag = fragmentManager.findFragmentByTag("extract_dialog");
                    if (fragmentByTag != null) {
                        beginTransaction.remove(fragmentByTag);
                    }
                    beginTransaction.addToBackStack(null);
                    ReaderUtils.extractFragment = new ExtractDialogFragment();
                    // The third init argument is stored in the fragment's ean field; here the
                    // resolved MIME type is passed, and the poller compares that field to the AMV
                    // type.
                    ReaderUtils.extractFragment.init(context, parcelableProduct, mimeType, fromStore, bundle);
                    ReaderUtils.extractFragment.show(beginTransaction, "extract_dialog");
                    return;
                }
                // The series number becomes the analytics payload for the magazine viewers; if it
                // can't be read, the launch goes on without one.
                try {
                    seriesNumber = parcelableProduct.getSeriesNumber();
                } catch (Exception ex) {
                    if (!standalone && DebugConfig.DEBUG) {
                        Log.w("ReaderUtils", "doLaunchReader: Launched AMV/WW without analytics: ", ex);
                    }
                    seriesNumber = null;
                }
            } else {
                seriesNumber = null;
            }
            final String analytics = seriesNumber;
            if ("application/epib".equals(mimeType)) {
                ReaderUtils.accessUpdatePending = true;
                Log.x("ReaderUtils", "doLaunchReader: Launching ePib reader with " + path);
                final File file = new File(path);
                // File names containing #, %, <, >, ? or / are refused with error 4003 and never
                // reach the ePib reader.
                final boolean notSafe = Pattern.compile(".*[#%<>?\\/].*").matcher(file.getName()).matches();
                Log.d("ReaderUtils", "doLaunchReader: Launching ePib: name = " + file.getName() + ", notSafe? " + notSafe);
                if (!notSafe) {
                    // The engine check and the extraction run off the UI thread; the progress
                    // dialog is created and dismissed on the UI thread around them.
                    new AsyncTask<Void, Void, Void>() {
                        LoadingDialog progressDialog = null;

                        @Override
                        protected Void doInBackground(final Void... array) {
                            // extractAIR runs before the ePib launch on the worker thread.
                            NookApplication.extractAIR();
                            try {
                                launchEpibReaderStatic(context, path, ean, parcelableProduct, bundle);
                            } catch (Exception ex) {
                                Log.e("ReaderUtils", "doLaunchReader: Error launching the ePib reader. ", ex);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(final Void unused) {
                            // Dismiss errors are swallowed because the hosting window may already
                            // be gone by the time the task finishes.
                            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                                try {
                                    this.progressDialog.dismiss();
                                } catch (Throwable t) {
                                    // the window may already be gone
                                }
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            Window window;
                            if (context instanceof Activity) {
                                window = ((Activity) context).getWindow();
                            } else {
                                window = null;
                            }
                            // The dialog is shown only for an Activity with an active window; a
                            // failure to show it is recorded as a breadcrumb and the launch
                            // continues without it.
                            if (window != null && window.isActive()) {
                                Log.v("ReaderUtils", "Showing progress dialog");
                                try {
                                    this.progressDialog = LoadingDialog.show(context, "", context.getString(StringResources.reader_opening_book_dialog), true, false);
                                } catch (RuntimeException ex) {
                                    CrashTracker.leaveBreadcrumb("Can't show open book dialog, exception:" + ex.getMessage());
                                    Log.e("ReaderUtils", "doLaunchReader", ex);
                                    this.progressDialog = null;
                                }
                            } else {
                                Log.w("ReaderUtils", "doLaunchReader: Not showing progress dialog because context is not an Activity, or it doesn't have a valid window!");
                            }
                        }
                    }.execute(new Void[0]);
                } else {
                    reportError(context, parcelableProduct, context.getString(StringResources.reader_utils_invalid_epib_filename_error), 4003);
                }
            } else if ("application/ofip".equals(mimeType)) {
                Log.d("ReaderUtils", "doLaunchReader: Launching WWReader with " + path);
                launchWwReader(context, ean, path, title, parcelableProduct, analytics, bundle);
            } else if ("application/amv".equals(mimeType)) {
                // AMV launches show the plain extraction dialog on the UI thread, extract and
                // start the viewer on a worker thread, then dismiss the dialog in onPostExecute.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPostExecute(final Void unused) {
                        dismissExtractDialogStatic(context);
                    }

                    @Override
                    protected void onPreExecute() {
                        Window window;
                        if (context instanceof Activity) {
                            window = ((Activity) context).getWindow();
                        } else {
                            window = null;
                        }
                        if (window != null && window.isActive()) {
                            Log.d("ReaderUtils", "doLaunchReader: show extracting dialog...");
                            setExtractDialog(createExtractDialog(context, parcelableProduct));
                            getExtractDialog().setCancelable(false);
                            getExtractDialog().show();
                        } else {
                            Log.x("ReaderUtils", "doLaunchReader: Not showing progress dialog because context is not an Activity, or it doesn't have a valid window!");
                        }
                    }

                    @Override
                    protected Void doInBackground(final Void... array) {
                        NookApplication.extractAIR();
                        try {
                            launchAmvStatic(context, ean, path, parcelableProduct, analytics, bundle);
                        } catch (Exception ex) {
                            Log.e("ReaderUtils", "doLaunchReader: Error launching the AMV reader", ex);
                        }
                        return null;
                    }
                }.execute(new Void[0]);
            } else {
                // Every other type goes through a VIEW intent. Types that none of the branches
                // below give a class name stay implicit (for example "text/plain" for a .txt
                // file), so the system resolves the handling app.
                final Intent intent = new Intent("android.intent.action.VIEW");
                Log.d("ReaderUtils", "doLaunchReader: Launching Reader with " + path);
                AnalyticsManager.getInstance().contentConsumedData.startProductOpenTimer();
                if ("video/wvm".equals(mimeType)) {
                    Log.d("ReaderUtils", "doLaunchReader: Launching VODPlayer");
                    intent.setClassName(AppPackages.APP_PACKAGE, "com.lorvoro.vodplayer.app.MovieActivity");
                } else {
                    // DRP goes to the reader package only while hasFeature(21) is true; otherwise
                    // it takes the newspaper branch further down.
                    final boolean drpSupported = NookApplication.hasFeature(21);
                    final String readerActivity = "com.bn.nook.reader.activities.ReaderActivity";
                    if (drpSupported && "application/drp".equals(mimeType)) {
                        Log.d("ReaderUtils", "doLaunchReader: Launching Reader with DRP content");
                        final int format = parcelableProduct.getFormat();
                        setDrpTypeChanged(context, getAndSetBookOpenedEvent(context, 3));
                        // With the EPD display enabled, DRP content opens in the common
                        // ReaderActivity instead of the DRP-specific one.
                        intent.setClassName(ReaderUtils.readerPackage, !EpdUtils.isEnabled() ? "com.bn.nook.drpreader.DRPReaderActivity" : readerActivity);
                        intent.putExtra("product_details_type", Integer.toString(format));
                        intent.putExtra("product_details_ean", ean);
                        fillOptionalAttributes(parcelableProduct, intent);
                        AnalyticsManager.getInstance().contentConsumedData.startOpenTimer();
                        CrashTracker.leaveBreadcrumb("Open: " + ean);
                    } else if (!"application/epub".equals(mimeType) && (!"application/kepub".equals(mimeType) || !"epub3".equals(launcherType))) {
                        if ("application/pdf".equals(mimeType)) {
                            final int bookType = getAndSetBookOpenedEvent(context, 1);
                            Log.d("ReaderUtils", "doLaunchReader: Launching Reader with PDF content");
                            setPdfTypeChanged(context, bookType);
                            AnalyticsManager.getInstance().contentConsumedData.startOpenTimer();
                            CrashTracker.leaveBreadcrumb("Open: " + ean);
                            intent.setClassName(ReaderUtils.readerPackage, "com.bn.nook.reader.activities.ReaderActivity");
                        } else if (("application/newspaper+epub".equals(mimeType) && NookApplication.hasFeature(36)) || ("application/drp".equals(mimeType) && !NookApplication.hasFeature(21))) {
                            final int bookType = getAndSetBookOpenedEvent(context, 2);
                            Log.d("ReaderUtils", "doLaunchReader: Launching Reader with newspaper content");
                            ReaderUtils.accessUpdatePending = true;
                            setEpubTypeChanged(context, bookType);
                            intent.putExtra("EAN", ean);
                            intent.putExtra("product_details_ean", parcelableProduct.getPath());
                            if (EpdUtils.isEnabled()) {
                                intent.setClassName(ReaderUtils.newspaperPackage, "com.lorvoro.lib.newspaper.EpdSectionListActivity");
                            } else if (bundle.getBoolean("launch_from_eob", false)) {
                                intent.setClassName(ReaderUtils.newspaperPackage, "com.bn.nook.reader.activities.ReaderActivity");
                            } else {
                                intent.setClassName(ReaderUtils.newspaperPackage, "com.lorvoro.lib.newspaper.SectionListActivity");
                            }
                        }
                    } else {
                        // Previous type 1 (PDF) or 3 (DRP) marks a type change; previous ePub,
                        // newspaper or none does not.
                        final int bookType = getAndSetBookOpenedEvent(context, 0);
                        Log.d("ReaderUtils", "doLaunchReader: Launching Reader with ePub content");
                        setEpubTypeChanged(context, bookType);
                        boolean fixedLayout = false;
                        String formatCode;
                        try {
                            // Fixed layout means the "epub3" launcher type, or the "epub" launcher
                            // type with a kids format code from getEan2. If reading the product
                            // throws, the EPUB file itself is inspected instead and the format
                            // code is logged as empty.
                            fixedLayout = "epub3".equals(launcherType) || ("epub".equals(launcherType) && ProductModel.isKidsFormat(parcelableProduct.getEan2()));
                            formatCode = parcelableProduct.getEan2();
                        } catch (Exception ex) {
                            Log.e("ReaderUtils", "doLaunchReader: Determine ePub3 content failed: " + ex);
                            formatCode = "";
                            if (!fixedLayout) {
                                fixedLayout = SideLoadingUtils.createFromEpub(path).isFixedLayout();
                            }
                        }
                        final String message = "doLaunchReader: Launching Reader with ePub content. Book type changed? " + ReaderUtils.bookTypeChanged + ", book type: " + bookType + ", launcher type: " + launcherType + ", format code: " + formatCode;
                        Log.d("ReaderUtils", message);
                        CrashTracker.leaveBreadcrumb(message);
                        if (fixedLayout) {
                            // When hasFeature(56) is false and the device can't show fixed layout,
                            // an error dialog is shown instead of launching; this needs an
                            // Activity context.
                            if (!NookApplication.hasFeature(56) && context instanceof Activity && IntentUtils.isFixedLayoutUnsupported(context)) {
                                new NookAlertDialog.Builder(context).setTitle4(context.getString(StringResources.dialog_error_unsupported_title)).setMessage2(context.getString(StringResources.dialog_error_unsupported_message)).setNegativeButton(StringResources.ok, null).setCancelable(false).create().show();
                                return;
                            }
                            // Fixed-layout launches announce themselves by broadcast and force the
                            // 300 ms delayed start.
                            final Intent epub3Intent = new Intent("com.bn.intent.action.EPUB3_LAUNCH");
                            epub3Intent.putExtra("EAN", ean);
                            IntentUtils.sendBroadcast(context, epub3Intent);
                            ReaderUtils.bookTypeChanged = true;
                        }
                        AnalyticsManager.getInstance().contentConsumedData.startOpenTimer();
                        CrashTracker.leaveBreadcrumb("Open: " + ean);
                        intent.setClassName(ReaderUtils.readerPackage, fixedLayout ? "com.bn.nook.reader.epub3.EPub3ReaderActivity" : "com.bn.nook.reader.activities.ReaderActivity");
                    }
                }
                intent.setDataAndType(toFileUri(path, mimeType), mimeType);
                // ".acsm" fulfilment files go to the fulfilment activity and get none of the flags
                // below. Other types get NEW_TASK when the context is not an Activity, CLEAR_TOP
                // unless they are an office document or PDF type, and always SINGLE_TOP.
                if (!"application/vnd.adobe.adept+xml".equals(mimeType)) {
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    if (!"application/msword".equals(mimeType) && !"application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType) && !"application/vnd.ms-word.document.macroEnabled.12".equals(mimeType) && !"application/vnd.ms-powerpoint".equals(mimeType) && !"application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType) && !"application/vnd.ms-powerpoint.presentation.macroEnabled.12".equals(mimeType) && !"application/vnd.ms-powerpoint".equals(mimeType) && !"application/vnd.openxmlformats-officedocument.presentationml.slideshow".equals(mimeType) && !"application/vnd.ms-powerpoint.slideshow.macroEnabled.12".equals(mimeType) && !"application/vnd.ms-excel".equals(mimeType) && !"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType) && !"application/vnd.ms-excel.sheet.macroEnabled.12".equals(mimeType) && !"application/vnd.openxmlformats-officedocument.wordprocessingml.template".equals(mimeType) && !"application/vnd.ms-word.template.macroEnabled.12".equals(mimeType) && !"application/vnd.openxmlformats-officedocument.presentationml.template".equals(mimeType) && !"application/vnd.ms-powerpoint.template.macroEnabled.12".equals(mimeType) && !"application/vnd.openxmlformats-officedocument.spreadsheetml.template".equals(mimeType) && !"application/vnd.ms-excel.template.macroEnabled.12".equals(mimeType) && !"application/pdf".equals(mimeType)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    intent.setClassName(ReaderUtils.adePackage, "com.bn.nook.reader.adeactivation.AdeFulfillmentActivity");
                }
                // The product travels as a byte array in the caller's bundle, which is changed
                // here before being copied into the intent extras.
                bundle.putByteArray("marshalledParcelableProduct", parcelableProduct.toBytes());
                if (context instanceof Activity) {
                    intent.putExtra("prevScreen", ((Activity) context).getLocalClassName());
                }
                intent.putExtras(bundle);
                Log.d("ReaderUtils", "doLaunchReader: Intent fired at:  " + System.currentTimeMillis() + ", path: " + path + ", mime-type: " + mimeType + ", launcher Type: " + launcherType + ", Book type changed? " + ReaderUtils.bookTypeChanged);
                try {
                    // When the book type changed, a BOOK_TYPE_CHANGED_EVENT broadcast went out
                    // just before, and the start is posted 300 ms later on the main handler.
                    if (ReaderUtils.bookTypeChanged) {
                        ReaderUtils.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivityDelayed(context, intent);
                            }
                        }, 300L);
                    } else {
                        Log.d("ReaderUtils", "doLaunchReader: Intent fired no delay");
                        context.startActivity(intent);
                    }
                    // Cleared right after the post, before the delayed start runs, so the next
                    // launch starts from false.
                    ReaderUtils.bookTypeChanged = false;
                } catch (Exception ex) {
                    Log.d("ReaderUtils", "doLaunchReader", ex);
                }
            }
            // Library launches that reach this point update the last-accessed date on the
            // background thread. Launches handed to the extraction dialog, or stopped by the
            // fixed-layout dialog, returned earlier and skip it.
            if (!fromStore) {
                ReaderUtils.backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ReaderUtils.updateLastAccessed(path, standalone, context, ean, downloadKey);
                    }
                });
            }
            return;
        }
        Log.w("ReaderUtils", "doLaunchReader: Invalid file path: " + path);
        // The product title, not the path, is formatted into the 4002 message.
        reportError(context, parcelableProduct, String.format(context.getString(StringResources.reader_utils_missing_file_url_error), title), 4002);
    }

    /**
     * Reports an open with the special-format and manga flags false; reportContentConsumed still
     * replaces the special-format flag with the product's own value when it can read it.
     */
    public static void reportContentOpened(final ParcelableProduct parcelableProduct, final String ean, final Bundle bundle, final int productType, final String fileFormatType) {
        reportContentConsumed(parcelableProduct, ean, bundle, productType, fileFormatType, false, false);
    }

    /**
     * Accepts an Intent or a Bundle and writes the same three keys to whichever it is; any other
     * object leaves nothing written. Each key has its own try, so a product lacking one attribute
     * still gets the others.
     */
    private static void fillOptionalAttributes(final ParcelableProduct parcelableProduct, final Object o) {
        Intent intent;
        if (o instanceof Intent) {
            intent = (Intent) o;
        } else {
            intent = null;
        }
        Bundle bundle;
        if (o instanceof Bundle) {
            bundle = (Bundle) o;
        } else {
            bundle = null;
        }
        try {
            if (bundle != null) {
                bundle.putString("product_details_author", parcelableProduct.getBrand());
            }
            if (intent != null) {
                intent.putExtra("product_details_author", parcelableProduct.getBrand());
            }
        } catch (Exception ex) {
            Log.d("ReaderUtils", "fillBundleWithOptionalAttributes: no author");
        }
        try {
            if (bundle != null) {
                bundle.putString("product_details_publisher", parcelableProduct.getFullTitle());
            }
            if (intent != null) {
                intent.putExtra("product_details_publisher", parcelableProduct.getFullTitle());
            }
        } catch (Exception ex2) {
            Log.d("ReaderUtils", "fillBundleWithOptionalAttributes: no publisher");
        }
        try {
            if (bundle != null) {
                bundle.putString("product_details_title", parcelableProduct.getTitle());
            }
            if (intent != null) {
                intent.putExtra("product_details_title", parcelableProduct.getTitle());
            }
        } catch (Exception ex3) {
            Log.d("ReaderUtils", "fillBundleWithOptionalAttributes: no title");
        }
    }

    /**
     * Sends one content-consumed analytics event. Progress is a whole-number percentage: page 37
     * of 250 gives 37*100/250 = 14, and a page count of 0 or less gives 0. The screen is
     * "prevScreen" from the bundle when present, else the current screen, and null when there is
     * no bundle. The consumed-data record is cleared and restarted before the report.
     */
    public static void reportContentConsumed(final ParcelableProduct parcelableProduct, final String ean, final Bundle bundle, final int productType, final String fileFormatType, boolean specialFormat, final boolean manga) {
        boolean part = false;
        String brand = "";
        String fullTitle = "";
        String title = "";
        boolean keyPressed = false;
        int progress = 0;
        // attributes are read in order; the first missing one stops the rest
        try {
            part = parcelableProduct.isPart();
            brand = parcelableProduct.getBrand();
            fullTitle = parcelableProduct.getFullTitle();
            title = parcelableProduct.getTitle();
            if (parcelableProduct.getPageCount2() > 0) {
                progress = parcelableProduct.getPageNumber2() * 100 / parcelableProduct.getPageCount2();
            } else {
                progress = 0;
            }
            specialFormat = parcelableProduct.isSpecialFormat();
        } catch (Exception ex) {
            // keep the values read so far
        }
        String currentScreen;
        if (bundle != null) {
            if (bundle.containsKey("currentRead_keyPressed")) {
                keyPressed = bundle.getBoolean("currentRead_keyPressed", false);
            }
            if (bundle.containsKey("prevScreen")) {
                currentScreen = bundle.getString("prevScreen");
            } else {
                currentScreen = AnalyticsManager.sCurrentScreen;
            }
        } else {
            currentScreen = null;
        }
        AnalyticsManager.getInstance().contentConsumedData.clear();
        AnalyticsManager.getInstance().contentConsumedData.setStartTime();
        AnalyticsManager.reportContentConsumed(ean, productType, part, "", brand, fullTitle, title, keyPressed, currentScreen, parcelableProduct.isStandalone(), false, fileFormatType, progress, MediaDrmIdDescription.from(parcelableProduct), specialFormat, manga);
    }

    /**
     * Asks the running reader to finish and leave the recents list, by broadcast only.
     */
    public static void finishAndRemoveReader(final Context context) {
        IntentUtils.sendBroadcast(context, new Intent("com.bn.intent.action.FINISH_AND_REMOVE_READER"));
    }

    private static void setNeedsUnlock(final boolean needsUnlock) {
        ReaderUtils.needsUnlock = needsUnlock;
    }

    /**
     * Asks the running reader to finish, by broadcast; ensureBookReady sends the same action
     * before opening a book in the engine.
     */
    public static void finishReader(final Context context) {
        IntentUtils.sendBroadcast(context, new Intent("com.bn.intent.action.FINISH_READER"));
    }

    /**
     * Gives the toolbar's first AppCompatTextView child the shared title id so it can be found by
     * that id. toolbarId must name a Toolbar in the activity's current layout, or findViewById
     * yields null.
     */
    public static void fixToolbarTitleId(final Activity activity, final int toolbarId) {
        final Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            final View child = toolbar.getChildAt(i);
            if (child instanceof AppCompatTextView) {
                child.setId(ViewIds.tool_bar_title);
                break;
            }
        }
    }

    public static String getCbzMimeType() {
        return "application/cbz";
    }

    /**
     * Writes with apply, so the value is visible in memory at once but reaches disk
     * asynchronously.
     */
    public static void setOpenFailCount(@NonNull final Context context, @NonNull final String key, final int count) {
        final SharedPreferences.Editor editor = getOpenFailPrefs(context).edit();
        editor.putInt(key, count);
        editor.apply();
    }

    /**
     * The hashes unlockContent tries one by one when a protected ePib book needs unlocking.
     */
    public static Vector<String> getRecentFiles(final Context context) {
        return DeviceManager.getCCHashes(context);
    }

    /** The app's own files folder, where the content it downloads is kept. */
    public static String getStoragePathValue() {
        return NookApplication.getMainFilePath();
    }

    /**
     * The storage a content file is kept in: the app's own folder for a file under it, else the
     * folder that holds the file.
     */
    public static String getContentPath(final String path) {
        // With root "/data/app/files", "/data/app/files/books/a.epub" gives the root, and
        // "/sdcard/Books/a.epub" gives "/sdcard/Books". The "/" added after root stops
        // "/data/app/files2/x" from counting as under it. A bare "a.epub" has no parent and gives
        // "". path must not be null.
        final String root = getStoragePathValue();
        if (root != null && path.startsWith(root + "/")) {
            return root;
        }
        final String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /**
     * Both values are replaced together; either may be null.
     */
    public static void setPendingIds(final String pendingBookId, final String pendingBookName) {
        ReaderUtils.pendingBookId = pendingBookId;
        ReaderUtils.pendingBookName = pendingBookName;
    }

    /**
     * Takes the text after the last '/' (char code 47), drops the last 5 characters and turns dots
     * into underscores. For example "/s/My.Book_epib.epub" gives "My_Book_epib". A name shorter
     * than five characters makes substring throw.
     */
    private static String toEpibDirName(final String path) {
        return path.substring(path.lastIndexOf(47) + 1, path.length() - 5).replace('.', '_');
    }

    /**
     * From an Activity the result comes back under request code 1004; otherwise the intent starts
     * in a new task and no result is returned.
     */
    public static void launchAdeActivation(final Context context, final boolean launchReader) {
        final Intent intent = new Intent();
        intent.setAction("com.encore.intent.action.adeactivation");
        intent.putExtra("com.lorvoro.intent.extra.LAUNCH_ADE_LAUNCH_READER", launchReader);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1004);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Checks in order: the newspaper pattern (with hasFeature(36)), then the launcher-type table,
     * then getMimeType on the path. A null path is matched as "". For example launcher type "epib"
     * gives "application/epib" whatever the path, while an unlisted launcher type such as "pdf"
     * falls through to the path.
     */
    public static String resolveMimeType(final String launcherType, final String path) {
        String pathOrEmpty = path;
        if (path == null) {
            pathOrEmpty = "";
        }
        String mimeType;
        if (ReaderUtils.enhsPattern.matcher(pathOrEmpty).matches() && NookApplication.hasFeature(36)) {
            mimeType = "application/newspaper+epub";
        } else {
            if (launcherType != null) {
                final String launcherMimeType = (String) ReaderUtils.launcherMimeTypes.get(launcherType);
                mimeType = launcherMimeType;
                Log.d("ReaderUtils", "Obtained mime type " + launcherMimeType + " for launcher type " + launcherType);
            } else {
                mimeType = null;
            }
            if (mimeType == null) {
                return getMimeType(pathOrEmpty);
            }
        }
        return mimeType;
    }

    /**
     * Adds NEW_TASK only for non-Activity contexts, which have no task to start into.
     */
    public static void launchAccountSettings(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("com.lorvoro.intent.action.settings.LIST_ACCOUNT");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Empty, null and unknown keys all give -1, so callers can't tell an unknown name from no
     * name.
     */
    public static int getErrorCode(final String key) {
        int code;
        if (!TextUtils.isEmpty(key) && ReaderUtils.errorCodes.containsKey(key)) {
            code = (Integer) ReaderUtils.errorCodes.get(key);
        } else {
            code = -1;
        }
        return code;
    }

    /**
     * Zero delay: the toast is queued on the main handler right away.
     */
    private static void reportError(final Context context, final ProductModel info, final String text, final int code) {
        reportErrorWithDelay(context, info, text, code, 0);
    }

    /**
     * Returns a new set on each call, holding only JPEG, PNG and GIF even though the extension
     * table also lists BMP.
     */
    public static Set<String> getImageMimeTypes() {
        final HashSet<String> set = new HashSet<String>();
        set.add("image/jpeg");
        set.add("image/png");
        set.add("image/gif");
        return set;
    }

    /**
     * The toast is always posted to the main handler, so this works from any thread; a negative
     * delay becomes 0. The analytics event goes out only for a non-null product whose isRentable
     * is true, with the code formatted into the error domain string.
     */
    private static void reportErrorWithDelay(final Context context, final ProductModel info, final String text, final int code, final int delayMillis) {
        ReaderUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showToast(context, text);
            }
        }, (delayMillis > 0) ? delayMillis : 0);
        if (info != null && info.isRentable()) {
            AnalyticsManager.reportErrorOccurredEvent(new AnalyticsManager.ErrorOccurredInfo("com.bn.CommonReader.ErrorDomain #" + code, context.getString(StringResources.title_e_generic), text, info.getPath(), String.valueOf(info.getEndPosition()), info.getFormatType(), MediaDrmIdDescription.from(info), info.getProductTypeName()));
        }
    }

    public static String getPendingBookId() {
        return ReaderUtils.pendingBookId;
    }

    /**
     * Looks the product up by EAN so the analytics part can run; an empty EAN skips the lookup and
     * shows only the toast.
     */
    private static void reportErrorForEan(final Context context, final String ean, final String text, final int code) {
        reportErrorForEanWithDelay(context, ean, text, code, 0);
    }

    public static String getPendingBookName() {
        return ReaderUtils.pendingBookName;
    }

    private static void reportErrorForEanWithDelay(final Context context, final String ean, final String text, final int code, final int delayMillis) {
        ProductModel parcelableProductByEan = null;
        if (!TextUtils.isEmpty(ean)) {
            parcelableProductByEan = ProductUtils.getParcelableProductByEan(context, ean);
        }
        reportErrorWithDelay(context, parcelableProductByEan, text, code, delayMillis);
    }

    /**
     * DRP gives "drp", NEWSPAPER and EPUB both give "epub", EPIB gives "epib", and anything else
     * gives null. A null contentType throws at the first equals.
     */
    public static String launcherTypeToName(final ContentUtil.ContentType contentType) {
        String name;
        if (contentType.equals(ContentUtil.ContentType.DRP)) {
            name = "drp";
        } else if (!contentType.equals(ContentUtil.ContentType.NEWSPAPER) && !contentType.equals(ContentUtil.ContentType.EPUB)) {
            if (contentType.equals(ContentUtil.ContentType.EPIB)) {
                name = "epib";
            } else {
                name = null;
            }
        } else {
            name = "epub";
        }
        return name;
    }

    /**
     * Tries every recent-file hash and keeps going after a success. The pending hash is tried only
     * when none worked. If nothing unlocks, it throws status -11, which loadBook turns into
     * failure code 1.
     */
    private static void unlockContent(final Context context) {
        boolean unlocked = false;
        for (final String hash : getRecentFiles(context)) {
            try {
                tryUnlock(context, hash);
                unlocked = true;
            } catch (Exception ex) {
                Log.e("ReaderUtils", "unlockContent" + ex);
            }
        }
        if (!unlocked && ReaderUtils.pendingUnlockHash != null) {
            try {
                tryUnlock(context, ReaderUtils.pendingUnlockHash);
                unlocked = true;
            } catch (Exception ex2) {
                Log.e("ReaderUtils", "unlockContent" + ex2);
            }
        }
        if (!unlocked) {
            throw new StatusException(-11);
        }
    }

    /**
     * The order matters: the name patterns, then magazine and folio folders, then the extension.
     * For example "/x/t_epib.epub" gives the epib type before the ".epub" extension is consulted,
     * and "/x/notes.TXT" gives "text/plain" after lowercasing. No extension, or an unknown one,
     * gives null. path must be non-null.
     */
    public static String getMimeType(final String path) {
        Log.d("ReaderUtils", "getMimeType : " + path);
        if (ReaderUtils.drpPattern.matcher(path).matches() || ReaderUtils.cdrpPattern.matcher(path).matches()) {
            return "application/drp";
        }
        if (ReaderUtils.epibPattern.matcher(path).matches()) {
            return "application/epib";
        }
        if (ReaderUtils.kepub3Pattern.matcher(path).matches()) {
            return "application/kepub";
        }
        if (ReaderUtils.enhsPattern.matcher(path).matches() && NookApplication.hasFeature(36)) {
            return "application/newspaper+epub";
        }
        if (isMagazinePath(path)) {
            return "application/ofip";
        }
        if (isFolioPath(path)) {
            return "application/amv";
        }
        final String fileExtension = FileUtils2.getFileExtension(path);
        Log.d("ReaderUtils", "FileExtension: " + fileExtension);
        return !TextUtils.isEmpty(fileExtension) ? (String) ReaderUtils.extensionMimeTypes.get(fileExtension.toLowerCase()) : null;
    }

    /**
     * Checks the book first. If it is not ready, a non-empty hash is passed to the engine's unlock
     * and the book is checked again. Status -777 or -666 then becomes StatusException(-777), any
     * other non-zero becomes status -1, and success marks the book unlocked.
     */
    private static void tryUnlock(final Context context, final String s) {
        int status = ensureBookReady(context);
        if (status != 0) {
            if (s != null && s.length() > 0) {
                Log.d("ReaderUtils", "unlockContent: status = " + NookApplication.getReaderEngine().unlock(s));
            }
            status = ensureBookReady(context);
            if (status == -777 || status == -666) {
                throw new StatusException(-777);
            }
            if (status != 0) {
                throwUnlockFailure(context);
            }
        }
        if (status == 0) {
            ReaderUtils.bookUnlocked = true;
        }
    }

    /** The book reader counts the redownloads it offered for an EAN as the open failures of that key. */
    public static int getRedownloadCount(@NonNull final Context context, @NonNull final String ean) {
        return getOpenFailCount(context, ean);
    }

    /**
     * Shares the open-fail preferences file, using the EAN as the key.
     */
    public static void setRedownloadCount(@NonNull final Context context, @NonNull final String ean, final int count) {
        setOpenFailCount(context, ean, count);
    }

    /**
     * Returns 0 for a key never written.
     */
    public static int getOpenFailCount(@NonNull final Context context, @NonNull final String key) {
        return getOpenFailPrefs(context).getInt(key, 0);
    }

    /**
     * Writes epib/config.xml under external storage for adaptive-storage paths, else under the
     * main files path. For a folder "My_Book" whose OPF sits at "OEBPS/content.opf", baseurl is
     * "epib/My_Book/OEBPS/" and manifesturl is "content.opf". Any old file is deleted first.
     * Values are written as-is, and a null EAN is written as the text "null".
     */
    private static void writeConfigFile(final Context context, final String path, final String ean) {
        final String opfPath = "epib/" + toEpibDirName(path) + "/" + getOpfPath(path);
        final String configFilePath = (isAdaptiveStorage(path) ? LaunchUtils.getExternalStoragePath(context) : NookApplication.getMainFilePath()) + "/epib" + "/config.xml";
        final File file = new File(configFilePath);
        Log.d("ReaderUtils", "writeConfigFile: path = " + path + ", configFilePath = " + configFilePath + ", opfPath = " + opfPath + ", ean = " + ean);
        if (file.exists()) {
            file.delete();
        }
        try {
            if (!file.createNewFile()) {
                return;
            }
            final FileWriter fileWriter = new FileWriter(file);
            fileWriter.write("<config>\n");
            fileWriter.write("    <baseurl>");
            // The split point is just after the last '/' of opfPath, so baseurl ends with the
            // slash and manifesturl is the bare file name.
            final int baseUrlLength = 1 + opfPath.lastIndexOf(47);
            fileWriter.write(opfPath.substring(0, baseUrlLength));
            fileWriter.write("</baseurl>\n");
            fileWriter.write("    <manifesturl>");
            fileWriter.write(opfPath.substring(baseUrlLength));
            fileWriter.write("</manifesturl>\n");
            fileWriter.write("    <ean>");
            String eanText;
            if (ean == null) {
                eanText = "null";
            } else {
                eanText = ean;
            }
            fileWriter.write(eanText);
            fileWriter.write("</ean>\n");
            fileWriter.write("</config>\n");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException ex) {
            Log.w("ReaderUtils", "writeConfigFile: " + ex);
        }
    }

    /**
     * Opens the EPUB as a zip and reads META-INF/container.xml with a namespace-aware pull parser.
     * It returns the "full-path" of the first rootfile element that has one, and null on an I/O or
     * XML error or when no rootfile carries the attribute.
     */
    private static String getOpfPath(final String path) {
        final File file = new File(path);
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(file, ZipFile.OPEN_READ);
        } catch (IOException ex) {
            Log.e("ReaderUtils", "getOPFPath", ex);
            zipFile = null;
        }
        String attributeValue = null;
        InputStream inputStream = null;
        try {
            final ZipEntry entry = zipFile.getEntry("META-INF/container.xml");
            final XmlPullParserFactory instance = XmlPullParserFactory.newInstance();
            inputStream = zipFile.getInputStream(entry);
            instance.setNamespaceAware(true);
            final XmlPullParser pullParser = instance.newPullParser();
            pullParser.setInput(inputStream, null);
            for (int eventType = pullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pullParser.next()) {
                if (eventType != XmlPullParser.START_TAG || !pullParser.getName().equalsIgnoreCase("rootfile")) {
                    continue;
                }
                // The namespace passed is that of the element's first attribute.
                attributeValue = pullParser.getAttributeValue(pullParser.getAttributeNamespace(0), "full-path");
                if (attributeValue != null) {
                    break;
                }
            }
        } catch (IOException ex2) {
            Log.e("ReaderUtils", "getOPFPath", ex2);
        } catch (XmlPullParserException ex3) {
            Log.e("ReaderUtils", "getOPFPath", ex3);
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex5) {
                Log.w("ReaderUtils", "getOPFPath", ex5);
            }
        }
        return attributeValue;
    }

    /**
     * A private preferences file keyed by EAN or by a caller-chosen key; the redownload counters
     * live in it too.
     */
    public static SharedPreferences getOpenFailPrefs(@NonNull final Context context) {
        return context.getSharedPreferences("open_fail_retry_preference", Context.MODE_PRIVATE);
    }

    /**
     * Decides which product to launch. A standalone ParcelableProduct is returned as it is.
     * Products with format other than 1, standalone products, and non-part products with a
     * non-zero display status launch as themselves. Otherwise the parent is looked up, from the
     * cache first and then the database, and launched when it is rentable and has a local file. If
     * getParentEan throws, the product's own path serves as the parent EAN.
     */
    private static ParcelableProduct toParcelableProduct(final Context context, final ProductModel productModel) {
        if (productModel instanceof ParcelableProduct && ((ParcelableProduct) productModel).isStandalone()) {
            return (ParcelableProduct) productModel;
        }
        if (productModel.getFormat() != 1 || productModel.isStandalone() || (!productModel.isPart() && productModel.getDisplayStatus() != 0)) {
            return ParcelableProduct.fromProduct(productModel);
        }
        String parentEan;
        try {
            parentEan = productModel.getParentEan();
        } catch (Exception ex) {
            parentEan = productModel.getPath();
        }
        ProductModel parent = LockerEanCache.getInstance().getProduct(parentEan);
        boolean loadedFromDb;
        if (parent == null) {
            // A part whose parent isn't cached launches as itself, without a database lookup.
            if (productModel.isPart()) {
                return ParcelableProduct.fromProduct(productModel);
            }
            parent = ProductUtils.getProductByEan(context, parentEan);
            loadedFromDb = true;
        } else {
            loadedFromDb = false;
        }
        if (parent == null || !parent.isRentable() || TextUtils.isEmpty(parent.getLocalFilePath())) {
            return ParcelableProduct.fromProduct(productModel);
        }
        final ParcelableProduct fromProduct = ParcelableProduct.fromProduct(parent);
        // Only a parent loaded from the database is activated, and only after its copy has been
        // made.
        if (loadedFromDb) {
            parent.activate();
        }
        return fromProduct;
    }

    /**
     * A plain substring test on the path; null and empty paths give false.
     */
    private static boolean isAdaptiveStorage(final String path) {
        return !TextUtils.isEmpty(path) && path.contains("adaptivestoragesupport");
    }

    /**
     * A folio is a directory that holds "Folio.xml"; a plain file of that name doesn't count.
     */
    private static boolean isFolioDirectory(final File file) {
        return file.isDirectory() && new File(file, "Folio.xml").exists();
    }

    public static boolean isFolioPath(final String pathname) {
        return pathname != null && isFolioDirectory(new File(pathname));
    }

    /**
     * Always false when the EPD display is off. Otherwise it returns the negation of the cached
     * "forceColorEpd" setting, loading it on first use; the setting true gives false.
     */
    public static boolean isForceColorOff() {
        if (!EpdUtils.isEnabled()) {
            return false;
        }
        if (ReaderUtils.forceColorEpdCache == null) {
            loadForceColorEpd();
        }
        return !ReaderUtils.forceColorEpdCache;
    }

    /**
     * True for the DRP, ePib, AMV, ofip, ePub, kepub and newspaper types, and for PDF only when
     * pdfSupported is true. For example a ".docx" path resolves to a Word type and gives false.
     */
    public static boolean isSupportedMime(final String launcherType, final String path, final boolean pdfSupported) {
        final String mimeType = resolveMimeType(launcherType, path);
        return mimeType == "application/drp" || mimeType == "application/epib" || mimeType == "application/amv" || mimeType == "application/ofip" || mimeType == "application/epub" || mimeType == "application/kepub" || mimeType == "application/newspaper+epub" || (mimeType == "application/pdf" && pdfSupported);
    }

    /**
     * Asks for the package's activities only to test that it exists; NameNotFoundException means
     * not installed.
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        Log.e("ReaderUtils", "isPackageInstalled: uri = " + packageName);
        boolean installed = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("ReaderUtils", "isPackageInstalled", ex);
            installed = false;
        }
        return installed;
    }

    /**
     * A book counts as protected when its zip has "META-INF/encryption.xml". A zip that can't be
     * opened is logged and treated as unprotected. Reads currentBookPath, so loadBook must set it
     * first.
     */
    private static boolean isProtectedBook() {
        boolean encrypted = false;
        try (ZipFile zipFile = new ZipFile(ReaderUtils.currentBookPath)) {
            if (zipFile.getEntry("META-INF/encryption.xml") != null) {
                encrypted = true;
            }
        } catch (IOException ex) {
            Log.e("ReaderUtils", "isProtected", ex);
        }
        return encrypted;
    }

    /**
     * A magazine is a directory holding "magazine.xml"; getMimeType maps it to the ofip type.
     */
    public static boolean isMagazineDirectory(final File file) {
        return file.isDirectory() && new File(file, "magazine.xml").exists();
    }

    public static boolean isMagazinePath(final String pathname) {
        return pathname != null && isMagazineDirectory(new File(pathname));
    }

    /**
     * Posted by doLaunchReader for the 300 ms delayed start after a book type change.
     */
    private static void startActivityDelayed(final Context context, final Intent intent) {
        Log.d("ReaderUtils", "doLaunchReader: Intent fired with delay");
        context.startActivity(intent);
    }

    static Handler getBackgroundHandler() {
        return ReaderUtils.backgroundHandler;
    }

    /**
     * Runs on the background thread. Sideloaded products are updated by EAN every time; other
     * products are updated by download key only while accessUpdatePending is set. Failures are
     * logged and not rethrown.
     */
    private static void updateLastAccessed(final String path, final boolean standalone, final Context context, final String ean, final String downloadKey) {
        try {
            Log.d("ReaderUtils", "doLaunchReader: Updating last accessed date for " + path);
            if (standalone) {
                Entitlements.updateLastAccessDateSideLoaded(context.getContentResolver(), ean);
            } else if (ReaderUtils.accessUpdatePending) {
                Entitlements.updateLastAccessDate(context.getContentResolver(), downloadKey);
            }
        } catch (Exception ex) {
            Log.e("ReaderUtils", "doLaunchReader: Failed to update last accessed date for " + path, ex);
        }
    }

    static NookAlertDialog getExtractDialog() {
        return ReaderUtils.extractDialog;
    }

    /**
     * Runs on the UI thread, posted there by launchReaderForFile.
     */
    private static void launchReaderOnMain(final Context context, final ProductModel productModel, final Bundle bundle) {
        launchReaderWithBundle(context, productModel, bundle);
    }

    static Handler getMainHandler() {
        return ReaderUtils.mainHandler;
    }

    /**
     * Runs on the background thread. Without an EAN, the product is found by path in the media
     * database, or built as a sideloaded product when the query returns nothing. With an EAN, the
     * product must exist and be rentable, or error 4000 is shown. The launch itself is then posted
     * to the main handler.
     */
    private static void launchReaderForFile(final String ean, final Context context, final String path, final Bundle bundle) {
        ProductModel product;
        if (TextUtils.isEmpty(ean)) {
            final CursorWrapper wrapper = ProductQueryHelper.queryProductByPath(context, path);
            if (wrapper == null) {
                Log.w("ReaderUtils", new RuntimeException("Launching reader for file not found in media provider db, please have this file type scanned by media scanner: " + path).fillInStackTrace());
                // The EAN then comes from the bundle's "com.bn.intent.extra.book.ean", or stays as
                // the empty value passed in when there is no bundle.
                product = buildProduct(bundle != null ? bundle.getString("com.bn.intent.extra.book.ean") : ean, path, null, null, null, null, 0L, true, false);
            } else {
                product = ParcelableProduct.fromProduct(ProductUtils.fromCursor(wrapper));
                // The cursor is closed only after the product has been copied out of it.
                wrapper.close();
            }
        } else {
            final ProductModel found = ProductUtils.getParcelableProductByEan(context, ean);
            if (found == null || !found.isRentable()) {
                Log.w("ReaderUtils", "launchReader: Not a valid ean:" + ean);
                reportError(context, found, context.getString(StringResources.reader_utils_invalid_ean_error), 4000);
                return;
            }
            product = ParcelableProduct.fromProduct(found);
        }
        final ProductModel launchProduct = product;
        ReaderUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                launchReaderOnMain(context, launchProduct, bundle);
            }
        });
    }

    static void setExtractDialog(final NookAlertDialog extractDialog) {
        ReaderUtils.extractDialog = extractDialog;
    }

    /**
     * Ignores a null product. The product is activated before launching, the location and
     * highlight keys are added only when non-empty, and "look_up_a_word" is always set true.
     */
    private static void launchReaderWithLocation(final ProductModel productModel, final String location, final String highlightStart, final String highlightEnd, final Context context) {
        if (productModel == null) {
            Log.d("ReaderUtils", "launchReader: PRODUCT IS NULL!");
            return;
        }
        final ParcelableProduct parcelableProduct = ParcelableProduct.fromProduct(productModel);
        final Bundle bundle = new Bundle();
        Log.d("ReaderUtils", "launchReader: location = " + location);
        productModel.activate();
        if (!TextUtils.isEmpty(location)) {
            bundle.putString("goto_location", location);
        }
        if (!TextUtils.isEmpty(highlightStart)) {
            bundle.putString("highlight_loc_start", highlightStart);
        }
        if (!TextUtils.isEmpty(highlightEnd)) {
            bundle.putString("highlight_loc_end", highlightEnd);
        }
        bundle.putBoolean("look_up_a_word", true);
        doLaunchReader(context, parcelableProduct, bundle, false);
    }

    /**
     * Only magazine types (ofip and AMV) get a reader intent from here; the poller starts whatever
     * this returns.
     */
    static Intent buildReaderIntent(final Context context, final ParcelableProduct parcelableProduct) {
        return buildMagazineReaderIntent(context, parcelableProduct);
    }

    /**
     * Always a long toast, and must run on a thread with a looper; callers here reach it through
     * the main handler.
     */
    private static void showToast(final Context context, final String text) {
        SafeToast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    static NookAlertDialog createExtractDialog(final Context context, final ProductModel parcelableProduct) {
        return buildExtractingDialog(context, parcelableProduct);
    }

    /**
     * Runs on an AsyncTask worker thread. The intent data is an XML-like argument string:
     * analytics "7" and path "/m/i1" give
     * "<args><analytics>7</analytics><folio>/m/i1</folio></args>". An empty issue path throws
     * before any intent is built. A missing package shows 4004 at once; any exception while
     * starting shows 4004 after 200 ms.
     */
    private static void launchAdobeMagazine(final Context context, final String ean, final String issuePath, final ParcelableProduct parcelableProduct, final String analytics, final Bundle bundle) {
        if (TextUtils.isEmpty(issuePath)) {
            throw new IllegalArgumentException("Issue path is null or empty");
        }
        final String args = "<args>" + wrapAnalytics(analytics) + "<folio>" + issuePath + "</folio></args>";
        final Intent intent = new Intent();
        Log.d("ReaderUtils", "Launching AMV with " + args);
        intent.setClassName(AppPackages.AIR_VIEWER_PACKAGE, "com.lorvoro.app.air.NookViewer.AppEntry");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        intent.setData(Uri.parse(args));
        applyMultiWindowZone(context, intent);
        adjustMultiWindow(context);
        try {
            if (isPackageInstalled(context, intent.getComponent().getPackageName())) {
                reportContentOpened(parcelableProduct, ean, bundle, 2, "AMV");
                ReadingStatusStore.recordBookOpened(context, ean, parcelableProduct.isStandalone());
                context.startActivity(intent);
            } else {
                reportErrorForEan(context, ean, context.getString(StringResources.reader_utils_package_not_installed_error), 4004);
            }
        } catch (Exception ex) {
            if (DebugConfig.DEBUG) {
                Log.d("ReaderUtils", "launchAdobeMagazineViewer", ex);
            }
            reportErrorForEanWithDelay(context, ean, context.getString(StringResources.reader_utils_package_not_installed_error), 4004, 200);
        }
    }

    static void dismissExtractDialogStatic(final Context context) {
        dismissExtractDialog(context);
    }

    /**
     * Opens the library screen before finishing the activity, so the user lands there.
     */
    public static void closeActivity(final Activity activity) {
        CommonLaunchUtils.openLibrary(activity, null, true);
        activity.finish();
    }

    static void launchEpibReaderStatic(final Context context, final String path, final String ean, final ParcelableProduct parcelableProduct, final Bundle bundle) {
        launchEpibReader(context, path, ean, parcelableProduct, bundle);
    }

    public static void launchReader2(final Context context, final ProductModel productModel) {
        launchReaderWithBundle(context, productModel, null);
    }

    static void launchAmvStatic(final Context context, final String ean, final String issuePath, final ParcelableProduct parcelableProduct, final String analytics, final Bundle bundle) {
        launchAdobeMagazine(context, ean, issuePath, parcelableProduct, analytics, bundle);
    }

    /**
     * Builds the detail extras and launches from the library. The EAN extra is the download key,
     * or the path for a sideloaded product without one. A null bundle is replaced by a new one.
     * Products in a collection with format 5 or 6 get the extras but no launch.
     */
    public static void launchReaderWithBundle(final Context context, final ProductModel productModel, Bundle bundle) {
        Log.d("ReaderUtils", "launchReader(Context, Product, Bundle)");
        final ParcelableProduct parcelableProduct = toParcelableProduct(context, productModel);
        // A null conversion is reported only in the log, as a closed product cursor.
        if (parcelableProduct == null) {
            Log.e("ReaderUtils", "Product cursor closed. Refresh and launch again");
            return;
        }
        String ean = parcelableProduct.getDownloadKey();
        if (parcelableProduct.isStandalone() && TextUtils.isEmpty(ean)) {
            ean = parcelableProduct.getPath();
        }
        final int format = parcelableProduct.getFormat();
        final String imageUrl = parcelableProduct.getImageUrl();
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putString("product_details_ean", ean);
        bundle.putInt("product_details_type", format);
        fillOptionalAttributes(parcelableProduct, bundle);
        bundle.putBoolean("product_details_is_purchasable", parcelableProduct.isPurchasable());
        bundle.putBoolean("product_details_is_sideloaded", parcelableProduct.isStandalone());
        bundle.putString("product_details_thumbnail_url", imageUrl);
        if (!parcelableProduct.isInCollection() || (format != 5 && format != 6)) {
            doLaunchReader(context, parcelableProduct, bundle, false);
        }
    }

    static void adjustMultiWindowStatic(final Context context) {
        adjustMultiWindow(context);
    }

    /**
     * Posts to the main handler, so the launch runs on the UI thread whichever thread calls this.
     */
    public static void launchReaderAsync(final Context context, final ProductModel productModel, final String location, final String highlightStart, final String highlightEnd) {
        ReaderUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                launchReaderWithLocation(productModel, location, highlightStart, highlightEnd, context);
            }
        });
    }

    static void reportFailureStatic(final Context context, final ProductModel productModel, final String text, final int code) {
        reportError(context, productModel, text, code);
    }

    public static void launchReaderSimple(final Context context, final String ean, final String path) {
        launchReaderInBackground(context, ean, path, null);
    }

    /**
     * Only a visible ReaderView2 context puts the intent into the full multi-window zone; other
     * contexts leave the intent as it is.
     */
    private static void applyMultiWindowZone(final Context context, final Intent intent) {
        if (context instanceof ReaderView2 && ((ReaderView2) context).isVisible()) {
            SMultiWindowActivity.makeMultiWindowIntent(intent, SMultiWindowActivity.ZONE_FULL);
        }
    }

    /**
     * The product lookup runs on the background thread; launchReaderForFile hands the launch back
     * to the UI thread.
     */
    public static void launchReaderInBackground(final Context context, final String ean, final String path, final Bundle bundle) {
        ReaderUtils.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                launchReaderForFile(ean, context, path, bundle);
            }
        });
    }

    /**
     * Any previous type other than 3 counts as a change, including -1 on the very first open; for
     * example a previous ePub (0) sets the flag and sends the broadcast.
     */
    private static void setDrpTypeChanged(final Context context, final int bookType) {
        final boolean bookTypeChanged = bookType != 3;
        ReaderUtils.bookTypeChanged = bookTypeChanged;
        if (bookTypeChanged) {
            IntentUtils.sendBroadcast(context, new Intent("com.bn.intent.action.BOOK_TYPE_CHANGED_EVENT"));
        }
    }

    /**
     * Launches with fromStore true, so the raw file path is used and no last-access update is
     * queued. The chapter count times 60 is only logged.
     */
    public static void launchReaderInStore(final Context context, final ProductModel productModel) {
        final ParcelableProduct fromProduct = ParcelableProduct.fromProduct(productModel);
        final Bundle bundle = new Bundle();
        Log.d("ReaderUtils", "launchReaderInStore: READ SECONDS: " + fromProduct.getChapterCount() * 60);
        bundle.putString("product_details_ean", fromProduct.getPath());
        bundle.putInt("product_details_type", fromProduct.getFormat());
        fillOptionalAttributes(fromProduct, bundle);
        bundle.putBoolean("product_details_is_purchasable", fromProduct.isPurchasable());
        bundle.putString("product_details_thumbnail_url", fromProduct.getImageUrl());
        doLaunchReader(context, fromProduct, bundle, true);
    }

    /**
     * Only a previous PDF (1) or DRP (3) counts as a change. A previous ePub, a newspaper or none
     * does not; the newspaper branch uses this same rule.
     */
    private static void setEpubTypeChanged(final Context context, final int bookType) {
        final boolean bookTypeChanged = bookType == 1 || bookType == 3;
        ReaderUtils.bookTypeChanged = bookTypeChanged;
        if (bookTypeChanged) {
            IntentUtils.sendBroadcast(context, new Intent("com.bn.intent.action.BOOK_TYPE_CHANGED_EVENT"));
        }
    }

    /**
     * Starts the ofip reader on the calling thread with NEW_TASK and CLEAR_TOP. An empty issue
     * path throws. A missing package shows 4004 at once; an exception while starting shows it
     * after 200 ms.
     */
    private static void launchWwReader(final Context context, final String issueId, final String issuePath, final String issueTitle, final ParcelableProduct parcelableProduct, final String analytics, final Bundle bundle) {
        if (TextUtils.isEmpty(issuePath)) {
            throw new IllegalArgumentException("Issue path is null or empty");
        }
        final Intent intent = new Intent();
        intent.setClassName(ReaderUtils.wwReaderPackage, "com.lorvoro.app.wwreader.WWReaderActivity");
        intent.putExtras(bundle);
        intent.putExtra("com.bn.nook.intent.extra.wwreader.issue.path", issuePath);
        intent.putExtra("com.bn.nook.intent.extra.wwreader.issue.id", issueId);
        intent.putExtra("com.bn.nook.intent.extra.wwreader.issue.title", issueTitle);
        intent.putExtra("com.bn.nook.intent.extra.wwreader.analytics", wrapAnalytics(analytics));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        applyMultiWindowZone(context, intent);
        adjustMultiWindow(context);
        try {
            if (isPackageInstalled(context, intent.getComponent().getPackageName())) {
                reportContentOpened(parcelableProduct, issueId, bundle, 2, "WW");
                ReadingStatusStore.recordBookOpened(context, issueId, parcelableProduct.isStandalone());
                context.startActivity(intent);
            } else {
                reportErrorForEan(context, issueId, context.getString(StringResources.reader_utils_package_not_installed_error), 4004);
            }
        } catch (Exception ex) {
            reportErrorForEanWithDelay(context, issueId, context.getString(StringResources.reader_utils_package_not_installed_error), 4004, 200);
        }
    }

    /**
     * Any previous type other than 1, including -1, counts as a change.
     */
    private static void setPdfTypeChanged(final Context context, final int bookType) {
        final boolean bookTypeChanged = bookType != 1;
        ReaderUtils.bookTypeChanged = bookTypeChanged;
        if (bookTypeChanged) {
            IntentUtils.sendBroadcast(context, new Intent("com.bn.intent.action.BOOK_TYPE_CHANGED_EVENT"));
        }
    }

    /**
     * Returns 0 when the book may be launched and 1 when it may not. A book the engine already
     * opens is ready. Otherwise a protected book is unlocked, and the result of the second
     * isBookReady is not used. Failing to unlock (status -11) or any non-status exception gives 1,
     * while a StatusException with another status is logged and the method still returns 0.
     */
    private static int loadBook(final Context context, final String path) {
        ReaderUtils.needsUnlock = false;
        ReaderUtils.currentBookPath = path;
        boolean ready = false;
        try {
            ready = isBookReady(context);
        } catch (Exception ex) {
            // treated as not ready
        }
        if (!ready) {
            try {
                boolean protectedBook;
                if (isProtectedBook()) {
                    unlockContent(context);
                    protectedBook = true;
                } else {
                    protectedBook = false;
                }
                setNeedsUnlock(protectedBook);
                isBookReady(context);
            } catch (StatusException ex) {
                Log.e("ReaderUtils", "loadBook", ex);
                if (ex.getStatus() == -11) {
                    return 1;
                }
            } catch (Exception ex) {
                Log.e("ReaderUtils", "loadBook", ex);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Like launchAdobeMagazine, it builds the same argument-string data, but it only returns the
     * intent, with NEW_TASK set and no bundle, so the caller starts it.
     */
    public static Intent buildAdobeMagazineIntent(final Context context, final String issuePath, final String analytics) {
        if (TextUtils.isEmpty(issuePath)) {
            throw new IllegalArgumentException("Issue path is null or empty");
        }
        final String args = "<args>" + wrapAnalytics(analytics) + "<folio>" + issuePath + "</folio></args>";
        final Intent intent = new Intent();
        Log.d("ReaderUtils", "buildAdobeMagazineIntent: Building AMV Intent with " + args);
        intent.setClassName(AppPackages.AIR_VIEWER_PACKAGE, "com.lorvoro.app.air.NookViewer.AppEntry");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(args));
        applyMultiWindowZone(context, intent);
        return intent;
    }

    /**
     * Trims, turns null or blank into "", and wraps in analytics tags unless the text already has
     * "<analytics>" in any case. For example "  42 " gives "<analytics>42</analytics>".
     */
    private static String wrapAnalytics(String analytics) {
        if (analytics != null) {
            analytics = analytics.trim();
        }
        if (TextUtils.isEmpty(analytics)) {
            analytics = "";
        } else if (!analytics.toLowerCase().contains("<analytics>")) {
            analytics = "<analytics>" + analytics + "</analytics>";
        }
        return analytics;
    }

    /**
     * An unreadable product yields a store-details intent instead of a reader. An unknown type
     * reports 4001 and returns null. Only the ofip and AMV types produce a reader intent; any
     * other resolved type also returns null.
     */
    private static Intent buildMagazineReaderIntent(final Context context, final ParcelableProduct parcelableProduct) {
        final String ean = parcelableProduct.getPath();
        final String path = parcelableProduct.getLocalFilePath();
        final String title = parcelableProduct.getTitle();
        final boolean standalone = parcelableProduct.isStandalone();
        final String launcherType = parcelableProduct.getLauncherType();
        if (!parcelableProduct.isReadable(context)) {
            final Intent intent = new Intent("com.lorvoro.lib.shop.action.show.details");
            intent.putExtra("product_details_ean", ean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }
        try {
            // The result is discarded; the call only checks that the product can supply a format
            // code, and logs a warning when it can't.
            parcelableProduct.getEan2();
        } catch (RuntimeException ex) {
            Log.w("ReaderUtils", "buildAmvOrTelsaTorReaderIntent: Unable to get format code from Product, opening magazines will be slower. User-engineers please include format code in your DB query!", ex);
        }
        final String mimeType = resolveMimeType(launcherType, path);
        Intent intent = null;
        if (mimeType == null) {
            Log.w("ReaderUtils", "buildAmvOrTelsaTorReaderIntent File with unsupported MIME type: " + path);
            reportError(context, parcelableProduct, String.format(context.getString(StringResources.reader_utils_unsupported_mime_type_error), path), 4001);
            return null;
        }
        String analytics;
        if ("application/amv".equals(mimeType) || "application/ofip".equals(mimeType)) {
            try {
                analytics = parcelableProduct.getSeriesNumber();
            } catch (Exception ex) {
                if (!standalone) {
                    Log.w("ReaderUtils", "buildAmvOrTelsaTorReaderIntent: Build Intent without analytics. Engineers: Please add it. Adobe/TelsaTor needs it!", ex);
                }
                analytics = null;
            }
        } else {
            analytics = null;
        }
        if ("application/ofip".equals(mimeType)) {
            Log.x("ReaderUtils", "buildAmvOrTelsaTorReaderIntent: Building WWReader Intent with " + path);
            intent = buildWwReaderIntent(context, ean, path, title, analytics);
        } else if ("application/amv".equals(mimeType)) {
            Log.x("ReaderUtils", "buildAmvOrTelsaTorReaderIntent: Building Adobe Magazine Reader Intent with " + path);
            intent = buildAdobeMagazineIntent(context, path, analytics);
        }
        return intent;
    }

    /**
     * In split-screen multi-window mode the context must be a ReaderView2, since it is cast
     * without a check; the window is expanded only when the activity asks for it.
     */
    private static void adjustMultiWindow(final Context context) {
        if (DeviceUtils.isInSMultiWindow(context)) {
            final ReaderView2 activity = (ReaderView2) context;
            if (activity.shouldExpandWindow()) {
                activity.expandWindow();
            }
        }
    }

    /**
     * Inflates the extraction layout, fills the title, and loads the cover through the Glide
     * request manager with the default magazine placeholder. A cover URL that throws
     * NoSuchElementException is logged and loaded as null.
     */
    private static NookAlertDialog buildExtractingDialog(final Context context, final ProductModel productModel) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String coverUrl = null;
        final View view = inflater.inflate(LayoutRes2.extract_dialog, null);
        final TextView titleView = (TextView) view.findViewById(ViewIds.magazine_title);
        final ImageView coverView = (ImageView) view.findViewById(ViewIds.cover);
        titleView.setText(productModel.getTitle());
        try {
            coverUrl = productModel.getCoverImageUrl();
        } catch (NoSuchElementException ex) {
            Log.w("ReaderUtils", "buildExtractingDialog", ex);
        }
        ((com.bumptech.glide.RequestBuilder) NookApplication.getGlideRequestManager().load(coverUrl).placeholder(DrawableRes2.bn_content_default_magazine)).into(coverView);
        // The heading is the fixed English text "Opening Magazine", not a string resource, and the
        // dialog can be cancelled.
        return new NookAlertDialog.Builder(context).setTitle4("Opening Magazine").setView2(view).setCancelable(true).create();
    }

    /**
     * Status -777 or -666 is thrown as it is; any other non-zero status becomes
     * StatusException(-1).
     */
    private static void throwIfNotReady(final Context context) {
        final int status = ensureBookReady(context);
        if (status == -777 || status == -666) {
            throw new StatusException(status);
        }
        if (status != 0) {
            throwUnlockFailure(context);
        }
    }

    /**
     * Same extras as launchWwReader but without the caller's bundle, and it returns the intent
     * instead of starting it. An empty issue path throws.
     */
    private static Intent buildWwReaderIntent(final Context context, final String issueId, final String issuePath, final String issueTitle, final String analytics) {
        if (TextUtils.isEmpty(issuePath)) {
            throw new IllegalArgumentException("Issue path is null or empty");
        }
        final Intent intent = new Intent();
        intent.setClassName(ReaderUtils.wwReaderPackage, "com.lorvoro.app.wwreader.WWReaderActivity");
        intent.putExtra("com.bn.nook.intent.extra.wwreader.issue.path", issuePath);
        intent.putExtra("com.bn.nook.intent.extra.wwreader.issue.id", issueId);
        intent.putExtra("com.bn.nook.intent.extra.wwreader.issue.title", issueTitle);
        intent.putExtra("com.bn.nook.intent.extra.wwreader.analytics", wrapAnalytics(analytics));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        applyMultiWindowZone(context, intent);
        return intent;
    }

    /**
     * Opens currentBookPath in the reading engine to test it, then always closes it. A running
     * reader is told to finish first. The extraction folder is the external "epib" folder for
     * adaptive storage (created when absent) and the main files path's "epib" otherwise. Status 0
     * marks the book unlocked. An engine initialize below 0 gives -1 without opening.
     */
    private static int ensureBookReady(final Context context) {
        int status;
        if (NookApplication.getReaderEngine().initialize() >= 0) {
            IntentUtils.sendBroadcast(context, new Intent("com.bn.intent.action.FINISH_READER"));
            if (isAdaptiveStorage(ReaderUtils.currentBookPath)) {
                final String s = LaunchUtils.getExternalStoragePath(context) + "/epib";
                final File file = new File(s);
                if (!file.exists()) {
                    try {
                        file.mkdirs();
                    } catch (Exception ex) {
                        Log.e("ReaderUtils", "failed to create dir: " + s + ". error : " + ex);
                    }
                }
                status = NookApplication.getReaderEngine().openBook(ReaderUtils.currentBookPath, s + "/");
            } else {
                status = NookApplication.getReaderEngine().openBook(ReaderUtils.currentBookPath, NookApplication.getMainFilePath() + "/epib/");
            }
            if (status == 0) {
                ReaderUtils.bookUnlocked = true;
            }
            NookApplication.getReaderEngine().closeBook();
        } else {
            status = -1;
        }
        return status;
    }

    /**
     * Runs three checks in order: file, license, then key. An empty expected value only logs and
     * moves on. A mismatch stores ingestion error #1, #3 or #4 in the consumed-content analytics
     * and returns, so later checks are skipped. A null product does nothing.
     */
    public static void verifyIngestionMd5(final Context context, final ProductModel productModel) {
        if (productModel == null) {
            return;
        }
        final String fileMd5 = productModel.getInjectionFileMd5(context);
        final String injectionFileMd5 = productModel.getInjectionFileMd5(context);
        if (TextUtils.isEmpty((CharSequence) injectionFileMd5)) {
            Log.e("ReaderUtils", "Ingestion file MD5 is Empty , fileMD5 = " + fileMd5);
        } else if (!injectionFileMd5.equals(fileMd5)) {
            Log.e("ReaderUtils", "Ingestion file MD5 and downloaded file MD5 mismatch");
            AnalyticsManager.getInstance().contentConsumedData.mErrorCode = "com.bn.Ingestion.ErrorDomain #1";
            return;
        }
        final String localLicenseFilePath = productModel.getLocalLicenseFilePath(context);
        final String injectionLicenseFileMd5 = productModel.getInjectionLicenseFileMd5(context);
        if (TextUtils.isEmpty((CharSequence) injectionLicenseFileMd5)) {
            Log.e("ReaderUtils", "Ingestion license MD5 is Empty , licenseMD5 = " + localLicenseFilePath);
        } else if (!injectionLicenseFileMd5.equals(localLicenseFilePath)) {
            Log.e("ReaderUtils", "Ingestion license MD5 and downloaded license MD5 mismatch");
            AnalyticsManager.getInstance().contentConsumedData.mErrorCode = "com.bn.Ingestion.ErrorDomain #3";
            return;
        }
        final String localDrmKeyFileMd5 = productModel.getLocalDrmKeyFileMd5(context);
        final String injectionDrmKeyFileMd5 = productModel.getInjectionDrmKeyFileMd5(context);
        if (TextUtils.isEmpty((CharSequence) injectionDrmKeyFileMd5)) {
            Log.e("ReaderUtils", "Ingestion Key MD5 is Empty , keyMD5 = " + localLicenseFilePath);
        } else if (!injectionDrmKeyFileMd5.equals(localDrmKeyFileMd5)) {
            Log.e("ReaderUtils", "Ingestion Key MD5 and downloaded Key MD5 mismatch");
            AnalyticsManager.getInstance().contentConsumedData.mErrorCode = "com.bn.Ingestion.ErrorDomain #4";
        }
    }

    /**
     * When no unlock is needed, the engine check may throw a StatusException; otherwise only the
     * bookUnlocked flag is reported.
     */
    private static boolean isBookReady(final Context context) {
        if (!ReaderUtils.needsUnlock) {
            throwIfNotReady(context);
        }
        return ReaderUtils.bookUnlocked;
    }

    /**
     * Lifecycle: init before show; onCreateDialog builds the dialog; onStart posts a new poller to
     * the background handler; onPause dismisses the fragment; onDismiss removes the poller so it
     * stops re-posting. Leaving the screen therefore cancels the wait, and the reader is not
     * launched.
     */
    public static class ExtractDialogFragment extends DialogFragment
    {
        private NookAlertDialog dialog;
        private Context context;
        private ExtractDialogPoller pollTask;
        private ParcelableProduct product;
        private String ean;
        boolean fromStore;
        private Bundle launchBundle;

        /**
         * Must be called before the fragment is shown, because onCreateDialog and onStart read
         * these fields. The third argument is kept as ean, and the poller compares it with the AMV
         * MIME type.
         */
        public void init(final Context context, final ParcelableProduct product, final String ean, final boolean fromStore, final Bundle launchBundle) {
            this.context = context;
            this.product = product;
            this.fromStore = fromStore;
            this.launchBundle = launchBundle;
            this.ean = ean;
        }

        /**
         * Cancelling goes through dismiss, so onDismiss stops the poller.
         */
        public void onCancel(final DialogInterface dialogInterface) {
            super.onCancel(dialogInterface);
            Log.x("ReaderUtils", "ExtractDialogFragment.onCancel");
            this.dismiss();
        }

        public void onCreate(final Bundle bundle) {
            super.onCreate(bundle);
            this.setCancelable(true);
        }

        public Dialog onCreateDialog(final Bundle bundle) {
            return this.dialog = ReaderUtils.createExtractDialog(this.context, this.product);
        }

        /**
         * removeCallbacks drops the pending one-second re-post, so polling stops at once and not
         * at the next tick.
         */
        public void onDismiss(final DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            Log.x("ReaderUtils", "ExtractDialogFragment.onDismiss");
            if (this.pollTask != null) {
                ReaderUtils.backgroundHandler.removeCallbacks(this.pollTask);
                this.pollTask = null;
            }
        }

        /**
         * Pausing dismisses the dialog; the extraction wait doesn't survive the user leaving the
         * screen.
         */
        public void onPause() {
            super.onPause();
            Log.x("ReaderUtils", "ExtractDialogFragment.onPause");
            this.dismiss();
        }

        /**
         * A new poller is made on every start, and only the latest is kept for removal.
         */
        public void onStart() {
            super.onStart();
            Log.x("ReaderUtils", "ExtractDialogFragment.onStart");
            this.pollTask = new ExtractDialogPoller(this.context, this, this.ean, this.product, this.launchBundle);
            ReaderUtils.backgroundHandler.post(this.pollTask);
        }
    }

    /**
     * Runs on the background handler and re-posts itself every 1000 ms while the product is
     * extracting. On success it launches the magazine on the UI thread; on failure it shows error
     * 4005 there. Any other state ends polling with no action.
     */
    private static class ExtractDialogPoller implements Runnable
    {
        private Context context;
        private DialogFragment fragment;
        private ParcelableProduct product;
        private String ean;
        private int pollCount;
        private Bundle launchBundle;

        public ExtractDialogPoller(final Context context, final DialogFragment fragment, final String ean, final ParcelableProduct product, final Bundle launchBundle) {
            this.context = context;
            this.fragment = fragment;
            this.product = product;
            this.ean = ean;
            this.pollCount = 0;
            this.launchBundle = launchBundle;
        }

        /**
         * The fragment is dismissed first in both cases, so onDismiss removes any pending poll
         * before an error toast is queued.
         */
        private void dismissAndReport(final boolean succeeded) {
            this.fragment.dismiss();
            if (!succeeded) {
                reportFailureStatic(this.context, this.product, this.context.getString(StringResources.reader_utils_open_magazine_failed_error), 4005);
            }
        }

        /**
         * Runs on the UI thread. The dialog is dismissed before the viewer starts, and the open is
         * reported as "WW" or "AMV" by resolved type. A missing package reports 4004 and a null
         * intent 4006. Here ean holds the product path passed from run.
         */
        private void launchMagazine(final String ean) {
            final Intent readerIntent = buildReaderIntent(this.context, this.product);
            this.dismissAndReport(true);
            if (readerIntent != null) {
                if (isPackageInstalled(this.context, readerIntent.getComponent().getPackageName())) {
                    final String resolveMimeType = resolveMimeType(this.product.getLauncherType(), this.product.getLocalFilePath());
                    if ("application/ofip".equals(resolveMimeType)) {
                        reportContentOpened(this.product, ean, this.launchBundle, 2, "WW");
                    } else if ("application/amv".equals(resolveMimeType)) {
                        reportContentOpened(this.product, ean, this.launchBundle, 2, "AMV");
                    }
                    adjustMultiWindowStatic(this.context);
                    this.context.startActivity(readerIntent);
                } else {
                    reportFailureStatic(this.context, this.product, this.context.getString(StringResources.reader_utils_package_not_installed_error), 4004);
                }
            } else {
                Log.w("ReaderUtils", "run: Null Intent!");
                reportFailureStatic(this.context, this.product, this.context.getString(StringResources.reader_utils_open_magazine_failed_error), 4006);
            }
        }

        private void reportDownloadFailed() {
            this.dismissAndReport(false);
        }

        @Override
        public void run() {
            // AIR extraction runs only when the stored value equals the AMV MIME type, which
            // doLaunchReader passes through init.
            if ("application/amv".equals(this.ean)) {
                NookApplication.extractAIR();
            }
            final String path = this.product.getPath();
            // The state is looked up by the product's path, the same key doLaunchReader used to
            // decide that extraction was still running.
            final DownloadState state = PurchaseDownloadInstallManager.getInstance().getState(path);
            Log.d("ReaderUtils", "run: state = " + state);
            if (state == DownloadState.EXTRACTING) {
                // Re-posting this same object is what lets onDismiss's removeCallbacks find and
                // cancel it.
                ReaderUtils.backgroundHandler.postDelayed(this, 1000L);
            } else if (state == DownloadState.DOWNLOAD_SUCCEEDED) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        launchMagazine(path);
                    }
                });
            } else if (state == DownloadState.DOWNLOAD_FAILED) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        reportDownloadFailed();
                    }
                });
            }
        }
    }
}

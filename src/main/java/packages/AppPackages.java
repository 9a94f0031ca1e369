package packages;

import android.net.Uri;

/**
 * The package that holds each of the app's parts, and the actions that open its shared screens.
 * Library, shop, reader, cloud and the rest are one app here, so each part's package is the
 * app's own (the manifest's package). Callers read it under several names.
 */
public final class AppPackages {

    public static final String PACKAGE_NAME = com.lorvoro.app.BuildConstants.PACKAGE_NAME;

    public static final String packageName = PACKAGE_NAME;
    public static final String applicationId = PACKAGE_NAME;
    public static final String appPackageName = PACKAGE_NAME;
    public static final String APP_PACKAGE = PACKAGE_NAME;
    public static final String MAIN_PACKAGE = PACKAGE_NAME;
    public static final String MAIN = PACKAGE_NAME;
    public static final String NOOK_APP = PACKAGE_NAME;
    public static final String CLOUD_PACKAGE = PACKAGE_NAME;
    public static final String SHOP_PACKAGE = PACKAGE_NAME;
    public static final String SHOP = PACKAGE_NAME;
    public static final String shopPackage = PACKAGE_NAME;
    public static final String LIBRARY_PACKAGE = PACKAGE_NAME;
    public static final String libraryPackage = PACKAGE_NAME;
    public static final String READER_PACKAGE = PACKAGE_NAME;
    public static final String readerPackage = PACKAGE_NAME;
    public static final String SEARCH_PACKAGE = PACKAGE_NAME;
    public static final String HIGHLIGHTS_PACKAGE = PACKAGE_NAME;
    public static final String AIR_VIEWER_PACKAGE = PACKAGE_NAME;
    public static final String ACSM_EXTRACT_PACKAGE = PACKAGE_NAME;
    public static final String PARTNER_PACKAGE = PACKAGE_NAME;

    /** The system's Wi-Fi settings, where the user gets the device connected. */
    public static final String NETWORK_SETTINGS_ACTION = "android.settings.WIFI_SETTINGS";
    public static final String networkSettingsAction = NETWORK_SETTINGS_ACTION;
    public static final String WIFI_SETTINGS_ACTION = NETWORK_SETTINGS_ACTION;
    public static final String ACTION_WIFI_SETTINGS = NETWORK_SETTINGS_ACTION;
    public static final String CONNECT_SETTINGS_ACTION = NETWORK_SETTINGS_ACTION;
    public static final String OPEN_NETWORK_ACTION = NETWORK_SETTINGS_ACTION;
    public static final String SETTINGS_ACTION = NETWORK_SETTINGS_ACTION;

    /** Shown by the app's error dialog activity (com.lorvoro.app.ErrorDialogActivity). */
    public static final String ACTION_SHOW_ERROR = "com.lorvoro.app.action.SHOW_ERROR";
    public static final String NO_NETWORK_ACTION = "com.lorvoro.app.action.NO_NETWORK";
    public static final String ACTION_NO_NETWORK = NO_NETWORK_ACTION;
    public static final String ACTION_OFFLINE = NO_NETWORK_ACTION;

    /** The app's data provider (com.bn.nook.cloud.provider.PeldaVexProvider). */
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata");
    public static final Uri BNAPP_CONTENT_URI = CONTENT_URI;

    private AppPackages() {
    }

    /** Whether an audiobook subscription plan gives one credit a month (its type names it). */
    public static boolean isOneCreditPlan(String subscriptionType) {
        return subscriptionType != null && subscriptionType.toLowerCase(java.util.Locale.US).contains("one");
    }
}

/*
 * Builds the URLs and the session JSON that the web shop pages are loaded with. Most public URL
 * methods first pick a default route for the current layout: quill or epd when EPD is enabled, or
 * android when it is not. A stored property of a given key can replace that default through
 * getOverridableUrl, and buildUrlWithHash then splices an optional goto page in ahead of the
 * fragment. The two purchase methods skip both steps and only choose a test or live host from the
 * QA configuration check. getSessionInfo collects account, profile, device and environment values
 * into one JSON string for the page.
 */
package web;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import auth.AuthenticationManager;
import auth.DeviceData;
import auth.UserData;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.NookPropertiesStore;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.SafeToast;

import hooks.ActivityHooks;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShopUrls {

    /**
     * The local page's base ends in '#', so every route appended to it lives in the fragment,
     * which buildUrlWithHash can later move behind a goto query.
     */
    private static final String shopBaseUrl = "file://" + NookApplication.getMainFilePath() + "/Shop/index.html#";

    /**
     * Each route has one variant per layout segment (android, epd, quill), and the private
     * selectors below choose among them on every call rather than once when the class loads.
     */
    private static final String forMeUrlAndroid = shopBaseUrl + "/android/home/for_me";
    private static final String forMeUrlEpd = shopBaseUrl + "/epd/home/for_me";
    private static final String forMeUrlQuill = shopBaseUrl + "/quill/home/for_me";

    private static final String categoriesUrlAndroid = shopBaseUrl + "/android/home/categories";
    private static final String categoriesUrlEpd = shopBaseUrl + "/epd/home/categories";
    private static final String categoriesUrlQuill = shopBaseUrl + "/quill/home/categories";

    private static final String favCategoriesUrlAndroid = shopBaseUrl + "/android/home/favCategories";
    private static final String favCategoriesUrlEpd = shopBaseUrl + "/epd/home/favCategories";
    private static final String favCategoriesUrlQuill = shopBaseUrl + "/quill/home/favCategories";

    private static final String manageFavCategoriesUrlAndroid = shopBaseUrl + "/android/home/managefavcategories";
    private static final String manageFavCategoriesUrlEpd = shopBaseUrl + "/epd/home/managefavcategories";
    private static final String manageFavCategoriesUrlQuill = shopBaseUrl + "/quill/home/managefavcategories";

    /**
     * The filter routes carry a fixed category path, and there is no quill filter variant, so
     * filterCategoriesUrl uses the quill list route instead.
     */
    private static final String filterCategoriesUrlAndroid = shopBaseUrl + "/android/home/categories/nkbk/1607/list/filter";
    private static final String filterCategoriesUrlEpd = shopBaseUrl  + "/epd/home/categories/nkbk/1607/list/filter";

    private static final String listCategoriesUrlQuill = shopBaseUrl + "/quill/home/categories/nkbk/2/list";;

    private static final String deviceHomeUrlEpd = shopBaseUrl + "/epd/device-home";
    private static final String deviceHomeUrlQuill = shopBaseUrl + "/quill/device-home";

    private static final String readoutsBaseUrl = "file://" + NookApplication.getMainFilePath() + "/Readouts/index.html#";

    private static final String[] snackStreamUrlsAndroid = new String[]{readoutsBaseUrl + "/android/snack_stream", readoutsBaseUrl + "/android/serial_reads"};
    private static final String[] snackStreamUrlsEpd = new String[]{readoutsBaseUrl + "/epd/snack_stream", readoutsBaseUrl + "/epd/serial_reads"};;
    private static final String[] snackStreamUrlsQuill = new String[]{readoutsBaseUrl + "/quill/snack_stream", readoutsBaseUrl + "/quill/serial_reads"};;

    private static final String audioBooksSubscriptionUrlAndroid = shopBaseUrl + "/android/audioBooks/subscription";
    private static final String audioBooksSubscriptionUrlEpd = shopBaseUrl + "/epd/audioBooks/subscription";
    private static final String audioBooksSubscriptionUrlQuill = shopBaseUrl + "/quill/audioBooks/subscription";

    /**
     * Picks quill when EPD is enabled on an EPD tablet, epd when EPD is enabled on anything else,
     * and android otherwise. The 'audiosubscription' property overrides that choice, and the null
     * goto page means only the original fragment is reattached.
     */
    public static String audioSubscriptionUrl(Context context) {
        String baseUrl = getOverridableUrl(context, "audiosubscription",
                EpdUtils.isEnabled() ?
                        (DeviceUtils.isEpdTablet() ? audioBooksSubscriptionUrlQuill : audioBooksSubscriptionUrlEpd) :
                        audioBooksSubscriptionUrlAndroid);

        return buildUrlWithHash(context, baseUrl, null);
    }

    /**
     * fromCat chooses both the default (favourite categories or the filter list) and the override
     * key. The non-category branch reads the same 'shopformeurl' key as categoryShopUrl, so a
     * single property redirects both methods.
     */
    public static String favShopUrl(Context context, String gotoPage, boolean fromCat) {
        String baseUrl;

        if (fromCat) {
            baseUrl = favCategoriesUrl();
        } else {
            baseUrl = filterCategoriesUrl();
        }

        if (fromCat) {
            baseUrl = getOverridableUrl(context, "shopcaturl", baseUrl);
            Log.d("Nook", "Shop category url:" + baseUrl);
        } else {
            baseUrl = getOverridableUrl(context, "shopformeurl", baseUrl);
            Log.d("Nook", "Shop foryou url:" + baseUrl);
        }

        return buildUrlWithHash(context, baseUrl, gotoPage);
    }

    /**
     * In EPD mode the local device-home route is used. Otherwise a remote page is used, and its
     * version path depends on whether the new home is enabled.
     */
    public static String homeUrl(Context context) {

        String homeUrl;

        if (EpdUtils.isEnabled()) {
            homeUrl = (DeviceUtils.isEpdTablet()) ? deviceHomeUrlQuill : deviceHomeUrlEpd;
        } else {
            homeUrl = ( ActivityHooks.isNewHomeEnabled(context) ) ? "https://img1.assets.example/pimages/zscreens/cloudassets/shop/4.5/android/your-nook.html"
                : "https://img1.assets.example/pimages/zscreens/cloudassets/shop/3.0/current/your-nook.html";
        }

        // The override is applied after the layout choice, so a 'homeurl' property replaces the
        // default for every layout. A remote URL without '#' then passes through buildUrlWithHash
        // unchanged, because the goto page is null.
        homeUrl = getOverridableUrl(context, "homeurl", homeUrl);
        Log.d("Nook", "Home url:" + homeUrl);
        return buildUrlWithHash(context, homeUrl, null);
    }

    public static String manageFavCategoriesUrl(Context context, String gotoPage) {
        return buildUrlWithHash(context, getOverridableUrl(context, "managefavcategories", manageFavCategoriesUrl()), gotoPage);
    }


    /**
     * categoriesUrl and forMeUrl pick the quill route from the hardware checks (Quill or Emperor),
     * while the favourite and filter selectors pick it from isEpdTablet. The two can therefore
     * disagree on the same device.
     */
    public static String categoryShopUrl(Context context, String gotoPage, boolean fromCat) {

        String baseUrl;
        if (fromCat) {
            baseUrl = categoriesUrl();
        } else {
            baseUrl = forMeUrl();
        }

        if (fromCat) {
            baseUrl = getOverridableUrl(context, "shopcaturl", baseUrl);
            Log.d("Nook", "Shop category url:" + baseUrl);
        } else {
            baseUrl = getOverridableUrl(context, "shopformeurl", baseUrl);
            Log.d("Nook", "Shop foryou url:" + baseUrl);
        }

        return buildUrlWithHash(context, baseUrl, gotoPage);
    }


    private static String buildUrlWithHash(Context context, String baseUrl, String gotoPage) {

        String suffixHash = null;

        // The string is split at the first '#' only, so any later '#' stays inside the suffix.
        if (baseUrl.contains("#")) {
            String prefixHash = baseUrl.substring(0, baseUrl.indexOf("#"));
            suffixHash = baseUrl.substring(baseUrl.indexOf("#"), baseUrl.length());
            Log.d("Nook", "PrefixHash url: " + prefixHash + " Hash Url: " + suffixHash);
            baseUrl = prefixHash;
        }

        if (gotoPage != null) {

            // A goto page that contains '#' replaces the base fragment entirely, and no '?goto='
            // is added.
            if (gotoPage.contains("#")) { // it is already a multiplehash pattern
                baseUrl += gotoPage;
            } else {
                baseUrl += "?goto=" + gotoPage;
                if (suffixHash != null) {
                    baseUrl += suffixHash;
                }
            }
        } else if (suffixHash != null) {
            // Append with suffixHash.
            baseUrl += suffixHash;
        }

        Log.d("Nook", "Load URL : " + baseUrl);
        return baseUrl;
    }

    /**
     * Any non-empty property value wins over the default and is shown in a long toast. A null or
     * empty value returns the default untouched.
     */
    private static String getOverridableUrl(Context context, String propertyValue, String overridenUrl) {
        String url = NookPropertiesStore.getProperty(context, propertyValue);

        if (!TextUtils.isEmpty(url)) {
            SafeToast.makeText(context, "override url " + url, Toast.LENGTH_LONG).show();
            return url;
        }

        return overridenUrl;
    }





    /**
     * Returns a fixed store page: the purchase page when isTrial is set, the reactivate page
     * otherwise. Each is on the test host while the QA social configuration is active. No override
     * property and no hash handling apply here.
     */
    public static String webPurchaseAudiobookSubUrl(Context context, boolean isTrial) {

        String url = null;
        boolean isPointingToQA = LaunchUtils.isQaSocialConfiguration(context);
        Log.d("Nook", "buildWebPurchaseAudiobookSubUrl : " + isTrial + " isQAEnv : " + isPointingToQA);

        if (isTrial) {
            url = isPointingToQA ? "https://www-test.store.example/account/audiobook/purchase-audiobook-subscription.jsp" : "https://www.store.example/account/audiobook/purchase-audiobook-subscription.jsp";
        } else {
            url = isPointingToQA ? "https://www-test.store.example/account/audiobook/reactivate-audiobook-subscription.jsp" : "https://www.store.example/account/audiobook/reactivate-audiobook-subscription.jsp";
        }

        return url;
    }

    /**
     * path is appended verbatim after '/s/' with no encoding, on the test or the live host
     * depending on the QA check.
     */
    public static String webPurchaseUrl(String path, Context context) {
        String url = null;
        boolean isPointingToQA = LaunchUtils.isQaSocialConfiguration(context);
        Log.d("Nook", "buildWebPurchaseUrl --> isPointing to QA : " + isPointingToQA);
        if (isPointingToQA) {
            url = "https://www-test.store.example/s/" + path;
        } else {
            url = "https://www.store.example/s/" + path;
        }
        return url;
    }

    /**
     * Chooses quill on Quill or Emperor hardware and epd on other hardware while EPD is enabled,
     * and android when it is not.
     */
    private static String categoriesUrl() {

        String categoryUrl;

        if (EpdUtils.isEnabled()) {
                categoryUrl = (DeviceUtils.isHardwareQuill() || DeviceUtils.isHardwareEmperor()) ? categoriesUrlQuill : categoriesUrlEpd;
        } else {
                categoryUrl = categoriesUrlAndroid;
        }

        return categoryUrl;
    }

    /**
     * Maps the stored 'env_config' value to the short name the shop page expects by comparing it
     * with ServerEnvironment constant names. A missing value yields 'prod', and so does an
     * unrecognised one.
     */
    public static String getEnvironmentName(Context context) {
        String name = NookPropertiesStore.getProperty(context, "env_config");
        if (name != null) {
            if (name.equals(DeviceManager.ServerEnvironment.bncs.name())) {
                name = "prod"; // ServerEnvironment.name for shop weboapp is "prod"
            } else if (name.equals(DeviceManager.ServerEnvironment.bncs_b.name())) {
                name = "poolb";
            } else if (name.equals(DeviceManager.ServerEnvironment.csqa.name())) {
                name = "qa";
            } else if (name.equals(DeviceManager.ServerEnvironment.csqa2.name())) {
                name = "qa2";
            } else if (name.equals(DeviceManager.ServerEnvironment.csdev.name())) {
                name = "dev";
            } else if (name.equals(DeviceManager.ServerEnvironment.westbury.name())) {
                name = "wb";
            } else {
                name = "prod";
            }
        } else {
            name = "prod";
        }
        return name;
    }

    /**
     * Same three-way choice as manageFavCategoriesUrl, keyed on isEpdTablet rather than on the
     * hardware checks.
     */
    private static String favCategoriesUrl() {

        String favCategoriesUrl;

        if (EpdUtils.isEnabled()) {
            favCategoriesUrl = (DeviceUtils.isEpdTablet()) ? favCategoriesUrlQuill : favCategoriesUrlEpd;
        } else {
            favCategoriesUrl = favCategoriesUrlAndroid;
        }
        return favCategoriesUrl;
    }

    private static String manageFavCategoriesUrl() {
        String manageFavCategoriesUrl;

        if (EpdUtils.isEnabled()) {
            manageFavCategoriesUrl = (DeviceUtils.isEpdTablet()) ? manageFavCategoriesUrlQuill : manageFavCategoriesUrlEpd;
        } else {
            manageFavCategoriesUrl = manageFavCategoriesUrlAndroid;
        }
        return manageFavCategoriesUrl;
    }

    /**
     * On an EPD tablet this returns the quill list route, not a filter route, because no quill
     * filter constant exists.
     */
    private static String filterCategoriesUrl() {

        String filterCategoriesUrl;

        if (EpdUtils.isEnabled()) {
            filterCategoriesUrl = (DeviceUtils.isEpdTablet()) ? listCategoriesUrlQuill : filterCategoriesUrlEpd;
        } else {
            filterCategoriesUrl = filterCategoriesUrlAndroid;
        }
        return filterCategoriesUrl;
    }

    /**
     * Returns the session info as a JSON string.
     */
    public static String getSessionInfo(Context context, boolean isKidsContextInNook) {

        // Flags such as podcastsSupported, showAudiobooks and shopPermissionEnable are stored as
        // the strings 'true' or 'false'. The nested customer object, by contrast, uses real
        // booleans. If any put fails, the remaining keys are skipped, but the keys added so far
        // are still returned, so the page can receive a partial session.
        JSONObject zSession = new JSONObject();
        try {
            zSession.put("appVersion", DeviceUtils.getThreeDigitSoftwareVersionFromManifest(context));
            zSession.put("customer", userInfoJson(context));
            zSession.put("device", deviceInfoJson(context));
            zSession.put("purchasePopupExists", "true");
            zSession.put("podcastsSupported",String.valueOf(NookApplication.hasFeature(63)));
            zSession.put("showAudiobooks",String.valueOf(isKidsContextInNook));
            zSession.put("oneCreditPrice",LaunchUtils.getOneCreditPrice(context));
            zSession.put("environment",getEnvironmentName(context));
            zSession.put("shopBNCloudUrl",DeviceManager.getShopBaseUrl(context));
            // This value is the negation of the feature check, so a device without that feature
            // reports 'true'.
            zSession.put("noAudiobookSupport",String.valueOf(!NookApplication.hasFeature(77)));
            zSession.put("shopPermissionEnable",String.valueOf(ProfileHelper.isEntitledToShop(context)));

        } catch (Exception e) {
            Log.e("Nook", "Failed to get user/device info", e);
        }
        // The session holds user and device tokens, so only its size is logged
        Log.d("Nook", "getSessionInfo : " + zSession.length() + " entries");
        return zSession.toString();
    }

    private static String forMeUrl() {
        return EpdUtils.isEnabled() ?
                (DeviceUtils.isHardwareQuill() || DeviceUtils.isHardwareEmperor() ? forMeUrlQuill : forMeUrlEpd) : forMeUrlAndroid;
    }

    /**
     * The values come from the UserData that AuthenticationManager.getDevice returns. A
     * JSONException propagates to getSessionInfo, which then stops filling the session.
     */
    private static JSONObject userInfoJson(Context context) throws JSONException {
        AuthenticationManager authenticationManager = AuthenticationManager.create(context);
        UserData userData = authenticationManager.getDevice();

        JSONObject info = new JSONObject();
        info.put("accountId", DeviceManager.getAccountId(context, userData));
        info.put("customerId", DeviceManager.getCustomerId(context, userData));
        info.put("userToken",userData.getUsername());
        info.put("profileId", ProfileManager.getCurrentProfileIdOrDefault(context));
        info.put("childProfile", ProfileManager.isCurrentChildProfile(context));
        info.put("locale", DeviceUtils.getCurrentLocaleAsString(context));
        info.put("country",DeviceUtils.getCountryOfResidence(context));
        info.put("isSignedIn", NookSystemUtils.isDeviceProvisioned(context));
        info.put("gpbUrl", DeviceManager.getServerUrl(context));
        return info;
    }

    /**
     * The DeviceData comes from getAccount. os is set to 'android' whatever the layout, including
     * in EPD mode.
     */
    private static JSONObject deviceInfoJson(Context context) throws JSONException {
        AuthenticationManager authenticationManager = AuthenticationManager.create(context);
        DeviceData deviceData = authenticationManager.getAccount();

        JSONObject info = new JSONObject();
        info.put("deviceId", deviceData.getDeviceId());
        info.put("deviceToken", deviceData.getUserId());
        info.put("nookModel", DeviceManager.getModel(context));
        info.put("os", "android");
        info.put("productDeviceId", DeviceManager.getProductDeviceId(context));

        return info;
    }

}

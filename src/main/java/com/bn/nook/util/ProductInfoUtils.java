/*
 * Helpers that describe and classify ProductModel items. getProductInfo builds a multi-line
 * feedback report from string resources and calls getFileChecksums for the checksum lines when a
 * downloaded product has no fileDetails. fillFrequencyFactors turns a publishing frequency into
 * issue counts. getAudiobookSubscriptionStatus reads a stored JSON value. The remaining predicates
 * decide whether an item is usable, displayable or supported; isDisplayable builds on
 * isAvailableForUse, and isItemSupported on isKnownFormat.
 */
package com.bn.nook.util;

import android.content.Context;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.app.DeviceManager;

import java.util.Arrays;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Vector;

import app.resources5.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.FileUtils2;

public abstract class ProductInfoUtils {
    /**
     * Returns "NA" for a null or invalid product. When fileDetails is non-null, it replaces the
     * version, checksum and download-time section. When fileDetails is null and the product has no
     * file path, a not-downloaded line is shown instead.
     */
    public static String getProductInfo(Context context, ProductModel product, String fileDetails) {
        int seriesNumber;
        String seriesTitle;
        int trackNumber;
        int fileReady;
        long downloadTime;
        StringBuilder builder;
        if ((product == null) || (!product.isValid())) {
            return "NA";
        }
        seriesNumber = 0;
        // Sideloaded products keep 0, and so does a getter that throws NoSuchElementException.
        try {
            if (!product.isSideloaded()) {
                seriesNumber = product.getOrientation2();
            }
        } catch (NoSuchElementException e) {
            Log.d("ProductInfoUtils", "Can't get Series Number");
            seriesNumber = 0;
        }
        seriesTitle = "NA";
        // Stays "NA" for sideloaded products, a null title, or a getter that throws.
        try {
            if ((!product.isSideloaded()) && (product.getSeriesTitle() != null)) {
                seriesTitle = product.getSeriesTitle();
            }
        } catch (NoSuchElementException e) {
            Log.d("ProductInfoUtils", "Can't get Series Title");
            seriesTitle = "NA";
        }
        trackNumber = !product.isSideloaded() ? product.getSeriesTrack() : 0;
        // 1 when the product has a file path, else 0; together with fileDetails it picks one of
        // the three report endings.
        fileReady = product.getFilePath() != null ? 1 : 0;
        downloadTime = product.getDownloadTime(context);
        // The report begins with two blank lines, then the title, author, series, ean and
        // series-id lines.
        builder = new StringBuilder("\n\n");
        builder.append(product.getTitle()).append("\n");
        builder.append(context.getString(StringResources.by_author_, product.getAuthor())).append("\n");
        builder.append(context.getString(StringResources.feedback_category_problems_data_series, seriesTitle)).append("\n");
        builder.append(context.getString(StringResources.feedback_category_problems_data_ean, product.getEan())).append("\n");
        // The track number fills the first format argument and the series number the second.
        builder.append(context.getString(StringResources.feedback_category_problems_data_sid, trackNumber, seriesNumber)).append("\n");
        if ((fileReady == 0) && (null == fileDetails)) {
            builder.append(context.getString(StringResources.feedback_item_not_downloaded));
        } else if (null == fileDetails) {
            String versionString = "NA";
            if (!product.isSideloaded()) {
                // Derived from the file name; sideloaded products show "NA".
                versionString = FileUtils2.getVersionString(FileUtils2.getFileName(product.getFilePath()));
            }
            builder.append(context.getString(StringResources.feedback_category_problems_data_fileVersion, versionString)).append("\n");
            builder.append(getFileChecksums(context, product));
            // A download time of 0 is shown as "NA"; any other value is passed to the resource
            // string as a Date.
            Object dateOrNA = downloadTime != 0 ? new Date(downloadTime) : "NA";
            builder.append(context.getString(StringResources.feedback_category_problems_data_download_time, dateOrNA));
        } else {
            builder.append(fileDetails);
        }
        return builder.toString();
    }

    /**
     * Writes issues per month into factors[0] and issues per year into factors[1], so the array
     * needs at least two slots. An empty or unrecognised frequency leaves it untouched, which
     * keeps the caller's values. Matching ignores case and accepts hyphenated and unhyphenated
     * forms.
     */
    public static void fillFrequencyFactors(ProductModel product, float[] factors) {
        String frequency;
        if (TextUtils.isEmpty(frequency = product.getPublishingFrequency())) {
        } else if (frequency.equalsIgnoreCase("Daily")) {
            // 365 / 12 = 30.416666 issues a month.
            factors[0] = 30.416666f;
            factors[1] = 365f;
        } else if (frequency.equalsIgnoreCase("Weekly")) {
            // 30.416666 / 7 = 4.345238, the average number of weeks in a month.
            factors[0] = 4.345238f;
            factors[1] = 52f;
        } else if ((frequency.equalsIgnoreCase("Bi-weekly")) || (frequency.equalsIgnoreCase("Biweekly"))) {
            // Half the weekly values: 4.345238 / 2 and 52 / 2.
            factors[0] = 2.172619f;
            factors[1] = 26f;
        } else if (frequency.equalsIgnoreCase("Monthly")) {
            factors[0] = 1f;
            factors[1] = 12f;
        } else if ((frequency.equalsIgnoreCase("Bi-monthly")) || (frequency.equalsIgnoreCase("Bimonthly"))) {
            factors[0] = 0.5f;
            factors[1] = 6f;
        } else if (frequency.equalsIgnoreCase("Quarterly")) {
            factors[0] = 0.33333334f;
            factors[1] = 4f;
        }
    }

    /**
     * Every empty or null checksum is printed as "NA", except the DRM key, which gets an
     * explanatory message instead.
     */
    public static String getFileChecksums(Context context, ProductModel product) {
        Vector<String> recentFiles = ReaderUtils.getRecentFiles(context);

        String serverFileMd5 = product.getServerFileMd5(context);
        String fileMd5 = product.getFileMd5(context);
        String drmLicenseMd5 = product.getLicenseMd5(context);
        String drmKeyMd5 = product.getKeyMd5(context);
        String injectedFileMd5 = product.getInjectionFileMd5(context);
        String injectedDrmLicenseMd5 = product.getInjectionLicenseMd5(context);
        String injectedDrmKeyMd5 = product.getInjectionKeyMd5(context);

        StringBuilder builder = new StringBuilder();
        // A missing key with a license present reports how many recent files there are; with no
        // license either, a fixed message is used.
        if (TextUtils.isEmpty(drmKeyMd5)) {
            if (!TextUtils.isEmpty(drmLicenseMd5)) {
                drmKeyMd5 = String.format(context.getString(StringResources.feedback_no_key_found), recentFiles.size());
            } else {
                drmKeyMd5 = context.getString(StringResources.feedback_no_license_file_to_generate_drm_key);
            }
        }

        builder.append(context.getString(StringResources.feedback_category_problems_data_server_filemd5, TextUtils.isEmpty(serverFileMd5) ? "NA" : serverFileMd5)).append("\n");
        builder.append(context.getString(StringResources.feedback_category_problems_data_filemd5, TextUtils.isEmpty(fileMd5) ? "NA" : fileMd5)).append("\n");
        builder.append(context.getString(StringResources.feedback_category_problems_data_jnjection_filemd5, TextUtils.isEmpty(injectedFileMd5) ? "NA" : injectedFileMd5)).append("\n");
        builder.append(context.getString(StringResources.feedback_category_problems_data_licensemd5, TextUtils.isEmpty(drmLicenseMd5) ? "NA" : drmLicenseMd5)).append("\n");
        builder.append(context.getString(StringResources.feedback_category_problems_data_jnjection_licensemd5, TextUtils.isEmpty(injectedDrmLicenseMd5) ? "NA" : injectedDrmLicenseMd5)).append("\n");
        builder.append(context.getString(StringResources.feedback_category_problems_data_keymd5, drmKeyMd5)).append("\n");
        builder.append(context.getString(StringResources.feedback_category_problems_data_jnjection_keymd5, TextUtils.isEmpty(injectedDrmKeyMd5) ? "NA" : injectedDrmKeyMd5)).append("\n");

        return builder.toString();
    }

    public static String getAudiobookSubscriptionStatus(Context context) {
        String subValue;
        JSONObject json;
        String status;
        // Returns "NEVER" when the value is absent or not valid JSON, or when the JSON lacks
        // subscriptionStatus, since getString then throws JSONException.
        subValue = DeviceManager.getValue(context, "com.bn.authentication.acctmgr.user.audiobook_sub");
        if (subValue != null) {
            status = "NEVER";
            try {
                json = new JSONObject(subValue);
                status = json.getString("subscriptionStatus");
                if (status == null) {
                    status = "NEVER";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                status = "NEVER";
            }
        } else {
            status = "NEVER";
        }
        return status;
    }

    /**
     * Sideloaded and sample products are never available.
     */
    public static boolean isAvailableForUse(ProductModel product) {
        if (product.isSideloaded() || product.isSample()) {
            return false;
        }
        // A source id counts when there is a part ean, or when a subscription has a subscription
        // id.
        boolean hasSourceId = !(TextUtils.isEmpty(product.getPartEan())) || ((product.isSubscription()) && !(TextUtils.isEmpty(product.getSubscriptionId())));
        // True only for an item that belongs to a subscription but is not itself one.
        boolean hasSubsId = (product.isSubscription()) ? false : product.isSubscriptionItem();

        // Example: a playable non-subscription product with a part ean and isSubscriptionItem
        // false returns true; the same product with isSubscriptionItem true returns false.
        return (!hasSubsId && (hasSourceId || InStoreUtils.isLockerItemInStore(product)) && product.isPlayable());
    }

    public static boolean isAfsOrFolioType(String type) {
        return "afs".equals(type) || "folio".equals(type);
    }

    /**
     * The rule depends on adaptive storage support. With it, an unrestricted item is supported
     * unless its format code is afs, folio, ofip or bnwws; a null format code does not count as
     * known. Without it, the item must not be restricted or a preorder, and its product code must
     * not be one of the 20 listed codes.
     */
    public static boolean isItemSupported(Context context, ProductModel product) {
        boolean supported = false;
        if (LaunchUtils.isAdaptiveStorageSupport(context)) {
            String assetType = product.getFormatCode();
            boolean known = (assetType != null) && (isKnownFormat(assetType));
            supported = !product.isRestricted() && !known;
        } else {
            String[] unsupportedModels = new String[]{
                    "D8", "DX", "EF", "EG", "EE", "K6",
                    "K7", "K8", "EY", "EK", "KB", "RW",
                    "RZ", "QY", "Q2", "Q4", "Q6", "Q8",
                    "QX", "OY"
            };
            boolean unsupportedModel = Arrays.asList(unsupportedModels).contains(product.getProductCode());
            supported = !unsupportedModel && !product.isPreorder() && !product.isRestricted();
        }
        return supported;
    }

    public static boolean isOfipOrBnwws(String type) {
        return "ofip".equals(type) || "bnwws".equals(type);
    }

    /**
     * Comparison is exact and case-sensitive, so "AFS" is not known.
     */
    public static boolean isKnownFormat(String type) {
        return isAfsOrFolioType(type) || isOfipOrBnwws(type);
    }

    /**
     * A preorder that is not hidden is shown even when isAvailableForUse would reject it.
     */
    public static boolean isDisplayable(ProductModel product) {
        return (!product.isHidden()) && (product.isPreorder() || isAvailableForUse(product));
    }
}

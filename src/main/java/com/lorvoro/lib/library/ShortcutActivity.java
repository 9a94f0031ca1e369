/*
 * Handles launcher shortcuts to library products. Each time it resumes, it reads the EAN, an
 * optional file path and the shortcut type from its intent, tries to launch the product, and
 * finishes. The EAN is looked up through LibraryDao, and a found product for which isRentable is
 * true is launched directly; analytics are reported when a shortcut type is present. If that
 * attempt fails and a path was given, an EAN the current profile is entitled to whose file exists
 * is launched as a side-loaded product built from the file. removeShortcut broadcasts an uninstall
 * request using the same intent shape this activity reads.
 */
package com.lorvoro.lib.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.entitlements.Entitlements;
import app.entitlements.ProfileManager;
import app.resources4.StringResources;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.SafeToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ShortcutActivity extends Activity {

    /**
     * Looks up whether the current profile, read from the content resolver, is entitled to the
     * given EAN.
     */
    private boolean isProductInLibrary(String ean) {
        ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(getContentResolver());
        return Entitlements.isEntitledBlocking(getContentResolver(), profileInfo.getProfileId(), ean);
    }

    public static void removeShortcut(Context context, ProductModel product) {

        // The shortcut intent uses the same component, action and extra key that this activity
        // reads. That extra holds the product EAN.
        Intent shortcutIntent = new Intent(context, ShortcutActivity.class);

        // The outer intent wraps the shortcut intent and its title under the standard shortcut
        // extras of the uninstall action.
        Intent intent = new Intent();
        shortcutIntent.putExtra("product_details_ean", product.getEan());
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, product.getTitle());

        intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        IntentUtils.broadcastIntent(context, intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookSystemUtils.restartIfProvisioningKeyMissing(this, this, true);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();

        //handle the start shortcut
        Intent intent = getIntent();

        // Starts false, so an intent with neither an EAN nor a path finishes without a toast.
        boolean failed = false;

        String ean = intent.getStringExtra("product_details_ean");
        String shortcutType = null;
        Uri path = intent.getParcelableExtra("shortcut_file_path");

        try {
            // Read as a serializable extra and cast; any failure here, such as a class cast,
            // leaves the type null so only the analytics calls are skipped.
            shortcutType = (String) intent.getSerializableExtra("shortcut_type");
        } catch (Exception e) {
            shortcutType = null;
        }
        Log.d("ShortcutActivity", "onCreate: ean = " + ean + ", path = " + path);

        ProductModel model = null;
        LimitedCursor cursor = null;
        try {
            if (!TextUtils.isEmpty(ean)) {
                LibraryDao libraryDao = new LibraryDao(this, true);
                // The EAN is passed as a one-element list, and the product, if found, is read from
                // row 0.
                cursor = libraryDao.query(LibraryDao.MediaType.EVERYTHING,
                        LibraryDao.SortOrder.MOST_RECENT, LibraryDao.StackFilter.WITHOUT_STACKS, 1,
                        new ArrayList<>(Collections.singleton(ean)), LibraryDao.EntitlementFilter.ALL_PLUS_SHOP_AND_LIBRARY);

                if (cursor != null && cursor.getCount() > 0) {
                    model = ProductUtils.parcelableProductAt(cursor, 0);
                }
                // Analytics are reported only when a shortcut type is present; CURRENT_READ maps
                // to the currently-reading event and any other type to the launch event.
                if (model != null && model.isRentable()) {
                    if (shortcutType != null) {
                        if (shortcutType.equals("CURRENT_READ")) {
                            AnalyticsManager.reportDeviceHome("CurrentlyReading");
                        } else {
                            AnalyticsManager.reportDeviceHome("LaunchProduct");
                        }
                        AnalyticsManager.reportWidgetViewed(shortcutType, "OPEN", model);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("launch_from_widget", true);
                    LaunchUtils.launchProductInternal(this, model, bundle);
                } else {
                    // A product that is missing or not valid falls through to the file-path fallback
                    // below.
                    failed = true;
                    Log.i("ShortcutActivity", "onCreate: Invalid Product, maybe it is a side-loaded content?");
                }

            }
        } catch (Exception e) {
            // An exception during lookup or launch also sets failed, so the file-path fallback
            // below gets a chance.
            failed = true;
            Log.e("ShortcutActivity", "onCreate", e);
        } finally {
            // activate runs on any model that was loaded, whether or not its launch went ahead,
            // and the cursor is closed on every path.
            if (model != null) {
                model.activate();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            // The fallback runs only when the first attempt failed and a path was supplied, and it
            // also requires the entitlement check and an existing file.
            if (failed && path != null) {
                if (isProductInLibrary(ean)) {
                    // The URI's string form is used directly as the file path.
                    File file = new File(path.toString());

                    if (file.exists()) {
                        // Builds a minimal side-loaded product with no EAN or images, the file
                        // name as title, and the file length cast to int.
                        model = new ParcelableProduct.ProductBuilder()
                                .setEan(null)
                                .setLocalFilePathRaw(path.toString())
                                .setLauncherType(null)
                                .setCoverImageUri(null)
                                .setThumbImageUri(null)
                                .setProductType(0)
                                .setFormatCode("RU")
                                .setAuthor(null)
                                .setTitle(file.getName())
                                .setFileSize((int) file.length())
                                .setPublicationDate(0L)
                                .setIsSideloaded(true)
                                .setIsSample(false)
                                .setLockerStatus(0)
                                .setDateLastAccessed(System.currentTimeMillis())
                                .setMarkAsRead(false)
                                .build();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("launch_from_widget", true);
                        LaunchUtils.launchProductInternal(this, model, bundle);
                        // Clearing the flag after a fallback launch suppresses the failure toast.
                        failed = false;
                    }
                }
            }
        } catch (Exception e) {
            failed = true;
            Log.e("ShortcutActivity", "onCreate", e);
        } finally {
            // activate runs on whichever model is set at this point: the side-loaded one just
            // built, or else the library model from the first block.
            if (model != null) {
                model.activate();
            }
        }

        // Reached when neither the library lookup nor the file fallback launched anything, or when
        // either threw.
        if (failed) {
            SafeToast.makeText(this, getString(StringResources.shortcut_failure_product_does_not_exist), Toast.LENGTH_LONG).show();
        }

        finish();
    }
}

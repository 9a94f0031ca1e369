/*
 * Runs the purchase flow for one product ean. onCreate reads the ean and an optional product from
 * the intent and derives the price, rental days and subscription fields; for a rentable product it
 * then loads the current profile asynchronously. The profile result decides the outcome: a child
 * without shop permission gets a blocking dialog, a password-protected purchase is forwarded to
 * the shop password action with every purchase field as extras, and otherwise a purchase request
 * goes straight to CloudHandler. If the profile load fails, the flow instead ensures the device is
 * registered and requests a sample download. Each completed path sets a result and finishes the
 * activity.
 */
package com.lorvoro.lib.shop.common;

import auth.AuthCallback;
import auth.AuthResponse;
import auth.AuthenticationManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import app.cloud2.DialogHelper;
import app.entitlements.Entitlements;
import app.entitlements.GetCurrentProfileTask;
import app.entitlements.ProfileCursor;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.purchase.PurchaseManager;
import app.resources4.StringResources;
import app.shop.product.ShopPreferences;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.lib.shop.AbstractProductBasedActivity;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.view.NookAlertDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseActivity extends AbstractProductBasedActivity {
    private static final String TAG = "PurchaseActivity";
    private LoadingDialog progressDialog;
    private String productEan;
    private long[] entitledProfileIds;
    private int rentalDays;
    private String subscriptionEan;
    private int subscriptionType;
    private float price;

    /**
     * Handles the device registration started by showRegisterDeviceDialog. It always dismisses the
     * progress dialog and finishes, returning RESULT_OK with a sample download on success and
     * RESULT_CANCELED otherwise.
     */
    private class RegisterDeviceCallback implements AuthCallback {

        public RegisterDeviceCallback() {
            super();
        }

        @Override
        public void onComplete(AuthResponse response) {
            if (PurchaseActivity.this.progressDialog != null) {
                PurchaseActivity.this.progressDialog.dismiss();
                PurchaseActivity.this.progressDialog = null;
            }
            Log.d(TAG, "RegisterDevice: rpc completed");
            if (response.isSuccess()) {
                Log.d(TAG, "RegisterDevice: Device registration succeeded");
                sendSampleDownloadIntent(PurchaseActivity.this, PurchaseActivity.this.productEan);
                PurchaseActivity.this.setResult(Activity.RESULT_OK);
            } else {
                Log.d(TAG, "RegisterDevice: Device registration error");
                PurchaseActivity.this.setResult(Activity.RESULT_CANCELED);
            }
            PurchaseActivity.this.finish();
        }
    }

    /**
     * Both callbacks end in handlePurchaseCheck. Success computes real permission flags, while
     * failure takes the registration and sample path.
     */
    private void loadCurrentProfile() {
        GetCurrentProfileTask.Launcher.start(this)
                .thenCallback(this::onCurrentProfileLoaded)
                .setErrorCallback(this::onProfileLoadFailed);
    }


    /**
     * Get list of profileIds that are allowed to get the product. It means
     * - Profiles entitled to the sample ean and the current profile
     * - Kid profiles that are auto-entitled for their age
     * - Profiles having the product on their wishlist
     */
    private long[] collectEntitledProfileIds(long currentProfileId) {
        // A set removes duplicates when one profile qualifies under several rules; for example,
        // current profile 5 that is also entitled to the sample and also wishlists the item counts
        // once.
        Set<Long> ids = new HashSet<>();
        Cursor profileCursor = getContentResolver().query(ProfileUris.CLIENT_URI,
                ProfileUris.PROFILE_COLUMNS,
                null,
                null,
                "type ASC, firstName ASC");
        ProfileCursor cursor =
                new ProfileCursor(profileCursor, ProfileUris.PROFILE_COLUMNS);
        // Get entitlements from sample ean purchase
        if (!TextUtils.isEmpty(productEan)) {
            // The sample ean is resolved through the library DAO, which is closed right
            // afterwards. An empty ean from either step skips this source.
            LibraryDao mLibraryDao = new LibraryDao(this, false);
            String sampleDownloadEan = ProductUtils.getSampleEan(mLibraryDao, productEan);
            if (!TextUtils.isEmpty(sampleDownloadEan)) {
                ids.addAll(Entitlements.getProfileIdsForEan(getContentResolver(), sampleDownloadEan));
            }
            mLibraryDao.close();
        }

        //Add current profile
        ids.add(currentProfileId);

        //Add children auto-entitled or those having purchase item on wishlist
        int totalCount = cursor.getCount();
        // With no profile rows, only the sample entitlements and the current profile end up in the
        // result.
        if (totalCount > 0) {
            cursor.moveToFirst();
            do {
                // Errors are caught per row, so one unreadable profile does not stop the scan of
                // the rest.
                try {
                    ProfileManager pi = ProfileManager.fromCursor(cursor);
                    if (pi != null) {
                        ProfileManager.ProfilePermissions permissions =
                                ProfileManager.loadPermissionsAndPreferences(this,
                                        pi.getProfileId());
                        // A child qualifies when the product is auto-entitled for its age and
                        // permissions. Any profile qualifies when the product path is on its
                        // wishlist.
                        if ((pi.isChild() &&
                                product.isAutoEntitled(pi.getAgeInYears(),
                                        permissions)) ||
                                ProfileManager.isInWishList(
                                        this.getContentResolver(), product.getPath(), pi.getProfileId())) {
                            ids.add(pi.getProfileId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "no such element");
                }
            } while (cursor.moveToNext());
        }
        // Copies the set into a primitive array, so element order follows HashSet iteration rather
        // than the cursor's sort order. Example: ids {5, 7, 9} give a length-3 array holding each
        // id once.
        long[] profile_ids = new long[ids.size()];
        int i = 0;
        for (long id : ids) {
            profile_ids[i] = id;
            i++;
        }

        // Closing happens after the array is built and a failure is only logged, so the computed
        // ids are still returned.
        try {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "cursor close failed");
        }
        return profile_ids;
    }

    /**
     * RegisterDevice - Display the progress dialog box and kick off the
     * asynchronous task to execute the device registration.
     */
    private void showRegisterDeviceDialog() {
        // Display progress dialog box and call the device registration service
        progressDialog = DialogHelper.createCancelableWorkingDialog(this, dialog ->
                PurchaseActivity.this.onProgressCancelled(dialog));
        // The dialog is cancelable; cancelling it calls onProgressCancelled, which behaves like a
        // back press.
        progressDialog.show();
        AuthenticationManager authMgr = AuthenticationManager.create(this);
        // The endpoint is set from the device country before registration starts.
        authMgr.setEndpoint(NookSystemUtils.getCountry(this));
        authMgr.register(new RegisterDeviceCallback());
    }

    @Override
    protected void initViews() {
        // Do nothing.
    }

    /**
     * Starts the purchase of a product.
     *
     * @param ean                        the product ean
     * @param entitledProfileIds         the ids of the profiles entitled to the product
     * @param rentalDaysCustomizeOptions the custom rental days.  use -1 for the default
     * @param price                      price of product to be purchased.
     * @param subscriptionEan            the ean of the parent product being purchased. only used for when the
     *                                   product is a subscription.
     * @param subscriptionType           non zero if this is a subscription purchase.
     * @param isCreditPurchase           boolean to indicate if this a Credit purchase
     */

    public static void startPurchase(Context context, String ean, long[] entitledProfileIds,
                                     int rentalDaysCustomizeOptions, float price, String subscriptionEan, int subscriptionType,
                                     boolean isCreditPurchase) {
        // Fixes isPart to false; launchPurchase takes it as a parameter.
        launchPurchase(context, ean, entitledProfileIds, rentalDaysCustomizeOptions,
                false, price, subscriptionEan, subscriptionType, isCreditPurchase);
    }

    @Override
    protected void onProductReady() {
        Log.i(TAG, "load product complete");
        // Only a rentable product continues to the profile check; a null or non-rentable one ends
        // the activity with RESULT_CANCELED.
        if (product != null && product.isRentable()) {
            loadCurrentProfile();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onProductInvalid() {

    }

    @Override
    protected void onRequestReady() {
        // Only load the product from the cloud if it was not passed in ready for purchase
        if (product == null || !product.isRentable()) {
            super.onRequestReady();
            Log.i(TAG, "load product from cloud");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent there is nothing to purchase, so the activity cancels at once.
        if (getIntent() == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        Bundle ex = getIntent().getExtras();
        if (ex == null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        Log.d(TAG, "onCreate extras = " + extras);

        // A sample ean takes precedence over a product ean when both extras are present.
        if (extras.containsKey("product_details_sample_ean")) {
            productEan = extras.getString("product_details_sample_ean");
        } else if (extras.containsKey("product_details_ean")) {
            productEan = extras.getString("product_details_ean");
        } else {
            return;
        }
        if (extras.containsKey("product_details_product")) {
            product = (ParcelableProduct) extras.getParcelable("product_details_product");
        }

        // When web purchase is enabled, a paid product whose requested ean differs from its part
        // ean is handed to the web flow, and the activity closes without setting a result.
        if (DeviceUtils.isPurchaseEnableViaWeb() && (product != null) && !product.isFree() && !productEan.equals(product.getPartEan())) {
            PurchaseManager.launchWebForPurchase(this, productEan, product);
            finish();
            return;
        }

        if (product == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // A missing rental days extra becomes -1, the default marker documented on startPurchase.
        rentalDays = extras.getInt("com.bn.intent.extra.do.purchase.rental.days", -1);
        // By default, the purchase intent is for non part non subscription
        subscriptionEan = null;
        subscriptionType = 0;
        // subscriptionType values set in this block: 0 for a plain purchase, 1 when the product
        // has no purchase options, 2 when the matched option ean equals the product path, and 3
        // when it differs.
        if (product.isLocallyPlayable()) {
            // it is a periodical, need to check if this product has subscription. If not, it is a
            // purchase for an issue, otherwise a subscription purchase
            List<ProductInfo.PurchaseOption> options = product.getPurchaseOptions();
            if (options != null) {
                Log.d(TAG, " purchasing subscription of a periodical");
                // Takes the first option whose ean equals productEan. Example: path P with
                // productEan P gives type 2 and subscriptionEan P, while productEan Q matching
                // another option gives type 3 and subscriptionEan P. With no match, price and
                // subscriptionType keep their earlier values.
                for (ProductInfo.PurchaseOption option : options) {
                    if (option.hasEan() && option.getEan().equals(productEan)) {
                        price = option.getPrice();
                        subscriptionEan = product.getPath();
                        if (productEan.equals(product.getPath())) {
                            subscriptionType = 2;
                        } else {
                            subscriptionType = 3;
                        }
                        break;
                    }
                }
            } else {
                Log.d(TAG, " purchasing issue of a periodical");
                // If reading the list price throws, the activity cancels instead of sending a
                // purchase.
                try {
                    price = product.getListPrice();
                } catch (Exception e) {
                    //"price" attribute is missing for the product entry.
                    setResult(Activity.RESULT_CANCELED);
                    finish();

                    return;
                }
                subscriptionEan = product.getDownloadEan();
                subscriptionType = 1;
            }
        } else {    // normal single purchase
            //Credit purchase don't need price value, if this is credit purchase, price -1 indicates no price.
            if (isCreditPurchase()) {
                // -1 is the no-price marker sent with credit purchases.
                price = (float) -1.0;
            } else {
                try {
                    price = product.getListPrice();
                } catch (Exception e) {
                    //"price" attribute is missing for the product entry.
                    setResult(Activity.RESULT_CANCELED);
                    finish();

                    return;
                }
            }
        }
        // product is already known to be non-null here, and a non-rentable product does not start
        // the profile load from onCreate.
        if (product != null && product.isRentable()) {
            Log.i(TAG, "product is not null, execute purchase");
            loadCurrentProfile();
        }
    }

    /**
     * Forwards every field unchanged to CloudHandler.sendPurchaseRequest; in this class, every
     * purchase request is sent through here.
     */
    public static void launchPurchase(Context context, String ean, long[] entitledProfileIds,
                                      int rentalDays, boolean isPart, float price, String subscriptionEan,
                                      int subscriptionType, boolean isCreditPurchase) {

        CloudHandler.sendPurchaseRequest(context, ean, entitledProfileIds, rentalDays, isPart, price,
                subscriptionEan, subscriptionType, isCreditPurchase);
    }


    /**
     * Asks the cloud service to download the sample of the given product.
     *
     * @param ean The product ean
     */
    private void sendSampleDownloadIntent(Context context, String ean) {
        // Used both after a successful registration and when the device is already registered.
        CloudHandler.sampleDownload(context, ean);
        Log.d(TAG, "sendAccountLessSampleDownloadIntent com.bn.nook.intent.action.do.sample.download " + ean);
    }


    private void onCurrentProfileLoaded(GetCurrentProfileTask.CurrentProfile currentProfile) {
        ProfileManager.ProfileInfo pi = currentProfile.getProfileInfo();
        // Every branch below overwrites isShopPurchasePasswordProtected. kidsName stays empty
        // unless a child lacks shop permission.
        boolean isShopPurchasePasswordProtected = true;
        boolean shopPermission = true;
        String kidsName = "";

        ProfileManager.ProfilePermissions perms = currentProfile.getPerms();
        // Entitled ids are computed before the permission checks, so they are ready for both the
        // password extras and the direct purchase.
        entitledProfileIds = collectEntitledProfileIds(pi.getProfileId());

        if (pi.isChild()) {
            shopPermission = perms.hasPermission("shop");

            if (shopPermission) {
                isShopPurchasePasswordProtected =
                        perms.hasPermission("passwordProtectPurchase");
                // A child whose purchases are not password protected still needs the password
                // unless the product is auto-entitled for its age. For example, an 8-year-old
                // child skips the password only when isAutoEntitled(8, perms) is true.
                if (!isShopPurchasePasswordProtected && product != null) {
                    isShopPurchasePasswordProtected = !product.isAutoEntitled(pi.getAgeInYears(), perms);
                }
            } else {
                // No password prompt applies here, because the blocking dialog shown later ends
                // the flow; the child's first name fills that dialog's message.
                isShopPurchasePasswordProtected = false;
                kidsName = pi.getFirstName();
            }
        } else {
            isShopPurchasePasswordProtected = ShopPreferences.isPasswordProtected();
        }
        Log.d(TAG, "GetCurrentProfileTask.onPostExecute shopPermission= " + shopPermission
                + " passwordProtect= " + isShopPurchasePasswordProtected);

        // The profile callback can arrive after the activity has started finishing, in which case
        // nothing further is shown or sent.
        if (!isFinishing()) {
            handlePurchaseCheck(false, shopPermission, isShopPurchasePasswordProtected, kidsName);
        }
    }

    private void handlePurchaseCheck(boolean isDeviceRegistered, boolean shopPermission, boolean isShopPurchasePasswordProtected, String kidsName) {
        // This branch is taken only from onProfileLoadFailed. An unregistered device starts
        // registration and returns, leaving the result and the finish to RegisterDeviceCallback.
        if (isDeviceRegistered) {
            if (!AuthenticationManager.create(this).getSession().isRegistered()) {
                showRegisterDeviceDialog();
                return;
            } else {
                sendSampleDownloadIntent(PurchaseActivity.this, productEan);
            }
        } else {
            // Dismissing the dialog sets RESULT_OK and finishes, so this path returns early
            // instead of finishing here.
            if (!shopPermission) {
                new NookAlertDialog.Builder(PurchaseActivity.this)
                        .setMessage2(getString(StringResources.kids_disable_shop_purchase_message, kidsName))
                        .setNegativeButton(android.R.string.ok,
                                (dialog1, which) -> PurchaseActivity.this.onKidsDialogDismissed(dialog1, which))
                        .create()
                        .show();
                return;
            }


            // All purchase fields travel as extras to the password action, and this activity
            // finishes right after starting it.
            if (isShopPurchasePasswordProtected) {
                // get password
                startActivity(new Intent("com.lorvoro.lib.shop.action.password")
                        .putExtra("product_details_ean", productEan)
                        .putExtra("product_details_entitled_profile_ids", entitledProfileIds)
                        .putExtra("extra_is_credit_purchase", isCreditPurchase())
                        .putExtra("com.bn.intent.extra.do.purchase.rental.days", rentalDays)
                        .putExtra("com.bn.intent.extra.do.purchase.price", price)
                        .putExtra("com.bn.intent.extra.do.purchase.subscription.ean", subscriptionEan)
                        .putExtra("com.bn.intent.extra.do.purchase.subscription.type", subscriptionType)
                );
            } else {
                // start purchase request
                launchPurchase(PurchaseActivity.this, productEan, entitledProfileIds,
                        rentalDays, product.isPart(), price, subscriptionEan, subscriptionType, isCreditPurchase());
            }
        }
        // The registered-device sample path and both purchase paths end here with RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onKidsDialogDismissed(DialogInterface dialogInterface, int which) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onProgressCancelled(DialogInterface dialogInterface) {
        onBackPressed();
    }

    /**
     * Treats a failed profile load as the registration path; the other flags are unused in that
     * branch.
     */
    private void onProfileLoadFailed(Object error) {
        handlePurchaseCheck(true, true, true, "");
    }
}

package com.lorvoro.lib.shop.productdetails;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.util.InStoreUtils;

/**
 * Routes product details requests to either the LcdProductDetailsActivity or the
 * LcdProductDetailsEOBActivity.
 */

public class ProductDetailsActivity extends ProductDetailsRedirectActivity {

    /**
     * Utility function to differentiate between EOB screen requests and Non-EOB screen requests.
     *
     * @param context The calling context
     * @return True if the given LCD screen has been requested to open as an EOB screen; Otherwise false
     */
    public static boolean isEobScreen(Context context) {
        // EOB activity contexts are always EOB screens. LCD activity contexts are EOB screens only
        // when isReaderComponent is true. Any other context is not.
        if (context instanceof LcdProductDetailsEOBActivity) {
            return true;
        } else if (context instanceof LcdProductDetailsActivity) {
            return ((LcdProductDetailsActivity) context).isReaderComponent();
        } else {
            return false;
        }
    }

    /**
     * Determines if this activity wants to open the EOB Screen.
     *
     * @return True if this submitted intent requests to open the EOB screen instead of the default Legacy screen; Otherwise false
     */
    private boolean wantsEobDetails() {
        // True only when all of these hold: extras exist, extra_eob_details_request is true,
        // extra_product holds a product, and that product is rentable and not a part.
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        if (extras != null) {
            // EOB details are requested only if the extra is present and set
            if (intent.hasExtra("extra_eob_details_request")) {
                final boolean requestedPdpEob = intent.getBooleanExtra("extra_eob_details_request", false);

                // Special handling for EOB
                if (requestedPdpEob) {
                    if (intent.hasExtra("extra_product")) {
                        final ParcelableProduct product = (ParcelableProduct) intent.getParcelableExtra("extra_product");

                        // While in-store mode is active, a locker item read in the store goes to
                        // the default screen even when EOB was requested.
                        if (InStoreUtils.isInStoreActive() && product != null && InStoreUtils.isLockerItemInStore(product)) {
                            return false;
                        }

                        return (product != null && product.isRentable() && !product.isPart());
                    }
                }

            }
        }

        return false;
    }

    @Override
    protected ComponentName getTargetComponent() {
        final ComponentName target;
        if (wantsEobDetails()) {
            target = new ComponentName(getApplicationContext(), LcdProductDetailsEOBActivity.class);
        } else {
            target = new ComponentName(getApplicationContext(), LcdProductDetailsActivity.class);
        }

        return target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

/*
 * A base for activities that forward their incoming intent to a component chosen by the subclass
 * through getTargetComponent. redirectIfNeeded reads an optional product_details_ean extra. On a
 * device that is not provisioned, it hands that EAN to NookSystemUtils.restartWithCredentials,
 * together with a course-id and cookie string from the BN app content provider. Otherwise it
 * retargets the same intent object, starts it, and finishes itself.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.bn.nook.app.RedirectActivity;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;

import packages.AppPackages;

/**
 * Abstract Activity that redirects the received intent to the target component.
 */

public abstract class ProductDetailsRedirectActivity extends RedirectActivity {
    private static final String TAG = "ProductDetailsActivity";

    /**
     * Reads only the first row of the provider, taking columns 0 and 1 and joining them with "#";
     * for example, "c42#abc". A null column value appears as the text "null". The method returns
     * null when the cursor is null or empty. The cursor is closed on both paths.
     */
    private String queryBnAppProvider() {
        Log.d(TAG, "Query BNAPP Content Provider");

        final Cursor bnapp_cursor = getContentResolver().query(AppPackages.BNAPP_CONTENT_URI, null, null, null, null);

        String cloud_course_id = null;
        String book_cookie = null;
        if (bnapp_cursor != null && bnapp_cursor.getCount() > 0) {
            bnapp_cursor.moveToFirst();
            cloud_course_id = bnapp_cursor.getString(0);
            book_cookie = bnapp_cursor.getString(1);

            bnapp_cursor.close();

            return cloud_course_id + "#" + book_cookie;
        } else {
            Log.e(TAG, "Not able to query bn app provider: Cursor is null");
            if (bnapp_cursor != null) {
                bnapp_cursor.close();
            }

            return null;
        }
    }

    @Override
    protected void redirectIfNeeded() {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        // Stays null when the intent has no extras or lacks the key. The null is passed on
        // unchanged to restartWithCredentials.
        final String product_details_ean;

        if(bundle != null)
        {
            product_details_ean = bundle.getString("product_details_ean");
        }
        else
        {
            product_details_ean = null;
        }

        // check if device is provisioned
        final Context context = this;
        if (!NookSystemUtils.isDeviceProvisioned(context)) {
            // Query Bn-app content provider
            NookSystemUtils.restartWithCredentials(context, this, false, product_details_ean, queryBnAppProvider());
        } else {
            // Only the component is replaced, so the original action, data and all extras travel
            // to the target activity.
            intent.setComponent(getTargetComponent());

            // pass the component_name extra along
            final String overrideComponentName = getIntent().getStringExtra("component_name");

            if (!TextUtils.isEmpty(overrideComponentName)) {
                intent.putExtra("component_name", overrideComponentName);
            }

            startActivity(intent);
            // The redirect activity finishes right after starting the target, so it does not
            // remain in the back stack.
            finish();
        }
    }

    /**
     * Get the component to redirect to.
     *
     * @return ComponentName of the target activity
     */
    protected abstract ComponentName getTargetComponent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

package app.cloudlog;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.bn.nook.model.product.ProductModel;

/**
 * The check of a title's licence that the library's item menu offers once the diagnostics screen
 * switches the validator on. Its licence server can't be had here: the check always refuses.
 */
public final class CloudLicenseValidator {
    private static final String TAG = "CloudLicenseValidator";
    private static volatile boolean validated;

    private CloudLicenseValidator() {
    }

    public static boolean getValidated() {
        return validated;
    }

    public static void setValidated(boolean enabled) {
        validated = enabled;
    }

    /** Asks for the product's licence; refused, as no licence server answers. */
    public static boolean validateLicense(Activity activity, ProductModel product) {
        Log.w(TAG, "validateLicense: licence of " + product.getEan() + " refused");
        Toast.makeText(activity, "License not valid: " + product.getEan(), Toast.LENGTH_LONG).show();
        return false;
    }
}

/*
 * Turns server and cloud failures into user-facing text and dialogs, plus two small helpers for
 * hiding the soft keyboard and checking connectivity. getErrorMessageId only maps an error code to
 * a string resource id for the caller to resolve. The two dialog methods pass a fixed title and
 * message to LaunchUtils.showErrorDialog, together with a numeric code and optional detail text.
 * All members are static, so the class keeps no state.
 */
package app.error2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bn.gpb.GpbCommons;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;

import app.resources4.StringResources;

import com.bn.cloud.CloudApi.CloudResponse;

public abstract class ErrorUtils {

    /**
     * Compares the error's code against a fixed set of codes, ignoring case, and returns the first
     * matching string resource. An unknown code such as "CU9999" keeps the default assigned just
     * before the chain. The code must not be null, because equalsIgnoreCase is called on it.
     */
    public static int getErrorMessageId(GpbCommons.Error error) {
        int errorMessageId;
        String errorCode = error.getErrorCode();
        errorMessageId = StringResources.error_default;
        if (errorCode.equalsIgnoreCase("CU0031")){
            errorMessageId = StringResources.error_not_authenticated;
        }
        else if (errorCode.equalsIgnoreCase("CU0006")){
            errorMessageId = StringResources.error_sign_in;
        }
        else if (errorCode.equalsIgnoreCase("CU0047")){
            errorMessageId = StringResources.error_unauthorized_wall_post;
        }
        else if (errorCode.equalsIgnoreCase("CU0048")) {
            errorMessageId = StringResources.error_share_quote_exceeded;
        }
        else if (errorCode.equalsIgnoreCase("CU0041")) {
            errorMessageId = StringResources.error_twitter_post_limit;
        }
        else if (errorCode.equalsIgnoreCase("CU0007")) {
            errorMessageId = StringResources.error_fb_post_limit;
        }
        else if (errorCode.equalsIgnoreCase("CU0008")) {
            errorMessageId = StringResources.error_twitter_duplicate;
        }
        else if (errorCode.equalsIgnoreCase("CU0009")) {
            errorMessageId = StringResources.error_fb_general;
        }
        else if (errorCode.equalsIgnoreCase("CU0010")) {
            errorMessageId = StringResources.error_twitter_general;
        }
        else if (errorCode.equalsIgnoreCase("CU0045")) {
            errorMessageId = StringResources.error_twitter_over_capacity;
        }
        else if (errorCode.equalsIgnoreCase("CU0046")) {
            errorMessageId = StringResources.error_email_to_yourself;
        }
        else if (errorCode.equalsIgnoreCase("CU0021")) {
            errorMessageId = StringResources.error_ld_item_not_lendable;
        }
        else if (errorCode.equalsIgnoreCase("CU0022")) {
            errorMessageId = StringResources.error_ld_item_already_requested;
        }
        else if (errorCode.equalsIgnoreCase("CU0033")) {
            errorMessageId = StringResources.error_facebook_max_loans;
        }
        else if (errorCode.equalsIgnoreCase("CU0035")) {
            errorMessageId = StringResources.error_facebook_item_not_lendable;
        }
        else if (errorCode.equalsIgnoreCase("CU0036")) {
            errorMessageId = StringResources.error_facebook_item_already_lent;
        }
        else if (errorCode.equalsIgnoreCase("CU0050")) {
            errorMessageId = StringResources.error_lend_request_expired;
        }
        else if (errorCode.equalsIgnoreCase("CU0051")) {
            errorMessageId = StringResources.error_lend_request_already_replied;
        }
        return errorMessageId;
    }

    /**
     * Shows the generic title and message with code ~999, which is -1000 in two's complement. That
     * is the same value showErrorDialog uses when it gets no response, and no detail text is
     * passed.
     */
    public static void showGenericError(Context context){
        LaunchUtils.showErrorDialog(context, context.getString(StringResources.title_e_generic),
                context.getString(StringResources.reviews_generic_error_msg), ~999, null, null);
    }

    /**
     * When a response exists, its own error code is used and its toString() becomes the detail
     * text. With null the dialog still appears, with code -1000 and no detail.
     */
    public static void showErrorDialog(Context context, CloudResponse errorFromServer){
        int errorCodeRange = -1000;
        if(errorFromServer != null)
            errorCodeRange = errorFromServer.getErrorCode();
        LaunchUtils.showErrorDialog(context, context.getString(StringResources.title_e_generic),
                context.getString(StringResources.reviews_generic_error_msg), errorCodeRange,
                errorFromServer != null ? errorFromServer.toString() : null, null);
    }

    /**
     * peekDecorView returns null before the window's decor exists, and the token is null while the
     * view is detached. In either case there is nothing to hide, so the call is skipped.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The result comes straight from NookSystemUtils.isNetworkConnectedSafe.
     */
    public static boolean isConnected(Context context) {
        return NookSystemUtils.isNetworkConnectedSafe();
    }
}

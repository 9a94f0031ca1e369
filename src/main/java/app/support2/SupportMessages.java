/*
 * Builds support-contact text for user messages by appending a formatted paragraph with the
 * support URL, phone number and email. Each contact value is read from a device property through
 * DeviceManager. When that property is null, it falls back to a built-in constant.
 */
package app.support2;

import android.content.Context;

import com.lorvoro.app.DeviceManager;

import app.resources5.StringResources;

public abstract class SupportMessages {

    /**
     * A blank line separates the message from the contact paragraph. The format arguments are
     * passed in URL, phone, email order, which the string resource must expect.
     */
    public static String appendSupportContact(Context context, String message) {
        return new StringBuilder().append(message).append("\n\n").append(context.getString(StringResources.contact_customer_support__vendor_csu_cst_cse, new Object[]{
                getSupportUrl(context), getSupportPhone(context), getSupportEmail(context)})).toString();
    }

    public static String getMessageWithSupport(Context context, int messageId) {
        return appendSupportContact(context, context.getString(messageId));
    }

    public static String getSupportEmail(Context context) {
        String propValue = DeviceManager.getValue(context, "persist.nook.cust.email");
        if (propValue != null) {
            return propValue;
        }
        return "customerservice@vendor.example";
    }

    public static String getSupportPhone(Context context) {
        String propValue = DeviceManager.getValue(context, "persist.nook.cust.number");
        if (propValue != null) {
            return propValue;
        }
        return "1-800-555-0100 (1-800-555-0100)";
    }

    public static String getSupportUrl(Context context) {
        String propValue = DeviceManager.getValue(context, "persist.nook.cust.url");
        if (propValue != null) {
            return propValue;
        }
        return "http://www.vendor.example/support";
    }

}

package auth;

import android.content.Context;

import com.bn.gpb.GpbCommons;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.app.DeviceManager;

import java.util.List;

/**
 * Static helpers that turn failure codes into text and into the small general codes 1, 3, 5 and 7
 * that describeCode names.
 */
public abstract class ErrorCodes {
    /**
     * Returns a high level textual description for the specified general code.
     * This only provides a few generic strings to broadly describe
     * the nature of the error.
     * 
     * @param code
     *            A general code, such as one returned by
     *            {@link #getSeverity(int)} or {@link #getRetryLevel(int)}.
     * @return The textual representation for the <code>code</code>
     *         value.
     */
    public static String describeCode(final int code) {
        StringBuffer sb = new StringBuffer();
        // Every result starts with the numeric code and the "-:-" separator, so describeCode(3)
        // gives "3-:-network error".
        sb.append(String.valueOf(code)).append("-:-");
        switch (code) {
        case 1:
            sb.append("remote exception");
            break;
        case 4:
            sb.append("canceled");
            break;
        case 7:
            sb.append("bad arguments");
            break;
        case 3:
            sb.append("network error");
            break;
        case 5:
            sb.append("invalid response");
            break;

        default:
            sb.append("canceled");
            break;
        }

        return sb.toString();
    }

    /**
     * Returns the verbose textual description for the specified error code.
     * 
     * @param code
     *            The error code reported by a failure.
     * @return The code followed by its textual description.
     */
    public static String describeError(final int code) {
        StringBuffer sb = new StringBuffer();
        // Same "code-:-text" format as describeCode; for example -113 yields "-113-:-Socket
        // exception", and any unlisted code gets "Unknown error".
        sb.append(String.valueOf(code)).append("-:-");
        switch (code) {
        case -112:
            sb.append("Malformed URL exception");
            break;
        case -115:
            sb.append("Client protocol exception");
            break;
        case -116:
            sb.append("Closed channel exception");
            break;
        case -119:
            sb.append("Connection closed exception");
            break;
        case -131:
            sb.append("Connect timeout exception");
            break;
        case -111:
            sb.append("HTTP retry exception");
            break;
        case -205:
            sb.append("Internet access unavailable");
            break;
        case -130:
            sb.append("Interrupted exception");
            break;
        case -120:
            sb.append("Malformed chunk exception");
            break;
        case -117:
            sb.append("No HTTP response exception");
            break;
        case -118:
            sb.append("Protocol exception");
            break;
        case -113:
            sb.append("Socket exception");
            break;
        case -114:
            sb.append("Unknown host exception");
            break;
        case -110:
            sb.append("Unknown service exception");
            break;
        case -122:
            sb.append("Generic IO exception");
            break;
        case -132:
            sb.append("Socket timeout exception");
            break;
        case -201:
            sb.append("Network error");
            break;
        case -203:
            sb.append("Connectivity disabled");
            break;
        case -204:
            sb.append("Connectivity unavailable");
            break;
        case -202:
            sb.append("Airplane mode");
            break;
        case 0:
            sb.append("No error");
            break;
        case -2:
            sb.append("Request cancelled");
            break;
        case -1:
            sb.append("Request timed-out");
            break;
        case -3:
            sb.append("Invalid response format");
            break;
        case -100:
            sb.append("Generic cloud error");
            break;
        case -101:
            sb.append("Transport error");
            break;
        case -301:
            sb.append("Service error");
            break;
        case -302:
            sb.append("No response error");
            break;
        case -303:
            sb.append("Client process exited");
            break;
        case -401:
            sb.append("Registration error");
            break;

        default:
            sb.append("Unknown error");
            break;
        }

        return sb.toString();
    }

    /**
     * Helper method used to translate an error code into one of the general
     * codes described by {@link #describeCode(int)}.
     * 
     * @param error
     *            The error code reported by a failure.
     * @return 1 or 3 for the listed codes, 7 for any other code.
     */
    public final static int getRetryLevel(final int error) {
        // Any code not listed below keeps 7, including 0 (no error) and -2 (request cancelled).
        int retrylevel = 7;

        switch (error) {
        case -205:
        case -204:
        case -203:
        case -202:
        case -201:
        case -1:
        case -122:
        case -120:
        case -119:
        case -118:
        case -117:
        case -116:
        case -115:
        case -114:
        case -113:
        case -112:
        case -111:
        case -110:
        case -101:
        case -132:
        case -131:
        case -130:
            // Connectivity, timeout and transport failures map to 3, which describeCode reports as
            // "network error"; for example -131 gives 3.
            retrylevel = 3;
            break;

        case -401:
        case -303:
        case -302:
        case -100:
        case -3:
            // Cloud and response-format failures map to 1, which describeCode reports as "remote
            // exception".
            retrylevel = 1;
            break;

        default:
            break;
        }

        return retrylevel;
    }

    /**
     * Helper method used to translate an error code into one of the general
     * codes described by {@link #describeCode(int)}.
     * 
     * @param error
     *            The error code reported by a failure.
     * @return 1, 3 or 5 for the listed codes, 7 for any other code.
     */
    public final static int getSeverity(final int error) {
        // Unlisted codes stay at 7, including -101, which getRetryLevel maps to 3.
        int severity = 7;

        switch (error) {
        case -401:
        // -200 has no text in describeError, so it prints there as "Unknown error".
        case -200:
        case -3:
            severity = 1;
            break;

        // -304 likewise has no describeError text. -301 maps to 3 here but to 7 in getRetryLevel,
        // so the two levels can differ for the same code.
        case -304:
        case -303:
        case -302:
        case -301:
        case -201:
        case -1:
            severity = 3;
            break;

        // -4 is the only code that yields 5, which describeCode reports as "invalid response".
        case -4:
            severity = 5;
            break;

        default:
            break;
        }

        return severity;
    }

    /**
     * Will check each entry of the extraInfo, to see whether they should be
     * saved. Entries of type SUPPORT, RETAILER and PARTNER are stored as
     * persist.nook.cust.* values; a PURCHASE_ALLOW entry with the key TYPE
     * sets the purchase allow type.
     * 
     * @param context
     *            Context used to store the values.
     * @param info
     *            List of extra info details.
     */
    public static void applyExtraInfo(final Context context,
            final List<GpbCommons.ExtraInfoV1> info) {
        // A null list is ignored and nothing is stored.
        if (info != null) {
            // Entries are applied in list order, and type and key comparisons are case-sensitive.
            for (GpbCommons.ExtraInfoV1 d : info) {
                final String type = d.getType();
                if ("SUPPORT".equals(type)
                        || "RETAILER".equals(type)
                        || "PARTNER".equals(type)) {
                    // Known keys get fixed property names. Any other key is appended as is, so the
                    // key "FAX" becomes "persist.nook.cust.FAX".
                    final String key = d.getKey().equals("RETAILERID") ? "persist.nook.cust.vendor"
                            : d.getKey().equals("TEL") ? "persist.nook.cust.number"
                                    : d.getKey().equals("URL") ? "persist.nook.cust.url"
                                            : d.getKey().equals("EMAIL") ? "persist.nook.cust.email"
                                                    : d.getKey().equals("WIFIURL") ? "persist.nook.cust.wifiurl"
                                                            : d.getKey()
                                                                    .equals("UPDATE_URL") ? "persist.nook.cust.swupdateurl"
                                                                    : "persist.nook.cust." + d.getKey();

                    DeviceManager.setValue(context, key, d.getValue());
                } else if ("PURCHASE_ALLOW".equals(type)
                        && "TYPE".equals(d.getKey())) {
                    DeviceManager.setPurchaseAllowType(context,
                            d.getValue());
                } else {
                    // Reached for unrecognised types and also for PURCHASE_ALLOW entries whose key
                    // is not TYPE, which are therefore not applied.
                    Log.w("Nook", "Unknown type: " + type);
                }
            }

        }
    }
}

package playservices;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether Google Play services are on the device: 0 when their package is installed and
 * enabled, 1 when it is missing, 3 when it is disabled.
 */
public class PlayServicesChecker {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final PlayServicesChecker instance = new PlayServicesChecker();

    public static PlayServicesChecker getInstance() {
        return instance;
    }

    public int checkAvailability(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0).enabled
                    ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}

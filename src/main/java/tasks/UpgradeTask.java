package tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorvoro.lib.library.UpgradeNotificationReceiver;

/**
 * The one-off work after the app is upgraded: once for each installed version that replaced an
 * earlier one, the upgrade notification's job runs (book cache cleared, version reported).
 */
public final class UpgradeTask {
    private UpgradeTask() {
    }

    /** Reads the versions that DeviceUtils.updateDataAfterAppUpgrade stores; a first install has no previous one. */
    public static void start(Context context) {
        SharedPreferences sp = context.getSharedPreferences("NOOK_APP_PREF", Context.MODE_PRIVATE);
        int current = sp.getInt("current_version", 0);
        if (sp.getInt("previous_version", 0) == 0 || sp.getInt("upgrade_task_version", 0) == current) {
            return;
        }
        sp.edit().putInt("upgrade_task_version", current).apply();
        new UpgradeNotificationReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
    }
}

package notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The notifications of the downloads, one for each row of the downloads table, under the row's id.
 */
public class DownloadNotifier {
    private static DownloadNotifier instance;

    private final NotificationManager notificationManager;

    private DownloadNotifier(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized DownloadNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadNotifier(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Removes the notification of a download. */
    public void cancel(long downloadId) {
        if (notificationManager != null) {
            notificationManager.cancel((int) downloadId);
        }
    }
}

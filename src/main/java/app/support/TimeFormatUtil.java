package app.support;

import com.bn.nook.cloud.iface.Log;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public abstract class TimeFormatUtil {

    private static HashMap cache = new HashMap();

    /**
     * Formats a duration given in seconds as hours, minutes and seconds.
     *
     * @param durationSec
     *
     * @return the formatted duration, or "0" if the duration is not positive.
     */
    public static String formatDuration(long durationSec) {
        StringBuilder sb = new StringBuilder(12);

        if (durationSec <= 0) {
            return "0";
        }
        Log.d("NookTime", "elapsed: " + durationSec);

        long hours = TimeUnit.SECONDS.toHours(durationSec);
        long remainSeconds = durationSec - TimeUnit.HOURS.toSeconds(hours);
        long minutes = TimeUnit.SECONDS.toMinutes(remainSeconds);
        remainSeconds = remainSeconds - TimeUnit.MINUTES.toSeconds(minutes);
        long seconds = TimeUnit.SECONDS.toSeconds(remainSeconds);

        if (hours >= 1) {
            sb.append(hours).append(" hr").append(pluralSuffix(hours)).append(" ");
        }
        if (minutes >= 1) {
            sb.append(minutes).append(" min").append(pluralSuffix(minutes)).append(" ");
        }

        if (seconds >= 1) {
            sb.append(seconds).append(" sec").append(pluralSuffix(seconds));
        }
        return sb.toString();
    }

    /**
     * Returns an "s" if the value of num is greater than 1 (not just 1)
     *
     * @param num the number to compare against
     *
     * @return the "s" to pluralize the output string
     */
    public static String pluralSuffix(long num) {
        return (Math.round(num) > 1) ? "s" : "";
    }
}

package layout;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;

/**
 * Where a popup over a screen starts: below the status bar and the action bar, so the mini
 * product page the reader opens keeps its bar in view.
 */
public final class PositionUtils {
    private PositionUtils() {
    }

    public static int getPopupY(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        TypedValue value = new TypedValue();
        int barHeight = 0;
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            barHeight = TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return frame.top + barHeight;
    }
}

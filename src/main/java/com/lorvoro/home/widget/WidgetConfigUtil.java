/*
 * Works out how many book cells a shelf widget row shows. It starts from the widget's maximum
 * width option and the item width resource. If a cell width was stored for this widget id, the
 * current device profile turns that width into a count. Otherwise the width in dp is converted to
 * pixels and divided by the item width. The result is always clamped between the min and max
 * integer resources.
 */
package com.lorvoro.home.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.device.AvatarDeviceProfile;
import app.device.DeviceProfile;
import app.device.GenericDeviceProfile;
import app.resources4.DimensionIds;
import app.resources4.IntegerRes;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;

public abstract class WidgetConfigUtil {
    public static String tag = "WidgetConfigUtil";


    public static int getShelfCellCount(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Bundle options = manager.getAppWidgetOptions(appWidgetId);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Bundle.getInt yields 0 when the option is absent, which gives a count of 0 that the
        // final clamp lifts to the minimum.
        float width =options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        float itemWidth = getDimensionPx(context, DimensionIds.active_shelf_item_width);

        Configuration config =context.getResources().getConfiguration();
        // This first estimate divides the raw option width by a pixel width; it survives only when
        // a stored width exists and the device profile supplies no positive count.
        int itemCount = (int)(width/ itemWidth);

        // The key is the prefix plus the widget id, so each widget has its own entry, and -1 means
        // none was stored.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("active_shelf_preference", Context.MODE_MULTI_PROCESS);
        int cellWidth =preferences.getInt("active_shelf_cell_width"+appWidgetId, -1);
        Log.d(tag,"cellX = "+cellWidth);
        if(cellWidth != -1) {
            DeviceProfile device = DeviceUtils.getCurrentDevice();
            if(device instanceof AvatarDeviceProfile) {
                // An avatar profile maps the stored cell width and the current orientation to a
                // books-per-row count; a result of 0 or less is ignored.
                int aItemCount =((AvatarDeviceProfile) device).getBooksPerRow(cellWidth, config.orientation);
                if(aItemCount>0){
                    itemCount=aItemCount;
                }
            }
            else if(device instanceof GenericDeviceProfile) {
                itemCount = cellWidth;
            }
        }
        else{
            // The option width is in dp. For example, 300 dp at density 2.0 is 600 px, and
            // with 150 px items that fits 4 items.
            width = width * outMetrics.density;
            itemCount = (int)(width / itemWidth);
        }
        Log.d(tag,"width = " + width);
        Log.d(tag,"item width = " + itemWidth);
        int max = getIntegerRes(context, IntegerRes.active_shelf_max_item);
        int min = getIntegerRes(context, IntegerRes.active_shelf_min_item);
        Log.d(tag,"max item = "+ max +" min = "+min);
        // Clamp example: with min 2 and max 6, a count of 9 becomes 6 and a count of 0 becomes 2.
        if(itemCount < min)
        {
            itemCount = min;
        }
        else if( itemCount > max)
        {
            itemCount = max;
        }
        return itemCount;
    }
    public static int getIntegerRes( Context context, int resId){
        return context.getResources().getInteger(resId);
    }
    public static int getDimensionPx(Context context, int resId){
        // getDimension returns pixels as a float; the cast truncates, so 150.7 becomes 150.
        return (int)context.getResources().getDimension(resId);
    }
}

/*
 * Parses a JSON product description and launches it, returning whether it opened. Product type 4
 * goes to LaunchUtils as an app and its result is returned. Any other type opens in the reader, by
 * ean for store items or by file path alone for sideloaded ones. Exceptions are logged and give
 * false.
 */
package web;

import android.content.Context;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.ReaderUtils;

import org.json.JSONObject;

public abstract class ProductOpener
{
    public static boolean openFromJson(Context context, String jsonData)
    {
        try
        {
            JSONObject json = new JSONObject(jsonData);

            int type = json.optInt("productType", 0);
            String prodId = json.optString("ean");
            // getBoolean, unlike the opt calls, throws when the key is missing or not a boolean,
            // so such JSON ends in the catch and returns false.
            boolean isSideload = json.getBoolean("isSideloaded");

            if(type == 4)
            {
                Log.d("Web_Viewer", "Open app " + prodId);
                return LaunchUtils.launchApp(context,
                                    prodId,
                                    json.optString("appPackage"),
                                    json.optBoolean("isNookApp"));
            }
            else
            {
                String filepath = json.optString("filePath");
                if(!isSideload)
                {
                    Log.d("Web_Viewer", "Open product, ean: " + prodId);
                    ReaderUtils.launchReaderSimple(context, prodId, filepath);
                    return true;
                }
                else if(!TextUtils.isEmpty(filepath))
                {
                    Log.d("Web_Viewer", "Open sideload file " + filepath);
                    ReaderUtils.launchReaderSimple(context, null, filepath);
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("Web_Viewer", "Failed to open " + jsonData, ex);
        }

        // Also reached for a sideloaded item whose filePath is empty.
        return false;
    }
}

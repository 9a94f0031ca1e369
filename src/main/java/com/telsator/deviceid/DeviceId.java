/*
 * Provides an identifier kept in shared preferences. The constructor loads the stored value, or
 * builds one and saves it when none is stored, and the static getter returns whatever the last
 * constructor set. The value comes from the hardware serial, then the Wi-Fi MAC address, then a
 * random UUID, in that order of preference.
 */
package com.telsator.deviceid;

import static com.telsator.reader.FlipViewer.logDebug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.telsator.util.SdkVersion;

import java.util.UUID;

public final class DeviceId
{
    /**
     * Stays empty until a DeviceId has been constructed, so getDeviceId returns an empty string
     * before then.
     */
    private static String deviceId = "";

    public static String getDeviceId()
    {
        logDebug("DeviceID", "Device ID = [" + deviceId + "]");
        return deviceId;
    }

    @SuppressLint("NewApi")
    private static String generateDeviceId(Context context)
    {
        int sdkInt = SdkVersion.getSdkInt();

        String device_id = "";
        // Build.SERIAL is read only on Gingerbread or later; null or the platform's unknown marker
        // counts as no serial.
        if (sdkInt >= Build.VERSION_CODES.GINGERBREAD)
        {
            device_id = Build.SERIAL;
            if ((device_id == null) || Build.UNKNOWN.equals(device_id))
            {
                device_id = "";
            }
        }

        // The MAC lookup runs only when no serial was found and Wi-Fi is, or can be made, enabled;
        // any exception leaves the id empty.
        if ((device_id.length() == 0) && ensureWifiEnabled(context))
        {
            try
            {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                String tmp  =  wm.getConnectionInfo().getMacAddress();

                // Current platforms report this fixed placeholder instead of the real address.
                if ((tmp != null) && !"02:00:00:00:00:00".equals(tmp))
                {
                    device_id = tmp;
                }
            }
            catch (Exception ex)
            {
                logDebug("DeviceID", "Unable to get wifi device, unable to get MAC address");
            }
        }

        // A random UUID keeps the result from ever being empty, and each generation gives a
        // different one.
        if (device_id.length() == 0)
        {
            device_id = UUID.randomUUID().toString();
        }
        return device_id;
    }

    public DeviceId(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("DigiMag", Context.MODE_PRIVATE);
        deviceId = pref.getString("device_id", "");

        if (deviceId.length() == 0)
        {
            deviceId = generateDeviceId(context);

            // Only a non-empty id is written back, so the next construction reuses it instead of
            // generating a new one.
            if (deviceId.length() != 0)
            {
                SharedPreferences.Editor editor = context.getSharedPreferences("DigiMag", Context.MODE_PRIVATE).edit();
                editor.putString("device_id", deviceId);
                editor.commit();
            }
        }
    }

    /**
     * Returns false in airplane mode without touching Wi-Fi; otherwise it turns Wi-Fi on if it is
     * off and reports the state read right after, which may still be false.
     */
    private static boolean ensureWifiEnabled(Context context)
    {
        boolean enabled = false;
        boolean airplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;

        if (! airplaneModeOn)
        {
            try
            {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                enabled = wm.isWifiEnabled();

                if (! enabled)
                {
                    wm.setWifiEnabled(true);
                    enabled = wm.isWifiEnabled();
                }
            }
            catch (Exception ex)
            {
                logDebug("DeviceID", "Unable to get wifi device, unable to determine WiFi state " + ex);
                ex.printStackTrace();
            }
        }
        return enabled;
    }
}

/*
 * Holds a table of 78 on/off feature flags that the constructor fills once from hardware checks in
 * DeviceUtils and one stored setting. Afterwards the flags are read by index with isEnabled and
 * changed with setEnabled. E-paper hardware and other devices take separate branches, each refined
 * by model and year checks. Flags 71 and 73 are set on every device, and every flag is logged at
 * the end.
 */
package com.bn.nook.app;

import android.content.Context;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;

import app.settings.SettingsAccessor;

public class FeatureManager {

    private static final String TAG = "FeatureManager";

    /**
     * Valid indexes are 0 to 77; Java boolean arrays start all false, so any flag no branch
     * assigns stays off.
     */
    private final boolean[] features = new boolean[78];

    FeatureManager(Context context) {
        if (DeviceUtils.isHardwareEpd()) {
            features[5] = true;
            features[13] = true;
            features[18] = true;
            features[20] = true;
            features[23] = true;
            features[22] = true;
            features[24] = true;
            features[9] = true;
            features[31] = true;
            features[32] = true;
            features[33] = true;
            features[35] = true;
            features[37] = false;
            features[38] = false;
            features[36] = true;
            features[39] = false;
            features[17] = true;
            features[42] = true;
            features[49] = true;

            // Flags 47, 50, 55 and 51 are set only for the Jay, Quill and SolutionAwB300 group; on
            // other e-paper models they keep their prior value.
            if (DeviceUtils.isHardwareJay()
                    || DeviceUtils.isHardwareQuill()
                    || DeviceUtils.isHardwareSolutionAwB300()) {
                features[47] = true;
                features[50] = true;
                features[55] = false;
                // Within that group, flag 51 ends up false when the device also reports Adelie
                // hardware, and true otherwise.
                if (DeviceUtils.isHardwareAdelie()) {
                    features[51] = false;
                }
                else
                {
                    features[51] = true;
                }
            }

            features[54] = true;
            features[48] = true;
            features[58] = false;
            features[59] = false;

            // Quill hardware additionally gets flags 63, 64, 0 and 70, on top of the group flags
            // above.
            if (DeviceUtils.isHardwareQuill())
            {
                features[63] = true;
                features[64] = true;
                features[0] = true;
                features[70] = true;
            }

            features[21] = true;
            features[15] = true;
            features[52] = false;
            features[69] = true;
            features[72] = false;
            features[3] = true;
            features[60] = true;
            features[61] = true;
            features[62] = true;
            features[44] = true;
            features[65] = true;

            if (DeviceUtils.isHardwareSolutionAwB300()) {
                features[75] = true;
            }

            // Flag 77 on e-paper needs Emperor hardware or the epdAudiobooksEnabled setting, which
            // reads as false when not stored.
            if (DeviceUtils.isHardwareEmperor() ||
                    SettingsAccessor.getBooleanSetting(context, "epdAudiobooksEnabled", false)) {
                features[77] = true;
            }
        } else {
            features[0] = true;
            features[3] = true;
            features[60] = true;
            features[61] = true;
            features[62] = true;
            features[19] = true;
            features[21] = true;
            features[36] = true;
            features[25] = true;
            features[27] = true;
            features[28] = true;
            features[29] = true;
            features[11] = true;
            features[39] = false;
            features[40] = true;
            features[12] = true;
            features[43] = true;
            features[48] = true;
            features[2] = true;
            features[66] = true;
            features[67] = true;
            features[68] = true;
            features[77] = true;

            // Devices that are neither Avatar nor LCD get flags 5, 13, 14, 16 and 45. Avatar or
            // LCD devices get 9, 17, 42, 4, 46 and 5 instead.
            if (!DeviceUtils.isHardwareAvatar() && !DeviceUtils.isHardwareLCD()) {
                features[5] = true;
                features[13] = true;
                features[14] = true;
                features[16] = true;
                features[45] = true;
            } else {
                features[9] = true;
                features[17] = true;
                features[42] = true;
                features[4] = true;
                features[46] = true;
                // Order matters: flag 2 was already set true earlier in this branch, so year 2016
                // or later turns it off, while year 2015 leaves it on.
                if (DeviceUtils.getNookDeviceYear() >= 2016) {
                    features[2] = false;
                }
                features[5] = true;
            }

            features[56] = true;
            features[52] = false;
            features[69] = false;
            features[72] = true;
            features[44] = true;
            features[65] = true;
            features[74] = false;
            features[76] = true;
        }

        // These two assignments sit after both branches, so they apply on every device.
        features[71] = true;
        features[73] = true;

        // Logging runs after every assignment, so the log shows each flag's final state, one line
        // per index, 78 in all.
        for (int i = 0; i < features.length; i++) {
            Log.x(TAG, "Feature " + i + "? " + isEnabled(i));
        }
    }

    public boolean isEnabled(int feature) {
        // No range check; an index outside 0 to 77 throws ArrayIndexOutOfBoundsException.
        return features[feature];
    }

    public void setEnabled(int index, boolean mode) {

        // Only writes this instance's in-memory array, so the change lasts while this
        // FeatureManager object does.
        features[index] = mode;
    }
}

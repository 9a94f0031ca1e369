/*
 * Exercises DeviceManager's static registry under a Robolectric application. A serial number is
 * generated with a fixed prefix, and the server URL starts at its default. A later setValue for a
 * key replaces an earlier one, and setEnvironment replaces the server URL. Refiguring the
 * serial-number field yields the same serial as before.
 */
package com.bn.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lorvoro.app.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceManagerProviderTest {

    @Test
    public void registryKeepsValuesFiguresTheDeviceAndSwitchesServers() {
        Context context = RuntimeEnvironment.getApplication();
        String serial = DeviceManager.getSerialNumber(context);
        assertTrue(serial.startsWith("Android-NOOK-"));
        assertEquals("https://bncs.cloud.example/bncloud/serviceD?version=1", DeviceManager.getServerUrl(context));

        DeviceManager.setValue(context, "com.bn.device.cloud.shop.base.url", "https://a.example/");
        // The second write to the same key is the one read back.
        DeviceManager.setValue(context, "com.bn.device.cloud.shop.base.url", "https://b.example/");
        assertEquals("https://b.example/", DeviceManager.getShopBaseUrl(context));

        DeviceManager.setEnvironment(context, "http://localhost:8080/cloud", false);
        assertEquals("http://localhost:8080/cloud", DeviceManager.getServerUrl(context));
        // The serial is computed again, and the assertion below needs it to match the first one,
        // so its derivation must be stable within one app.
        DeviceManager.setRefigureField(context, "com.bn.device.system.serial_number");
        assertEquals(serial, DeviceManager.getSerialNumber(context));
    }
}

/*
 * Marks the app debuggable, opens the diagnostics screen, and uses its environment field twice: an
 * empty value leaves the server URL as it was, while a URL sets it.
 */
package com.lorvoro.app.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.EditText;

import app.resources4.ViewIds;

import com.lorvoro.app.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The diagnostics screen as the about screen starts it, on a debug build (its environment area). */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticActivityTest {

    @Test
    public void theEnvironmentFieldSetsTheServerUrlAndAnEmptyValueIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the screen starts as on a debug build and shows its
        // environment area.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DiagnosticActivity diagnostics = Robolectric.buildActivity(DiagnosticActivity.class,
                new Intent().setComponent(new ComponentName(app, DiagnosticActivity.class))).setup().get();
        // The baseline that the empty input must leave unchanged.
        String before = DeviceManager.getServerUrl(app);
        EditText field = diagnostics.findViewById(ViewIds.env_config_edittext);

        field.setText("");
        diagnostics.findViewById(ViewIds.set_environment).performClick();
        // Runs the work that the click posted before the URL is read back.
        ShadowLooper.idleMainLooper();
        assertEquals(before, DeviceManager.getServerUrl(app));

        field.setText("http://127.0.0.1:8090/");
        diagnostics.findViewById(ViewIds.set_environment).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1:8090/", DeviceManager.getServerUrl(app));
    }
}

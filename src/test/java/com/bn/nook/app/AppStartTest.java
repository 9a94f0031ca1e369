package com.bn.nook.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import app.resources4.ViewIds;

import com.lorvoro.app.MainActivity;
import com.lorvoro.app.oobe.recovery.WelcomeIntroActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does: the launcher Activity under the real Application, then each
 * screen it hands on to (waiting out a splash's delay), and saves a picture of the first screen
 * that stays (target/start/first-screen.png, or the path in -Dstart.screenshot). A new install
 * ends on the sign-in flow's welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherLeadsANewInstallToTheWelcomeScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NookApplication);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int hops = 0; hops < 8; hops++) {
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            String target = next.getComponent() != null ? next.getComponent().getClassName() : null;
            if (target == null) {
                ResolveInfo info = activity.getPackageManager().resolveActivity(next, 0);
                if (info == null) {
                    break;
                }
                target = info.activityInfo.name;
            }
            activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), next)
                    .setup().get();
        }
        assertEquals(WelcomeIntroActivity.class, activity.getClass());
        assertFalse(activity.isFinishing());
        // Until the intro clip's first frame renders, the welcome screen shows the logo; the
        // sign-in button is laid out, hidden.
        ImageView logo = activity.findViewById(ViewIds.nookLogo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());
        assertNotNull(activity.findViewById(ViewIds.btnSignin));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.screenshot", "target/start/first-screen.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}

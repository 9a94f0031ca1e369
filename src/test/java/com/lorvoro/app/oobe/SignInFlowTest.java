package com.lorvoro.app.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.entitlements.ProfileManager;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import auth.AuthResponse;
import auth.AuthenticationManager;
import cloudserver.CloudServer;

import com.bn.nook.cloud.CloudApplication;
import com.bn.nook.cloud.service.CloudService;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.MainActivity;
import com.lorvoro.app.oobe.recovery.ORegisterUserLogin;
import com.lorvoro.app.oobe.recovery.WelcomeIntroActivity;
import com.lorvoro.app.oobe.recovery.OCreditCardAddActivity;
import com.lorvoro.app.profiles.ProfileV5Activity;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.view.NookAlertDialog;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sign-in from the launcher with an account the cloud stand-in holds: the welcome screen's Sign in,
 * the flow's preference and password-rule steps, the sign-in screen, the account's provisioning
 * step, the card step of an account without a card, the profile set-up, and on to the library;
 * there, the profile screen makes a second profile, switches to it and renames it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {
    private CloudServer server;
    private Application app;
    /** Activities waiting for a result, with the intent they started. */
    private final ArrayDeque<Object[]> callers = new ArrayDeque<>();
    /** The last screen of each kind that was started. */
    private final Map<Class<?>, ActivityController<? extends Activity>> live = new HashMap<>();

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ShopAccount.startCloud(app);
        // the cloud service, bound by the application as it started
        CloudService cloud = Robolectric.setupService(CloudService.class);
        for (ServiceConnection connection : Shadows.shadowOf(app).getBoundServiceConnections().toArray(new ServiceConnection[0])) {
            if (connection.getClass().getName().startsWith(CloudApplication.class.getName())) {
                connection.onServiceConnected(new ComponentName(app, CloudService.class), cloud.onBind(new Intent()));
            }
        }
        // a low-RAM device: the welcome screen shows its buttons without the intro clip
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Does the host's part until the screen named `until` opens: starts each screen the current one
     * starts, hands a finished screen's result to its caller, and answers a dialog with its button.
     */
    private Activity follow(Activity activity, Class<?> until, boolean answerDialogs) throws Exception {
        for (int hops = 0; hops < 12 && activity.getClass() != until; hops++) {
            Intent next = null;
            for (int i = 0; i < 60 && next == null && !activity.isFinishing(); i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next == null && activity.isFinishing() && !callers.isEmpty()) {
                Object[] caller = callers.pop();
                Shadows.shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                        Shadows.shadowOf(activity).getResultCode(), Shadows.shadowOf(activity).getResultIntent());
                activity = (Activity) caller[0];
            } else if (next == null && answerDialogs && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else if (next != null) {
                ShadowActivity.IntentForResult forResult = Shadows.shadowOf(activity).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    Shadows.shadowOf(activity).getNextStartedActivityForResult();
                    callers.push(new Object[] {activity, next});
                }
                Class<? extends Activity> target = Class.forName(app.getPackageManager().resolveActivity(next, 0)
                        .activityInfo.name).asSubclass(Activity.class);
                ActivityController<? extends Activity> open = live.get(target);
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && open != null && !open.get().isFinishing()) {
                    // a screen still open under the others gets the intent
                    activity = open.newIntent(next).get();
                } else {
                    open = Robolectric.buildActivity(target, next).setup();
                    live.put(target, open);
                    activity = open.get();
                }
            }
        }
        return activity;
    }

    @Test
    public void signInThroughTheCardStepReachesTheLibraryWhereASecondProfileIsMadeSwitchedToAndRenamed()
            throws Exception {
        Activity library = signInToTheLibrary();
        assertEquals(com.lorvoro.lib.library.MainActivity.class, library.getClass());
        // the account's primary profile is this device's current one
        ProfileManager.ProfileInfo current = ProfileManager.getCurrentProfileInfo2(app.getContentResolver());
        assertEquals("Ann", current.getFirstName());
        assertEquals(0, current.getType());

        // the library's Profile button, its Manage profiles area
        library.findViewById(ViewIds.bottom_nav_profile).performClick();
        Activity profiles = follow(library, ProfileV5Activity.class, true);
        idle(2);
        profiles.findViewById(ViewIds.manage_profiles_area).performClick();
        idle(2);
        // a new profile, made on the cloud and kept by the app's profile provider
        profiles.findViewById(ViewIds.add_another_profile).performClick();
        idle(2);
        ((EditText) profiles.findViewById(ViewIds.name_input)).setText("Bo");
        profiles.findViewById(ViewIds.middle_button).performClick();
        // the cloud makes it, then the screen's own timed steps (about 20 host seconds) return to the list
        idleUntil(() -> ProfileManager.countProfiles(app) == 2);
        idle(40);
        // the profile screen, which finished, comes back to its list as a new screen
        profiles = Robolectric.buildActivity(ProfileV5Activity.class, Shadows.shadowOf(profiles).getNextStartedActivity()).setup().get();
        idle(2);
        assertEquals(2, ProfileManager.countProfiles(app));
        ListView list = profiles.findViewById(ViewIds.gallery);
        View bo = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Bo".contentEquals(((TextView) row.findViewById(ViewIds.name)).getText())) {
                bo = row;
            }
        }
        bo.performClick();
        idle(2);
        assertEquals("Bo", ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getFirstName());

        // its menu's Change name
        bo.findViewById(ViewIds.action_profile_edit).performClick();
        idle(2);
        ListView items = ShadowDialog.getLatestDialog().findViewById(ViewIds.list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getItemIdAtPosition(i) == StringResources.menu_manage_change_name) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
            }
        }
        idle(2);
        NookAlertDialog rename = (NookAlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(ViewIds.name_input)).setText("Bea");
        rename.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> "Bea".equals(ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getFirstName()));
        assertEquals("Bea", ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getFirstName());
        assertEquals("Ann", ProfileManager.getPrimaryProfileInfo(app.getContentResolver()).getFirstName());
    }

    /** Lets the app's screens and background work run for `times` half seconds. */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Lets them run until the condition holds, 30 seconds at most. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(1);
        }
    }

    /** Signs in from the launcher with an account that has no card, adds one, and returns the library. */
    private Activity signInToTheLibrary() throws Exception {
        // an account made before, on another device
        AuthenticationManager auth = AuthenticationManager.create(app);
        AtomicReference<AuthResponse> answer = new AtomicReference<>();
        auth.register(answer::set);
        for (long end = System.currentTimeMillis() + 30000; answer.get() == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        answer.set(null);
        auth.login(answer::set, "Ann", "Lee", "ann@example.org", "secret1A", 1, "blue");
        for (long end = System.currentTimeMillis() + 30000; answer.get() == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(DeviceManager.clearAccountUserData(app));

        Activity welcome = follow(Robolectric.buildActivity(MainActivity.class).setup().get(),
                WelcomeIntroActivity.class, false);
        welcome.findViewById(ViewIds.btnSignin).performClick();
        Activity login = follow(welcome, ORegisterUserLogin.class, false);
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("ann@example.org");
        ((EditText) form.getChildAt(1)).setText("secret1A");
        form.getChildAt(2).performClick();

        // an account with no card on file is asked for one (the cloud answers its card master data)
        Activity next = follow(login, OCreditCardAddActivity.class, true);
        assertEquals(OCreditCardAddActivity.class, next.getClass());
        assertTrue(AuthenticationManager.create(app).getProfile().isRegistered());
        assertEquals("ann@example.org", DeviceManager.getValue(app, "com.bn.authentication.acctmgr.user.email"));

        // the card step: the form, once the cloud service connects; a card the cloud takes
        for (long end = System.currentTimeMillis() + 30000; next.findViewById(ViewIds.creditCardNumber) == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ((EditText) next.findViewById(ViewIds.creditCardFirstName)).setText("Ann");
        ((EditText) next.findViewById(ViewIds.creditCardLastName)).setText("Lee");
        ((EditText) next.findViewById(ViewIds.creditCardNumber)).setText("4111111111111111");
        Spinner year = next.findViewById(ViewIds.creditCardYear);
        year.setSelection(year.getCount() - 1);
        next.findViewById(ViewIds.btnNext).performClick();
        ((EditText) next.findViewById(ViewIds.creditCardAddress1)).setText("1 Main St");
        ((EditText) next.findViewById(ViewIds.creditCardCity)).setText("Springfield");
        Spinner country = next.findViewById(ViewIds.creditCardCountry);
        for (int i = 0; i < country.getCount(); i++) {
            if ("United States".equals(country.getItemAtPosition(i))) {
                country.setSelection(i);
            }
        }
        ((EditText) next.findViewById(ViewIds.creditCardZipCode)).setText("10001");
        next.findViewById(ViewIds.btnSubmit).performClick();
        return follow(next, com.lorvoro.lib.library.MainActivity.class, true);
    }
}

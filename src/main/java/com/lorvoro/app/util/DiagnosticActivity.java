/*
 * Builds one scrolling diagnostics screen from a fixed layout. onCreate may switch on the global
 * development-settings flag on supported models, then calls buildScreen. buildScreen is also
 * called again 3 seconds after a refigure or environment request and after a test label is chosen,
 * so each setup step clears or rebinds its own views. Info rows come from two enums through the
 * DiagnosticInfo contract and addInfoRows, and tool views come from the DiagnosticTool enum
 * filtered by shouldShow. Checkboxes and spinners read their state from preferences or settings
 * and write it back on change. rememberChoiceCheckBox is set by setUpEnvironmentArea and read by
 * onSetEnvironmentClicked, and currentScrollOffset holds the position used for footer paging.
 */
package com.lorvoro.app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.cloudlog.CloudLicenseValidator;
import app.cloudlog.CloudLogger;
import debug.DebugConfig;
import hooks.ActivityHooks;
import app.input.ViewUtils;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.settings.SettingsAccessor;
import app.support.MembershipRewardsPrefs;
import web.ShopUrls;

import com.bn.cloud.BnCloudUtils;
import com.bn.nook.afdrm.EPUBContentLoader;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.essentials.RemoteConfigurationShopController;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.sync.AutoSyncWorker;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.ShellCommand;
import com.bn.nook.util.UserUtils;
import com.draverel.util.AdobeReaderEngine;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.inbox.PushNotificationUtils;
import com.lorvoro.cloudcall.GetAllCategoryRequestExecutor;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;
import com.lorvoro.productview.CoverLoader;
import com.lorvoro.productview.StackCoverGenerator;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.LocalyticsUtils;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.readium.sdk.android.EPub3;

public class DiagnosticActivity extends Activity {
    /**
     * Used by the activity's own Log calls and also by enum constants such as power_consumer,
     * which can reach it because it is a static member of the enclosing class.
     */
    private static final String TAG = "DiagnosticActivity";
    /**
     * Keys for SettingsAccessor booleans. Each is read with a default of false when its checkbox
     * is set up and is written by the matching toggle handler, so both sides must use the same
     * constant.
     */
    private static final String INFINITE_SCROLL = "readerInfiniteScroll";
    private static final String FORCE_COLOR_EPD = "forceColorEpd";
    private static final String EPD_AUDIOBOOKS_ENABLED = "epdAudiobooksEnabled";
    private static final String EPD_CUSTOM_SORT_SINGLE_SELECT_MODE = "epdCustomSortSingleSelectMode";
    /**
     * Action of the intent sent by onPasswordConfirmed when the dialog was opened in
     * allow-debugging mode and the password matched.
     */
    private static final String ALLOW_DEBUGGING = "com.lorvoro.action.allow_debugging";

    /**
     * One listener shared by all the tutorial reset buttons. setUpTutorialResetButtons attaches
     * it, and it chooses what to reset from the clicked view's id. Each branch passes true to a
     * ShellCommand setter, and a button whose id matches no branch does nothing.
     */
    private View.OnClickListener resetTipsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.reset_library_tips) {
                ShellCommand.setLibraryHints(true);
            } else if (v.getId() == ViewIds.reset_shop_tips) {
                ShellCommand.setShopHints(true);
            } else if (v.getId() == ViewIds.reset_reader_tips) {
                ShellCommand.setVirginRunFlags(true);
            } else if (v.getId() == ViewIds.reset_settings_tips) {
                ShellCommand.setProfileHints(true);
            } else if (v.getId() == ViewIds.reset_upgrade_tips) {
                ShellCommand.setUpgradeTutorial(true);
            }
        }
    };

    /**
     * Assigned only in the editor branch of setUpEnvironmentArea, where the set_environment click
     * handler is also attached. That handler is the only reader, so it never runs while this field
     * is unset.
     */
    private CheckBox rememberChoiceCheckBox;
    /**
     * Scroll position kept by the footer page callbacks. buildScreen resets it to 0 each time it
     * installs a new page interface.
     */
    private int currentScrollOffset;

    /**
     * Contract for one info row. addInfoRows skips entries whose isRelevantForThisHardware is
     * false, labels each row with getViewName, and shows computeValue or an error message. The
     * checked exceptions are declared so that lookups going through reflection can pass their
     * failures up to be shown in the row.
     */
    private interface DiagnosticInfo {
        public abstract String computeValue(Activity ctx) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;
        public abstract String getViewName();
        public abstract boolean isRelevantForThisHardware();
    }

    /**
     * Each constant builds one view for the diagnostic_buttons area. buildDiagnosticButtons walks
     * values() in declaration order, so the order of the constants here is the order on screen.
     * Constants that do not override shouldShow are shown on all hardware.
     */
    private enum DiagnosticTool {
        demo_mode_piper() {
            @Override View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText("Demo Mode");
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SafeToast.makeText(activity, "To enable Demo Mode, turn on Daydream", Toast.LENGTH_LONG).show();
                        Intent i;
                        // On one hardware solution the button opens a specific component by name.
                        // Everywhere else it opens the system dream settings screen through its
                        // action string.
                        if (DeviceUtils.isHardwareSolutionAwB300()) {
                            i = new Intent();
                            i.setComponent(new ComponentName("com.ntx.nookdemo", "com.ntx.daydream.DaydreamMain"));
                        } else {
                            i = new Intent("android.settings.DREAM_SETTINGS");
                        }
                        activity.startActivity(i);
                    }
                });
                // The system setting is read once, when the view is built, with -1 if it is
                // absent. On Emperor hardware the button is hidden unless the value is exactly 1.
                // INVISIBLE still keeps the button's space in the layout.
                int on = Settings.System.getInt(activity.getContentResolver(), "screen_daydream_enable", -1);
                if (on != 1 && DeviceUtils.isHardwareEmperor())
                    bt.setVisibility(View.INVISIBLE);
                return bt;
            }
            @Override boolean shouldShow(DiagnosticActivity activity) {
                return EpdUtils.isEnabled();
            }
        },
        demo_mode_avatar_or_lcd() {
            @Override View createView(final DiagnosticActivity activity) {
                final CheckBox chk = new CheckBox(activity);
                chk.setText("Demo Mode");
                chk.setChecked(ActivityHooks.isDemoMode(activity));
                // Each check change writes the demo-mode state straight through with no
                // confirmation. The box starts from the current stored state.
                chk.setOnCheckedChangeListener((btn, isChecked) -> ActivityHooks.setDemoMode(activity, isChecked));
                return chk;
            }
            @Override boolean shouldShow(DiagnosticActivity activity) {
                return DeviceUtils.isHardwareAvatar() || DeviceUtils.isHardwareLCD();
            }
        },
        development_settings() {
            @Override View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText("Android Development Settings");
                // false makes the password dialog open the Android developer settings screen on a
                // correct password.
                bt.setOnClickListener(view -> activity.showPasswordDialog(false));
                return bt;
            }
            @Override boolean shouldShow(DiagnosticActivity activity) {
                return EpdUtils.isEnabled();
            }
        },
        ums_settings() {
            @Override View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText("Disable Mass Storage");
                // Fire-and-forget: the intent is sent with no result handling and no feedback on
                // screen.
                bt.setOnClickListener(view -> IntentUtils.sendIntent(activity, new Intent("com.lorvoro.partner.DISABLE_UMS")));
                return bt;
            }
            @Override boolean shouldShow(DiagnosticActivity activity) {
                return EpdUtils.isEnabled();
            }
        },
        allow_debugging() {
            @Override View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText("Allow Debugging");
                // true makes a correct password send the ALLOW_DEBUGGING intent instead of opening
                // developer settings.
                bt.setOnClickListener(view -> activity.showPasswordDialog(true));
                return bt;
            }
            @Override boolean shouldShow(DiagnosticActivity activity) {
                return EpdUtils.isEnabled();
            }
        },
        refigure_serial() {
            @Override View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText("Refigure Serial");
                bt.setOnClickListener(view -> {
                    SafeToast.makeText(activity.getApplicationContext(), "Sent refigure request.", Toast.LENGTH_LONG).show();
                    // Asks DeviceManager to work out the serial number field again. The Handler is
                    // created on the click's thread, the main thread, so buildScreen runs there 3
                    // seconds later and the info rows show whatever value is stored by then.
                    DeviceManager.setRefigureField(activity, "com.bn.device.system.serial_number");
                    new Handler().postDelayed(() -> activity.buildScreen(), 3000);
                });
                return bt;
            }
            @Override public boolean shouldShow(DiagnosticActivity activity) {
                // Shown only while the device has no private key hash, the same condition that
                // exposes the environment editor in setUpEnvironmentArea.
                return !DeviceManager.hasPrivateKeyHash(activity);
            }
        },

        refigure_model() {
            @Override View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText("Refigure Model");
                bt.setOnClickListener(view -> {
                    SafeToast.makeText(activity.getApplicationContext(), "Sent refigure request.", Toast.LENGTH_LONG).show();
                    // Same flow as refigure_serial, but for the model field. The info rows are
                    // rebuilt after the same 3-second delay.
                    DeviceManager.setRefigureField(activity, "com.bn.device.system.model");
                    new Handler().postDelayed(() -> activity.buildScreen(), 3000);
                });
                return bt;
            }
            @Override public boolean shouldShow(DiagnosticActivity activity) {
                return !DeviceManager.hasPrivateKeyHash(activity);
            }
        },

        list_files() {
            @Override View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText("List Files");
                // Each click starts a new FileListTask. The task disables this button in
                // onPreExecute and enables it again when the result dialog is shown.
                bt.setOnClickListener(view -> new FileListTask(activity, bt).execute());
                return bt;
            }
            @Override boolean shouldShow(DiagnosticActivity activity) {
                return false;
            }
        },

        test_label() {
            @Override View createView(final DiagnosticActivity activity) {
                // A one-element array, so that buildTestLabels can report the index of the current
                // label. It stays at -1 when the stored label is not among the generated ones, and
                // the single-choice dialog then opens with no item checked.
                final int[] checkedItem = new int[] { -1 };
                String currentLabel = LocalyticsUtils.readTestLabelFromPreferences(activity);
                final CharSequence[] labels = buildTestLabels(currentLabel, checkedItem);
                final Button bt = new Button(activity);
                // The button text shows the label read from preferences, so the rebuild after a
                // choice updates it.
                bt.setText("Test Label (" + currentLabel + ")");
                bt.setOnClickListener(view ->
                        new NookAlertDialog.Builder(activity).setTitle4("Choose one").setSingleChoiceItems(labels, checkedItem[0],
                                (dialog, which) -> {
                                    // Persists the chosen label, closes the dialog, then rebuilds
                                    // the screen so the button text and info rows pick up the new
                                    // value.
                                    AnalyticsManager.setPropertyTestIdAndPersist(activity, (String) labels[which]);
                                    dialog.dismiss();
                                    activity.buildScreen();
                                }).create().show());
                return bt;
            }
            @Override boolean shouldShow(DiagnosticActivity activity) {
                return false;
            }
        },

        kill_process() {
            @Override View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText("Kill Process");
                // Ends the process directly with no confirmation. There is no shouldShow override,
                // so the button appears on all hardware.
                bt.setOnClickListener(view -> NookSystemUtils.exitProcess(null));
                return bt;
            }
        },

        clear_glide_cache() {
            @Override View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText("Clear Glide Cache");
                bt.setOnClickListener(view -> {
                    // The cover cache and Glide's memory cache are cleared on the main thread.
                    // Glide requires memory clearing on the main thread and disk clearing off it.
                    CoverLoader.clearCache(view.getContext());
                    HandlerThread handlerThread = new HandlerThread("GlideCache");
                    NookApplication.getGlide().clearMemory();
                    handlerThread.start();
                    // The disk cache is cleared on a one-off HandlerThread that quits itself once
                    // done, so each click starts and ends its own thread.
                    new Handler(handlerThread.getLooper()).post(() -> {
                        NookApplication.getGlide().clearDiskCache();
                        handlerThread.quit();
                    });
                });
                return bt;
            }
        },

        enable_full_refresh() {
            @Override View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText("Enable Full Refresh");
                bt.setOnClickListener(view -> {
                    // Flips the current state. The toast reports the new state, so when current is
                    // true the message says "disabled".
                    final boolean current = EpdUtils.isFullRefreshEnabled();
                    EpdUtils.setFullRefreshEnabled(!current);
                    SafeToast.makeText(activity.getApplicationContext(), "Set full refresh to " + (current ? "disabled" : "enabled"), Toast.LENGTH_LONG).show();
                });
                return bt;
            }
        },

        power_consumer() {
            @Override
            View createView(final DiagnosticActivity activity) {
                final Button bt = new Button(activity);
                bt.setText(StringResources.power_consumer);
                bt.setOnClickListener(v -> {
                    Log.d(TAG, "start PowerConsumerActivity");
                    Intent intent = new Intent(activity, PowerConsumerActivity.class);
                    // NEW_TASK is set on the launch intent, although the activity itself is the
                    // launching context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                });
                return bt;
            }
            @Override
            boolean shouldShow(DiagnosticActivity activity) {
                return EpdUtils.isEnabled();
            }
        };
        /**
         * Each constant must supply its own view. buildDiagnosticButtons then applies the shared
         * layout params and margins.
         */
        abstract View createView(DiagnosticActivity activity);
        /**
         * Default visibility. Constants override it to limit the tool to e-ink hardware, to
         * particular models, or to registration state.
         */
        boolean shouldShow(DiagnosticActivity activity) {
            return true;
        }
    }

    /**
     * Rows of the System Information section. The default view name is the constant's name(), and
     * most constants add "()" to it, so that isDebugBuild shows as "isDebugBuild()".
     */
    private enum SystemInfoField implements DiagnosticInfo {
        os_version() {
            @Override public String computeValue(Activity a) {
                return DeviceUtils.getAndroidVersionString();
            }
            @Override public boolean isRelevantForThisHardware() {
                // Hidden on e-ink hardware, where NookInfoField.platform_version shows the
                // platform build instead.
                return !DeviceUtils.isHardwareEpd();
            }
        },

        ro_product() {
            @Override public String computeValue(Activity a) {
                // Packs three system properties into one row, such as " .model: X,   .name: Y,
                // .device: Z".
                return String.format(" .model: %s,   .name: %s,   .device: %s",
                        DeviceUtils.getAndroidSp_ro_product_model(),
                        DeviceUtils.getAndroidSp_ro_product_name(),
                        DeviceUtils.getAndroidSp_ro_product_device());
            }
            @Override public String getViewName() {
                return "ro.product";
            }
        },

        isCurrentUser0() {
            @Override public String computeValue(Activity a) {
                return String.valueOf(UserUtils.isCurrentUser0(a));
            }
            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        },

        isCurrentUserPrimary() {
            // These user lookups declare reflection exceptions. When one fails, addInfoRows shows
            // the underlying cause's message in place of the value.
            @Override public String computeValue(Activity a) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                return String.valueOf(UserUtils.isCurrentUserPrimary(a));
            }

            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        },

        isCurrentUserRestricted() {
            @Override public String computeValue(Activity a) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                return String.valueOf(UserUtils.isCurrentUserRestricted(a));
            }

            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        },

        getCurrentUserId() {
            @Override public String computeValue(Activity a) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                return String.valueOf(UserUtils.getCurrentUserId(a));
            }

            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        },

        supportsMultipleUsers() {
            @Override public String computeValue(Activity a) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                return String.valueOf(UserUtils.supportsMultipleUsers(a));
            }

            @Override public String getViewName() {
                return super.getViewName() + "()";
            }

        },

        isGooglePlayServicesPresent() {
            @Override public String computeValue(Activity a) {
                return String.valueOf(DeviceUtils.isGooglePlayServicesPresent(a));
            }
            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        },

        isDebugBuild() {
            @Override public String computeValue(Activity a) {
                return String.valueOf(DeviceUtils.isDebugBuild(a));
            }
            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        },

        isUAInProduction() {
            @Override public String computeValue(Activity a) {
                // The row label says UA production, but the value shown is whatever
                // PushNotificationUtils.isInAppEnabled returns.
                return String.valueOf(PushNotificationUtils.isInAppEnabled());
            }
            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        },

        getUAChannelID() {
            @Override public String computeValue(Activity a) {
                // Shows the string returned by getPendingMessageId, and is hidden on e-ink
                // hardware.
                return PushNotificationUtils.getPendingMessageId();
            }
            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
            @Override public boolean isRelevantForThisHardware() {
                return !DeviceUtils.isHardwareEpd();
            }
        },

        isDebugLoggingOn() {
            @Override public String computeValue(Activity a) {
                return String.valueOf(DebugConfig.DEBUG);
            }
            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        },

        isShopUsingProductionURL() {
            @Override public String computeValue(Activity a) {
                // True only when the QA shop environment string is exactly "prod". equals is
                // called on the returned value.
                return String.valueOf(LaunchUtils.getQaShopReadoutsEnv(a).equals("prod"));
            }
            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        },
        getShopABCTest() {
            @Override public String computeValue(Activity a) {
                // Without feature 48 the row always reads "disable". With it, the account id
                // modulo 3 picks the bucket: an id of 7 gives 7 % 3 = 1 and so "B". A negative id
                // gives a negative remainder, which matches no branch and also falls through to
                // "disable".
                if (NookApplication.hasFeature(48)) {
                    final long salt = DeviceManager.getAccountId(a, null) % 3;
                    if (salt == 0) {
                        return "A";
                    } else if (salt == 1) {
                        return "B";
                    } else if (salt == 2) {
                        return "C";
                    }
                }
                return "disable";
            }
            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        },
        lastShopFetchTime() {
            @Override public String computeValue(Activity a) {
                // last shopFetchTime
                long lastSyncTime = SettingsAccessor.getLongSetting(a, "htmlFetchLastRequestedTime", 0);
                if (lastSyncTime > 0) {
                    DateFormat df = DateFormat.getDateTimeInstance();
                    return df.format(new Date(lastSyncTime));
                }
                return "NA";
            }
            @Override public String getViewName() {
                return super.getViewName() + "()";
            }
        };

        /**
         * Redeclared abstract here so every constant has to supply its own value. The two other
         * interface methods get enum-wide defaults below.
         */
        @Override public abstract String computeValue(Activity a) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

        @Override public String getViewName() {
            return name();
        }

        @Override public boolean isRelevantForThisHardware() {
            return true;
        }
    }

    /**
     * Rows of the device information section. It works like SystemInfoField, except that the view
     * name is always the bare name() and computeValue declares no checked exceptions.
     */
    private enum NookInfoField implements DiagnosticInfo {
        platform_version() {
            @Override public String computeValue(Activity a) {
                // The first part joins the build version and Build.TYPE with an underscore. The
                // middle part is the version name from the partner package's manifest.
                return String.format("Platform: %s,  Partner: %s,  Touch: %s",
                        EpdUtils.getBuildVersionString() + '_' + Build.TYPE,
                        DeviceUtils.getVersionNameFromManifest(a, "com.lorvoro.partner"),
                        DeviceUtils.getTouchFirmwareVersion());
            }
            @Override public boolean isRelevantForThisHardware() {
                // Shown only on e-ink hardware, the reverse of SystemInfoField.os_version.
                return DeviceUtils.isHardwareEpd();
            }
        },

        build() {
            @Override public String computeValue(Activity a) {
                return DeviceUtils.getBuildTagCompositeFromManifest(a, null);
            }
        },

        serial_number() {
            @Override public String computeValue(Activity a) {
                return DeviceManager.getSerialNumber(a);
            }
        },

        product_source_id() {
            @Override public String computeValue(Activity a) {
                return DeviceManager.getSourceId(a);
            }
        },

        nook_model() {
            @Override public String computeValue(Activity a) {
                return DeviceManager.getModel(a);
            }
        },

        ro_csc_sales_code() {
            @Override public String computeValue(Activity a) {
                return DeviceUtils.getAndroidSp_ro_csc_sales_code();
            }

            @Override public boolean isRelevantForThisHardware() {
                return !DeviceUtils.isHardwareEpd();
            }
        },

        ro_product_countrycode() {
            @Override public String computeValue(Activity a) {
                return DeviceUtils.getAndroidSp_ro_product_countrycode();
            }

            @Override public boolean isRelevantForThisHardware() {
                return !DeviceUtils.isHardwareEpd();
            }
        },

        android_id_used_for_serial() {
            @Override public String computeValue(Activity a) {
                // This and the next two identifiers read from the application context rather than
                // the activity passed in, so the argument goes unused.
                return DeviceUtils.loadAndroidIdFromDb(NookApplication.getContext());
            }
        },

        android_id_from_secure_settings() {
            @Override public String computeValue(Activity a) {
                return ActivityHooks.getSecureAndroidId(NookApplication.getContext());
            }
        },

        uuid_serial() {
            @Override public String computeValue(Activity a) {
                return DeviceUtils.loadUuidFromDb(NookApplication.getContext());
            }
        };

        @Override public abstract String computeValue(Activity a);

        @Override public String getViewName() {
            return name();
        }

        @Override public boolean isRelevantForThisHardware() {
            return true;
        }
    }

    /**
     * Marker subclasses thrown by the crash buttons, so the uncaught exception's class name sets
     * the test crash apart from a real failure of the same base type.
     */
    static class NookQACrashTestNullPointerException extends NullPointerException {}
    static class NookQACrashTestArrayIndexOutOfBoundsException extends ArrayIndexOutOfBoundsException {}
    static class NookQACrashTestArithmeticException extends ArithmeticException {}

    /**
     * Clears root first, because buildScreen can run many times and would otherwise stack
     * duplicate rows. Each relevant entry becomes one selectable black TextView with 14-pixel top
     * and bottom margins.
     */
    private void addInfoRows(LinearLayout root, DiagnosticInfo[] infoItems) {
        root.removeAllViews();
        for (DiagnosticInfo entry : infoItems) {
            if (!entry.isRelevantForThisHardware()) {
                continue;
            }
            String name = entry.getViewName();
            String value;
            try {
                value = entry.computeValue(DiagnosticActivity.this);
            } catch (Exception e) {
                // Unwraps one level only, so an InvocationTargetException from a reflective lookup
                // shows its target's message. If the final message is null, the row reads "null"
                // through string concatenation.
                Throwable error = e;
                if (error.getCause() != null) {
                    error = error.getCause();
                }
                value = error.getMessage();
            }
            TextView tv = new TextView(DiagnosticActivity.this);
            // The name is shown bold and enlarged, followed by the value as plain text within the
            // same HTML string.
            tv.setText(Html.fromHtml("<b><big>" + name + ":</b></big> " + value));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setTextIsSelectable(true);
            tv.setTextColor(Color.BLACK);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, not dip, so this gap does not scale with density.
            // buildDiagnosticButtons uses the same 14-pixel gap.
            layoutParams.setMargins(0, 14, 0, 14);
            tv.setLayoutParams(layoutParams);

            root.addView(tv);
        }
    }

    /**
     * Signature matches View.OnClickListener so buildScreen can bind it to the back button as a
     * method reference.
     */
    private void closeActivity(View v) {
        finish();
    }

    /**
     * Static because it only changes the validator's global state. It is bound only in debug
     * builds, in setUpDebugSyncSpinner.
     */
    private static void onCloudlogValidatorToggled(CompoundButton compoundButton, boolean isChecked) {
        CloudLicenseValidator.setValidated(isChecked);
    }

    private void onCloudlogToggled(CompoundButton compoundButton, boolean isChecked) {
        CloudLogger.setRecordingEnabled(this, isChecked);
    }

    private void onDeleteCloudlogClicked(View view) {
        CloudLogger.clearLogs(this);
    }

    private void onCopyCloudlogClicked(View view) {
        CloudLogger.exportDatabases(this);
    }

    /**
     * Deletes the dummy database and closes the screen. This button is shown only while the
     * dummy-data mode is on.
     */
    private void onDisableGpbClicked(View view) {
        BnCloudUtils.deleteDummyDb(this);
        finish();
    }

    private static void onDownloadInterfaceToggled(SharedPreferences p, CompoundButton compoundButton, boolean isChecked) {
        // Uses commit(), a synchronous write, while the other preference toggles in this class use
        // apply().
        p.edit().putBoolean("pref_enable_download_interface", isChecked).commit();
        Log.d(TAG, "Enable Download interface = " + isChecked);
    }

    private void onMembershipRewardsToggled(SharedPreferences p, CompoundButton compoundButton, boolean isChecked) {
        // Turning the option off also clears the stored rewards. Turning it on only sets the flag,
        // and setUpMembershipRewardsCheckbox treats a missing key as on.
        p.edit().putBoolean("pref_enable_cloud_membership_rewards", isChecked).apply();
        Log.d(TAG, "Enable Membership rewards fetch from cloud = " + isChecked);
        if (!isChecked) {
            MembershipRewardsPrefs.clearRewards(this);
        }
    }

    /**
     * The division runs at run time and throws. The catch swaps the exception for the marker
     * subclass, which is left uncaught so the app crashes under that type name.
     */
    private static void triggerArithmeticCrash(View view) {
        try {
            @SuppressWarnings("divzero") final int a = 1 / 0;
        } catch (ArithmeticException e) {
            throw new NookQACrashTestArithmeticException();
        }
    }

    private static void triggerArrayIndexCrash(View view) {
        try {
            // Reads index 1 of an empty array to force the real exception, which is then replaced
            // by the marker subclass.
            @SuppressWarnings({"null", "UnusedDeclaration", "RedundantArrayCreation"}) final int i = (new int[0])[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new NookQACrashTestArrayIndexOutOfBoundsException();
        }
    }

    private static void triggerNullPointerCrash(View view) {
        try {
            // Calling length() on the null local triggers the real exception. The catch below
            // rethrows it as the marker subclass.
            @SuppressWarnings({"null", "UnusedDeclaration", "ConstantConditions"}) final String s = null;
            //noinspection ConstantConditions
            s.length();
        } catch (NullPointerException e) {
            throw new NookQACrashTestNullPointerException();
        }
    }

    private static void triggerAfdrmCrash(View view) {
        // The breadcrumb is recorded before the native call, so the crash report carries it even
        // if the process dies inside native code.
        CrashTracker.leaveBreadcrumb("QATest AFDRM crash");
        EPUBContentLoader.nookQACrashTest();
    }

    private static void triggerReadiumCrash(View view) {
        CrashTracker.leaveBreadcrumb("QATest Readium crash");
        EPub3.nookQACrashTest();
    }

    private static void triggerRmsdkCrash(View view) {
        CrashTracker.leaveBreadcrumb("QATest RMSDK crash");
        // Leaves a breadcrumb, then calls the engine's display refresh. No dedicated crash-test
        // entry point is called here, unlike the two buttons above.
        AdobeReaderEngine.getInstance().refreshDisplay();
    }

    /**
     * Instance method handed to postDelayed as a Runnable by onSetEnvironmentClicked.
     */
    private void delayedRefresh() {
        buildScreen();
    }

    /**
     * Empty text is turned into null and nothing happens. Otherwise the environment is sent with
     * the remember-choice flag. "bncs" turns the QA social configuration off, and any other name
     * turns it on with that name as its environment. The screen is rebuilt 3 seconds later.
     */
    private void onSetEnvironmentClicked(View view) {
        EditText env_config_edittext = (EditText) findViewById(ViewIds.env_config_edittext);
        String env = env_config_edittext.getText().toString();
        if (TextUtils.isEmpty(env)) env = null;
        if (env != null) {
            final boolean endpointRememberMyChoice = rememberChoiceCheckBox.isChecked();
            SafeToast.makeText(getApplicationContext(), "Sent set-environment request.", Toast.LENGTH_LONG).show();
            // Clears the setup wait flag before the environment change is requested.
            OobeManager.getInstance().clearWaitFlag();

            DeviceManager.setEnvironment(this, env, endpointRememberMyChoice);
            if (env.equals("bncs")) {
                LaunchUtils.setQaSocialConfiguration(this, false);
            } else {
                // NOT bncs.
                LaunchUtils.setQaSocialConfiguration(this, true);
                LaunchUtils.setQaSocialConfigurationEnv(this, env);
            }
            new Handler().postDelayed(DiagnosticActivity.this::delayedRefresh, 3000);
        }
    }

    private void onEpdAudiobooksToggled(CompoundButton compoundButton, boolean isChecked) {
        SettingsAccessor.setBooleanSetting(this, EPD_AUDIOBOOKS_ENABLED, isChecked);
        // Feature 77 follows isChecked, like the stored setting that FeatureManager reads for it at
        // start; feature 65 is on for every e-ink start, whatever the setting.
        NookApplication.setFeatureEnabled(65, true);
        NookApplication.setFeatureEnabled(77, isChecked);
    }

    private void onCustomSortToggled(CompoundButton compoundButton, boolean isChecked) {
        SettingsAccessor.setBooleanSetting(this, EPD_CUSTOM_SORT_SINGLE_SELECT_MODE, isChecked);
    }

    /**
     * After saving the flag, the reader reloads it and the PNG cache of stack covers is cleared,
     * so later covers are drawn in the new mode.
     */
    private void onForceColorToggled(CompoundButton compoundButton, boolean isChecked) {
        SettingsAccessor.setBooleanSetting(this, FORCE_COLOR_EPD, isChecked);
        ReaderUtils.loadForceColorEpd();
        StackCoverGenerator.clearPngCache(this);
    }

    private void onInfiniteScrollToggled(CompoundButton compoundButton, boolean isChecked) {
        SettingsAccessor.setBooleanSetting(this, INFINITE_SCROLL, isChecked);
    }

    /**
     *  For each button in the "reset tutorial" section, reset the tip for the specified area.
     */
    private void setUpTutorialResetButtons() {

        // Only direct children of the container are checked. A Button nested inside another layout
        // in this area would not get the listener.
        LinearLayout container = (LinearLayout) DiagnosticActivity.this.findViewById(ViewIds.tutorial_reset_area);
        for (int ii=0; ii < container.getChildCount(); ii++) {
            View v = container.getChildAt(ii);
            if (v instanceof Button) {
                Button b = (Button) v;
                b.setOnClickListener(resetTipsListener);
            }
        }
    }

    private static void onUsageStatsToggled(SharedPreferences p, CompoundButton compoundButton, boolean isChecked) {
        p.edit().putBoolean("pref_usage_stats", isChecked).apply();
    }

    private static void onSeeAllTrendsToggled(SharedPreferences p, CompoundButton compoundButton, boolean isChecked) {
        p.edit().putBoolean("pref_see_all_trends", isChecked).apply();
    }

    /**
     * The preference is saved first. Any exception from enabling WebView debugging is only logged,
     * so the stored choice and the live setting can differ.
     */
    private static void onWebviewDebugToggled(SharedPreferences p, CompoundButton compoundButton, boolean isChecked) {
        p.edit().putBoolean("pref_enable_webview_debugging", isChecked).apply();

        try {
            WebView.setWebContentsDebuggingEnabled(isChecked);
        } catch (Exception e) {
            Log.d(TAG,"Enable WebView debugging: " + e);
        }
    }

    /**
     * The expected password is "NOOK-" followed by the current device's code, compared with
     * case-sensitive equals. A match either sends the allow-debugging intent or opens developer
     * settings, then dismisses the dialog. A mismatch only shows a short toast.
     */
    private void onPasswordConfirmed(EditText passwordEditText, final boolean autoAllowDebugging, DialogInterface dialog, int which) {
        String password = passwordEditText.getText().toString();
        String nookDevicePassword = "NOOK-" + DeviceUtils.getCurrentDevice().getDeviceCode();
        if (password.equals(nookDevicePassword)) {
            if (autoAllowDebugging) {
                Log.d(TAG, "allow_debugging!");
                Intent i = new Intent(DiagnosticActivity.ALLOW_DEBUGGING);
                IntentUtils.sendIntent(DiagnosticActivity.this, i);
            } else {
                Log.d(TAG, "star Android Developement Settings");
                Intent devSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                devSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(devSettingsIntent);
            }
            dialog.dismiss();
        } else {
            Toast.makeText(DiagnosticActivity.this, "Incorrect password", Toast.LENGTH_SHORT).show();
        }
    }

    private static void onPasswordCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The password check is bound to the negative slot labelled OK, and dismissal to the positive
     * slot labelled cancel. setCancelable(false) stops Back or an outside touch from closing the
     * dialog.
     */
    private void showPasswordDialog(final boolean autoAllowDebugging) {
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this);
        builder.setTitle4("Enter Password");
        final EditText passwordEditText = new EditText(this);
        builder.setView2(passwordEditText);
        builder.setNegativeButton(getString(StringResources.ok), (dialog, which) -> onPasswordConfirmed(passwordEditText, autoAllowDebugging, dialog, which));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(StringResources.cancel_button), (dialog, which) -> onPasswordCancelled(dialog, which));
        builder.show3();
    }

    /**
     * Builds the choices for the test-label dialog and stores the index of currentLabel in
     * checkedItemArray[0]. A null currentLabel matches nothing and leaves the index untouched.
     */
    private static CharSequence[] buildTestLabels(String currentLabel, int[] checkedItemArray) {
        // this should emit 10^n entries
        int n = 2;
        // With n = 2 this gives 100 entries: index 0 plus test labels 1 through 99.
        int nEntries = (int) Math.pow(10, n);
        List<CharSequence> labelList = new ArrayList<>();
        for (int ii = 0; ii < nEntries; ii++) {
            // Adding nEntries and dropping the first digit zero-pads to n digits. For example, ii
            // = 5 gives "105", then "05", then "Test05", and ii = 99 gives "Test99".
            String label = ii == 0 ? "Production" : ("Test" + String.valueOf(ii + nEntries).substring(1));
            labelList.add(label);
            if (label.equals(currentLabel))
                checkedItemArray[0] = ii;
        }
        return labelList.toArray(new CharSequence[0]);
    }

    /**
     * Fills six text views from stored timestamps through the helper methods below. Runs once at
     * setup and again after each interval chosen in the sync spinner.
     */
    private void updateSyncTimeViews() {
        TextView lastSyncTimeTextView = (TextView) findViewById(ViewIds.last_auto_sync_time);
        lastSyncTimeTextView.setText(Html.fromHtml("<b><big>Last Synced Time : </b></big> " + getLastSyncText()));

        TextView nextSyncTimeTextView = (TextView) findViewById(ViewIds.next_auto_sync_time);
        nextSyncTimeTextView.setText(Html.fromHtml("<b><big>Next Sync Time : </b></big> " + getNextSyncText()));

        TextView lastSyncShopTimeTextView = (TextView) findViewById(ViewIds.last_shop_sync_time);
        lastSyncShopTimeTextView.setText(Html.fromHtml("<b><big>Last Shop Synced Time: </b></big> " + getLastShopSyncText()));

        TextView nextSyncShopTimeTextView = (TextView) findViewById(ViewIds.next_shop_sync_time);
        nextSyncShopTimeTextView.setText(Html.fromHtml("<b><big>Next Shop Sync Time: </b></big> " + getNextShopSyncText()));

        TextView lastSyncGetAllCategoriesTimeTextView = (TextView) findViewById(ViewIds.last_get_all_categories_sync_time);
        lastSyncGetAllCategoriesTimeTextView.setText(Html.fromHtml("<b><big>Last Get All Category Synced Time: </b></big> " + getLastCategorySyncText()));

        TextView nextSyncGetAllCategoriesTimeTextView = (TextView) findViewById(ViewIds.next_get_all_categories_sync_time);
        nextSyncGetAllCategoriesTimeTextView.setText(Html.fromHtml("<b><big>Next Get All Category Sync Time: </b></big> " + getNextCategorySyncText()));
    }

    /**
     * Reads epoch millis from settings. A value of 0 or a missing value shows "NA", and any other
     * value is formatted in the default locale.
     */
    private String getLastCategorySyncText() {
        long lastSyncTime = SettingsAccessor.getLongSetting(this, "getAllCategoryLastRequestedTime", 0);
        if (lastSyncTime > 0) {
            DateFormat df = DateFormat.getDateTimeInstance();
            return df.format(new Date(lastSyncTime));
        }
        return "NA";
    }

    /**
     * A null argument means the stored type is looked up. A value below 0, the blank placeholder
     * or an unknown stored number, leaves the previous text in place, while the colour and size
     * are still applied.
     */
    private void showPurchaseType(PurchaseType purchaseType) {
        TextView purchase_type_tv = (TextView) findViewById(ViewIds.current_purchase_allow_type);
        if (purchaseType == null)
            purchaseType = findPurchaseType(DeviceUtils.getPurchaseAllowType());
        if (purchaseType.getValue() >= 0) { //check for valid value
            purchase_type_tv.setText("Current Purchase Type: " + purchaseType.toString());
        }
        purchase_type_tv.setTextColor(Color.BLACK);
        purchase_type_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    private String getLastShopSyncText() {
        // last shopFetchTime
        long lastSyncTime = SettingsAccessor.getLongSetting(this, "htmlFetchLastRequestedTime", 0);
        if (lastSyncTime > 0) {
            DateFormat df = DateFormat.getDateTimeInstance();
            return df.format(new Date(lastSyncTime));
        }
        return "NA";
    }

    private String getLastSyncText() {
        //last sync date
        long lastSyncTime = SettingsAccessor.getLongSetting(this, "lastSyncDate", 0);
        if (lastSyncTime > 0) {
            DateFormat df = DateFormat.getDateTimeInstance();
            return df.format(new Date(lastSyncTime));
        }
        return "NA";
    }

    private String getNextShopSyncText() {
        // next shopFetchTime
        long nextSyncTime = SettingsAccessor.getLongSetting(this, "htmlFetchNextRequestedTime", 0);
        if (nextSyncTime > 0) {
            DateFormat df = DateFormat.getDateTimeInstance();
            return df.format(new Date(nextSyncTime));
        }
        return "NA";
    }

    private String getNextSyncText() {
        //next sync date
        long nextSyncTime = SettingsAccessor.getLongSetting(this, "NextSyncDate", 0);
        if (nextSyncTime > 0) {
            DateFormat df = DateFormat.getDateTimeInstance();
            return df.format(new Date(nextSyncTime));
        }
        return "NA";
    }

    private String getNextCategorySyncText() {
        long nextSyncTime = SettingsAccessor.getLongSetting(this, "getAllCategoryNextRequestedTime", 0L);
        if (nextSyncTime > 0) {
            DateFormat df = DateFormat.getDateTimeInstance();
            return df.format(new Date(nextSyncTime));
        }
        return "NA";
    }

    /**
     * Label and value pair for the purchase spinner. toString returns the label, which is what
     * ArrayAdapter shows for each item.
     */
    public class PurchaseType {
        private String label;
        private int value;

        public PurchaseType(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Linear search over a fresh list. When nothing matches, a new blank entry with value -1 is
     * returned, so callers never get null.
     */
    private PurchaseType findPurchaseType(int value) {
        for (PurchaseType pt : getPurchaseTypes()) {
            if (pt.getValue() == value)
                return pt;
        }
        return new PurchaseType("", -1);
    }

    /**
     * A new list on every call. Index 0 is the blank entry with value -1, which the spinner uses
     * as its placeholder.
     */
    private ArrayList<PurchaseType> getPurchaseTypes() {
        ArrayList<PurchaseType> purchaseTypes = new ArrayList<>();
        purchaseTypes.add(new PurchaseType("", -1)); //default
        purchaseTypes.add(new PurchaseType("Disable", 0));
        purchaseTypes.add(new PurchaseType("Enable via In-App", 1));
        purchaseTypes.add(new PurchaseType("Enable via Web", 2));
        return purchaseTypes;
    }

    /**
     * Both sections go through addInfoRows, which clears each container first, so calling this
     * again refreshes the rows instead of adding to them.
     */
    private void populateInfoSections() {
        // populate "System Information" section
        LinearLayout root = (LinearLayout) findViewById(ViewIds.diagnostic_ll_system);
        SystemInfoField[] systemInfoFields = SystemInfoField.values();
        addInfoRows(root, systemInfoFields);

        // populate "NOOK Information" section
        root = (LinearLayout) findViewById(ViewIds.diagnostic_ll_nook);
        NookInfoField[] nookInfoFields = NookInfoField.values();
        addInfoRows(root, nookInfoFields);
    }

    private void setUpDownloadInterfaceArea() {
        // The checkbox is bound only when the build is not a debug build. In debug builds it keeps
        // its layout defaults and has no listener.
        boolean showDownloadInterface = !DeviceUtils.isDebugBuild(this);
        if (showDownloadInterface) {
            final CheckBox downloadInterface = (CheckBox) findViewById(ViewIds.check_enable_download_interface);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            downloadInterface.setChecked(prefs.getBoolean("pref_enable_download_interface", false));
            downloadInterface.setOnCheckedChangeListener((btn, isChecked) -> onDownloadInterfaceToggled(prefs, btn, isChecked));
        } else {
            Log.d(TAG,"setUpDownloadInterfaceArea only in Release build");
        }
    }

    private void setUpMembershipRewardsCheckbox() {
        final CheckBox membershipRewards = (CheckBox) findViewById(ViewIds.check_enable_cloud_membership_rewards);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Unlike the other preference boxes, a missing key here counts as on.
        membershipRewards.setChecked(prefs.getBoolean("pref_enable_cloud_membership_rewards", true));
        membershipRewards.setOnCheckedChangeListener((btn, isChecked) -> onMembershipRewardsToggled(prefs, btn, isChecked));
    }

    /**
     * Debug-only section. Picking a number of minutes reschedules the shop, auto-sync and category
     * workers for that delay, and the timestamps are refreshed afterwards.
     */
    private void setUpDebugSyncSpinner() {
        findViewById(ViewIds.diagnostic_auto_sync_time_holder).setVisibility(View.VISIBLE);
        final Spinner spinner = (Spinner) findViewById(ViewIds.auto_sync_time_spinner);
        // 0 comes first as a placeholder. The spinner reports its first item when it is laid out,
        // so that initial event changes no schedule.
        Integer [] mins = new Integer[] { 0, 10, 30, 60, 90 };

        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mins);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int min = (Integer) spinner.getAdapter().getItem(i);
                if (min != 0) { // 0 is the placeholder item
                    // A choice of 30 minutes becomes 1,800,000 ms. The same delay is passed to all
                    // three schedulers below.
                    final long syncInterval = TimeUnit.MINUTES.toMillis(min);
                    Log.d(TAG, String.format(Locale.US, "applying sync time %d millis (%s) from now", syncInterval, IntentUtils.formatMillis(syncInterval)));
                    SafeToast.makeText(getApplicationContext(), "Next Auto sync Time: " + IntentUtils.formatMillis(syncInterval), Toast.LENGTH_LONG).show();

                    //schedule next Shop sync worker
                    RemoteConfigurationShopController.RemoteConfigurationWorker.scheduleWork(DiagnosticActivity.this, syncInterval);

                    //schedule next Auto sync worker
                    AutoSyncWorker.scheduleSync(DiagnosticActivity.this, syncInterval);

                    //schedule next get all category worker
                    GetAllCategoryRequestExecutor.GetAllCategoryWorker.schedule(DiagnosticActivity.this, syncInterval);

                    //refresh the views
                    updateSyncTimeViews();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        updateSyncTimeViews();
        final CheckBox enableValidator = (CheckBox) findViewById(ViewIds.check_enable_cloud_dalvarel_validator);
        // The validator box is shown only when debug logging is on or the build is a debug build.
        // Otherwise it is removed from the layout.
        final boolean debugBuild = DebugConfig.DEBUG || DeviceUtils.isDebugBuild(this);
        if (debugBuild) {
            enableValidator.setChecked(CloudLicenseValidator.getValidated());
            enableValidator.setOnCheckedChangeListener(DiagnosticActivity::onCloudlogValidatorToggled);
        } else {
            enableValidator.setVisibility(View.GONE);
        }
        ((CheckBox) findViewById(ViewIds.check_enable_cloudlog)).setChecked(CloudLogger.isRecording(this));
        ((CheckBox) findViewById(ViewIds.check_enable_cloudlog)).setOnCheckedChangeListener(this::onCloudlogToggled);
        Button btnCopyAllCloudlog = (Button) findViewById(ViewIds.button_copy_all_cloudlog);
        btnCopyAllCloudlog.setOnClickListener(this::onCopyCloudlogClicked);
        Button btnDeleteAllCloudlog = (Button) findViewById(ViewIds.button_delete_all_cloudlog);
        btnDeleteAllCloudlog.setOnClickListener(this::onDeleteCloudlogClicked);
        Button btnDisableGpb = (Button) findViewById(ViewIds.button_disable_gpb);
        // In dummy-data mode the disable button is shown, and the cloud-log checkbox and its copy
        // and delete buttons are hidden.
        final BnCloudUtils.DummyDataMode bnCloudMode = BnCloudUtils.getMode(this);
        if (BnCloudUtils.DummyDataMode.ENABLE_DUMMY_DATA == bnCloudMode) {
            btnDisableGpb.setVisibility(View.VISIBLE);
            btnDisableGpb.setOnClickListener(this::onDisableGpbClicked);
            ((CheckBox) findViewById(ViewIds.check_enable_cloudlog)).setVisibility(View.GONE);
            btnCopyAllCloudlog.setVisibility(View.GONE);
            btnDeleteAllCloudlog.setVisibility(View.GONE);
        }
    }

    private void setUpCrashButtons() {
        // The three Java crash buttons are bound to static handlers that throw the marker
        // exceptions. The next three trigger crashes in native reader engines.
        findViewById(ViewIds.button_arithmetic_exception).setOnClickListener(DiagnosticActivity::triggerArithmeticCrash);
        findViewById(ViewIds.button_array_index_out_of_bounds_exception).setOnClickListener(DiagnosticActivity::triggerArrayIndexCrash);
        findViewById(ViewIds.button_null_pointer_exception).setOnClickListener(DiagnosticActivity::triggerNullPointerCrash);

        findViewById(ViewIds.button_native_crash_afdrm).setOnClickListener(DiagnosticActivity::triggerAfdrmCrash);
        findViewById(ViewIds.button_native_crash_readium).setOnClickListener(DiagnosticActivity::triggerReadiumCrash);
        findViewById(ViewIds.button_native_crash_rmsdk).setOnClickListener(DiagnosticActivity::triggerRmsdkCrash);
    }

    /**
     * Debug-only section. The spinner starts at the blank placeholder, and the text view below
     * shows the type currently stored.
     */
    private void setUpPurchaseSpinner() {
        findViewById(ViewIds.diagnostic_purchase_area_holder).setVisibility(View.VISIBLE);
        Spinner spinner = (Spinner) findViewById(ViewIds.purchase_allow_type_spinner);
        final ArrayList<PurchaseType> purchaseTypes = getPurchaseTypes();
        ArrayAdapter<PurchaseType> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, purchaseTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                PurchaseType pt = (PurchaseType) spinner.getAdapter().getItem(i);
                Log.d(TAG, "PurchaseType: " + pt);
                // Values of 0 and above are stored and shown. The placeholder removes the stored
                // key, and showPurchaseType(null) then displays whatever lookup follows from that.
                if (pt.getValue() >= 0) { // valid purchase allow type
                    SafeToast.makeText(getApplicationContext(), "Purchase Type Selected: " + pt.toString(), Toast.LENGTH_LONG).show();
                    DeviceUtils.setPurchaseAllowType(DiagnosticActivity.this, pt.getValue());
                    showPurchaseType(pt);
                } else {
                    DeviceUtils.removePurchaseAllowTypePrefKey(DiagnosticActivity.this);
                    showPurchaseType(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        showPurchaseType(null);
    }

    private void setUpEnvironmentArea() {
        // An intent extra that forces the editable environment form even on a device that already
        // holds a private key hash.
        final boolean fake_not_endpoint_registered = getIntent().getBooleanExtra("fake_not_endpoint_registered", false);

        findViewById(ViewIds.env_config_holder).setVisibility(View.VISIBLE);

        TextView endpointTextView = findViewById(ViewIds.endpoint_url);
        endpointTextView.setText("Current: " + DeviceManager.getServerUrl(this));

        // Without a private key hash, or when the extra is set, the editor is shown and the field
        // rememberChoiceCheckBox is assigned. Otherwise only the already-registered note is shown.
        if (fake_not_endpoint_registered || !DeviceManager.hasPrivateKeyHash(this)) {
            findViewById(ViewIds.endpoint_already_handshook).setVisibility(View.GONE);
            findViewById(ViewIds.env_config_editor_holder).setVisibility(View.VISIBLE);
            rememberChoiceCheckBox = (CheckBox) findViewById(ViewIds.env_config_remember_my_choice);
            rememberChoiceCheckBox.setVisibility(View.VISIBLE);
            Spinner spinner = (Spinner) findViewById(ViewIds.env_config_spinner);
            List<String> environments = DeviceManager.ServerEnvironment.getCannedListForUI();
            // A blank first entry makes the spinner's initial selection copy an empty string into
            // the text field, which onSetEnvironmentClicked ignores.
            environments.add(0, "");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, environments);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking an entry only copies it into the text field. The set button reads
                    // the field, so a typed name works as well.
                    String s = (String) spinner.getAdapter().getItem(i);
                    TextView envEditText = (TextView) DiagnosticActivity.this.findViewById(ViewIds.env_config_edittext);
                    envEditText.setText(s);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            findViewById(ViewIds.set_environment).setOnClickListener(this::onSetEnvironmentClicked);
        } else {
            findViewById(ViewIds.endpoint_already_handshook).setVisibility(View.VISIBLE);
            findViewById(ViewIds.env_config_editor_holder).setVisibility(View.GONE);
        }

        // Set up the environment config for html shop
        Spinner spinner2 = (Spinner) findViewById(ViewIds.env_html_spinner);
        // The blank first item is skipped by the empty check below, so the spinner's initial
        // selection changes nothing.
        String [] environments = new String [] { "", "prod", "staging" };
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, environments);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String s = (String) spinner2.getAdapter().getItem(i);
                if (!TextUtils.isEmpty(s)) {
                    // Stores the chosen shop environment, then asks for the latest shop version,
                    // so isShopUsingProductionURL and the URLs below can change.
                    LaunchUtils.setQaShopReadoutsEnv(DiagnosticActivity.this, s);
                    SafeToast.makeText(getApplicationContext(), "Sent Shop set-environment to : " + s, Toast.LENGTH_LONG).show();
                    //trigger a shop request
                    RemoteConfigurationShopController.fetchLatestShopVersion(DiagnosticActivity.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        TextView shopForYouUrlTextView = findViewById(ViewIds.shop_for_you_url);
        // The same helper is called with false and then true to show two separate shop URLs.
        shopForYouUrlTextView.setText("Shop: For You: " + ShopUrls.categoryShopUrl(this, null, false));

        TextView shopCategoryUrlTextView = findViewById(ViewIds.shop_category_url);
        shopCategoryUrlTextView.setText("Shop: Categories: " + ShopUrls.categoryShopUrl(this, null, true));

        TextView nookTodayUrlTextView = findViewById(ViewIds.nook_today_url);
        nookTodayUrlTextView.setText("Nook Today: " + ShopUrls.homeUrl(this));
    }

    private void setUpWebviewDebugCheckbox() {
        final CheckBox webviewDebugging = (CheckBox) findViewById(ViewIds.check_enable_webview_debugging);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        webviewDebugging.setChecked(prefs.getBoolean("pref_enable_webview_debugging", false));
        webviewDebugging.setOnCheckedChangeListener((btn, isChecked) -> onWebviewDebugToggled(prefs, btn, isChecked));
    }

    private void setUpUsageStatsCheckboxes() {
        final CheckBox useSettings = (CheckBox) findViewById(ViewIds.check_show_usage_stats);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        useSettings.setChecked(prefs.getBoolean("pref_usage_stats", false));
        useSettings.setOnCheckedChangeListener((btn, isChecked) -> onUsageStatsToggled(prefs, btn, isChecked));

        final CheckBox showAllTrends = (CheckBox) findViewById(ViewIds.check_show_see_all_trends);
        showAllTrends.setChecked(prefs.getBoolean("pref_see_all_trends", false));
        showAllTrends.setOnCheckedChangeListener((btn, isChecked) -> onSeeAllTrendsToggled(prefs, btn, isChecked));
    }

    private void setUpEpdAudiobooksCheckbox() {
        final CheckBox audiobooks = (CheckBox) findViewById(ViewIds.check_enable_epd_audiobooks);
        audiobooks.setChecked(SettingsAccessor.getBooleanSetting(this, EPD_AUDIOBOOKS_ENABLED, false));
        audiobooks.setOnCheckedChangeListener(this::onEpdAudiobooksToggled);
    }

    private void setUpCustomSortCheckbox() {
        final CheckBox custom_sort = (CheckBox) findViewById(ViewIds.enable_custom_sort_single_select_mode);
        custom_sort.setChecked(SettingsAccessor.getBooleanSetting(this, EPD_CUSTOM_SORT_SINGLE_SELECT_MODE, false));
        custom_sort.setOnCheckedChangeListener(this::onCustomSortToggled);
    }

    private void setUpReaderCheckboxes() {
        // readerInfiniteScroll
        final CheckBox infiniteScroll = (CheckBox) findViewById(ViewIds.check_reader_infinite_scroll);
        infiniteScroll.setChecked(SettingsAccessor.getBooleanSetting(this, INFINITE_SCROLL, false));
        infiniteScroll.setOnCheckedChangeListener(this::onInfiniteScrollToggled);

        final CheckBox forceColorEpd = (CheckBox) findViewById(ViewIds.check_force_color_epd);
        forceColorEpd.setChecked(SettingsAccessor.getBooleanSetting(this, FORCE_COLOR_EPD, false));
        forceColorEpd.setOnCheckedChangeListener(this::onForceColorToggled);
    }

    /**
     * Clears the container, then adds a view for every tool whose shouldShow passes, in enum
     * order, each with the same 14-pixel vertical margins.
     */
    private void buildDiagnosticButtons() {
        LinearLayout root = (LinearLayout) findViewById(ViewIds.diagnostic_buttons);
        root.removeAllViews();
        for (DiagnosticTool tool : DiagnosticTool.values()) {
            if (tool.shouldShow(this)) {
                View view = tool.createView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 14, 0, 14);
                view.setLayoutParams(layoutParams);
                root.addView(view);
            }
        }
    }

    /**
     * Holds weak references so a closed activity and its button can be reclaimed while the report
     * is built off the main thread. doInBackground returns "" when the context is already gone.
     */
    private static class FileListTask extends AsyncTask<Object, Object, String> {
        private WeakReference contextRef;
        private WeakReference buttonRef;

        public FileListTask(Context ctx, Button btn) {
            contextRef = new WeakReference(ctx);
            buttonRef = new WeakReference(btn);
        }

        @Override
        protected String doInBackground(Object ... params) {
            Context ctx = (Context) contextRef.get();
            if (ctx == null)
                return "";
            // Joins the report lines with newlines and adds one more blank line at the end.
            List<String> fileList = FileSizeReportReceiver.buildReport(ctx);
            StringBuilder sb = new StringBuilder();
            for (String s : fileList) {
                sb.append(s);
                sb.append('\n');
            }
            sb.append('\n');
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String results) {
            Context ctx = (Context) contextRef.get();
            Button btn = (Button) buttonRef.get();
            // Shows the result as selectable monospace 9sp text in a scrolling dialog set to full
            // width, then enables the button again.
            if (ctx != null && buttonRef != null) {
                final TextView tv = new TextView(ctx);
                ScrollView scrollView = new ScrollView(ctx);
                final NookAlertDialog dlg = new NookAlertDialog.Builder(ctx).setView2(scrollView).create();
                tv.setTextSize(9f);
                tv.setTypeface(Typeface.MONOSPACE);
                tv.setText(results);
                tv.setTextIsSelectable(true);
                scrollView.addView(tv);
                dlg.show();
                ViewUtils.setDialogFullWidth(dlg);
                btn.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            // Disables the button for the length of the task, so repeated clicks cannot start
            // parallel reports.
            Button btn = (Button) buttonRef.get();
            if (btn != null) {
                btn.setEnabled(false);
            }
        }
    }


    /**
     * Inflates the layout, hides the footer page number, forces the global development-settings
     * flag on supported models, then builds the screen once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.diagnostic);

        View footer = (View) findViewById(ViewIds.footer);
        if (footer != null) {
            TextView pageNumbers = (TextView) footer.findViewById(ViewIds.pageNumbers);
            pageNumbers.setVisibility(View.INVISIBLE);
        }

        if (EpdUtils.isSupportedModel()) {
            // Reads the global development-settings flag, with a default of 0. Any value other
            // than 1 is overwritten with 1. Writing global settings works only if the app holds
            // the permission for secure settings.
            int development_setting_isEnabled = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            Log.i(TAG, "DevelopmentSettingEnabled = " + development_setting_isEnabled);
            if (development_setting_isEnabled != 1) {
                Log.i(TAG, "Default Enable Development Settings!");
                Settings.Global.putInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
            }
        }
        buildScreen();
    }

    /**
     * Safe to call again: every section either clears its container or resets its views and
     * listeners. On e-ink hardware it first shows the back button and installs footer paging over
     * the scroll view.
     */
    private void buildScreen() {
        if (EpdUtils.isEnabled()) {
             // Support a back button
            View backButton = (View) findViewById(ViewIds.back_button);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this::closeActivity);

            EpdListFooterView footer = findViewById(ViewIds.footer);
            footer.setVisibility(View.VISIBLE);
            footer.setIgnorePageCounting(true);
            final ScrollView scrollView = (ScrollView) findViewById(ViewIds.scroll_view);
            // Paging starts from the top again after every rebuild.
            currentScrollOffset = 0;
            footer.setPageInterface(new EpdPageInterface() {
                @Override
                public void enterObsaTorMode() { }
                @Override
                public void goNextPage() {
                    // One page is one visible height: with 800 px and an offset of 0 the view
                    // scrolls to 800. scrollTo clamps to the content, so the offset is read back
                    // from getScrollY to match the real position at either end.
                    scrollView.scrollTo(0, currentScrollOffset + scrollView.getMeasuredHeight());
                    currentScrollOffset = scrollView.getScrollY();
                }
                @Override
                public void goPreviousPage() {
                    // The backward step works the same way. At the top, clamping leaves the offset
                    // at 0 rather than a negative value.
                    scrollView.scrollTo(0, currentScrollOffset - scrollView.getMeasuredHeight());
                    currentScrollOffset = scrollView.getScrollY();
                }
                @Override
                public void leaveObsaTorMode() {
                }
                @Override
                public void setCurrentPage(int pn) {
                }
                @Override
                public void setTotalPages(int tp) {
                }
            });
        }

        // The info rows and tool buttons are rebuilt first. The checkbox sections after them only
        // restore state and rebind listeners on views that already exist in the layout.
        populateInfoSections();
        buildDiagnosticButtons();
        setUpTutorialResetButtons();

        // Usage stats
        setUpUsageStatsCheckboxes();

        // Webview debugging
        setUpWebviewDebugCheckbox();

        // Membership rewards
        setUpMembershipRewardsCheckbox();

        // download interface support
        setUpDownloadInterfaceArea();

        // EPD specific stuff
        if (EpdUtils.isEnabled()) {
            // Audiobooks support
            if (!EpdUtils.isModel1300()) {
                // The audiobooks option is shown on e-ink hardware except model 1300. The custom
                // sort option is shown on all e-ink hardware.
                LinearLayout audiobooks = (LinearLayout) findViewById(ViewIds.epd_audiobooks_layout);
                audiobooks.setVisibility(View.VISIBLE);
                setUpEpdAudiobooksCheckbox();
            }

            // Custom sort support
            LinearLayout custom_sort = (LinearLayout) findViewById(ViewIds.epd_custom_sort_layout);
            custom_sort.setVisibility(View.VISIBLE);
            setUpCustomSortCheckbox();
        }

        setUpReaderCheckboxes();
        setUpCrashButtons();

        // The environment, purchase and sync sections are set up only when debug logging is on or
        // the build is a debug build.
        if (DebugConfig.DEBUG || DeviceUtils.isDebugBuild(this)) {
            setUpEnvironmentArea();
            setUpPurchaseSpinner();
            setUpDebugSyncSpinner();
        }
    }
}

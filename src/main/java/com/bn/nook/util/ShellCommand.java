package com.bn.nook.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Debugging commands that bring the first-run hints and tutorials back. Each group of hints is
 * kept in the tutorial preferences under its own key prefix; removing the keys restores the
 * first-run defaults. The shell sends one as
 * {@code am broadcast -a com.lorvoro.action.SHELL_COMMAND --es command library_hints}.
 */
public final class ShellCommand {
    private static final String TAG = "ShellCommand";
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();

    private ShellCommand() {
    }

    /** Runs the intent's "command" (library_hints, shop_hints, profile_hints, virgin_run, upgrade_tutorial) in turn off the main thread. */
    public static void enqueueCommand(Intent intent) {
        final String command = intent.getStringExtra("command");
        queue.execute(() -> run(command));
    }

    static void run(String command) {
        Log.d(TAG, "run: " + command);
        if ("library_hints".equals(command)) {
            setLibraryHints(true);
        } else if ("shop_hints".equals(command)) {
            setShopHints(true);
        } else if ("profile_hints".equals(command)) {
            setProfileHints(true);
        } else if ("virgin_run".equals(command)) {
            setVirginRunFlags(true);
        } else if ("upgrade_tutorial".equals(command)) {
            setUpgradeTutorial(true);
        }
    }

    public static void setLibraryHints(boolean show) {
        if (show) {
            removeTutorialKeys("pref_lib_", "pref_library_", "pref_epd_lib_");
        }
    }

    public static void setShopHints(boolean show) {
        if (show) {
            removeTutorialKeys("pref_shop_", "pref_show_not_support_purchase");
        }
    }

    public static void setProfileHints(boolean show) {
        if (show) {
            removeTutorialKeys("pref_profile_", "pref_settings_");
        }
    }

    /** The reader's first-run tips: its tutorial counters and the tip files of each book and magazine. */
    public static void setVirginRunFlags(boolean show) {
        if (!show) {
            return;
        }
        removeTutorialKeys("pref_epub_reader_");
        Context context = NookApplication.getContext();
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (files != null) {
            for (String file : files) {
                if (file.startsWith("VIRGIN_RUN_FILE") || file.startsWith("DRP_VIRGIN_RUN_FILE")) {
                    context.getSharedPreferences(file.substring(0, file.length() - ".xml".length()), Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
            }
        }
    }

    public static void setUpgradeTutorial(boolean show) {
        IntentUtils.setTutorialSeen(NookApplication.getContext(), !show);
    }

    private static void removeTutorialKeys(String... prefixes) {
        SharedPreferences prefs = NookApplication.getContext().getSharedPreferences("tutorial_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            for (String prefix : prefixes) {
                if (key.startsWith(prefix)) {
                    editor.remove(key);
                }
            }
        }
        editor.commit();
    }
}

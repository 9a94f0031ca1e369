/*
 * Turns a launch Intent into the Bundle that configures a manage-content screen, and turns that
 * Bundle into the ManageContentInterface that drives the screen. createBundle resolves the Intent
 * action through parseAction, picks a localized title, and may swap in a more specific action
 * string chosen by an int param. createInterface later reads that "action" string back through
 * parseBundleAction and constructs the matching implementation. For example, MANAGE_ARCHIVE with
 * param 1 is stored as MOVE_TO_LIBRARY, which resolves to SelectUnarchiveProduct and yields
 * SelectArchiveInterface(false). Both steps rest on parseAction's string table, so a new action
 * must be added there and in the switches that should handle it.
 */
package com.lorvoro.lib.library.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.resources4.StringResources;
import com.bn.nook.util.LaunchUtils;

import java.util.ArrayList;

/**
 * Declared abstract and holds only static members, so it is used through its static methods and
 * not as an object.
 */
public abstract class ManageInterfaceFactory {
    /**
     * The two switches use different subsets of these values. ManageStorage, ManageArchive and
     * ManageProgress are handled only by buildBundle, which rewrites them to a concrete Select*
     * action. SelectRemoveProduct, SelectMoveToSDProduct, SelectMoveFromSDProduct,
     * SelectArchiveProduct, SelectUnarchiveProduct, SelectMarkAsCompleted, SelectMarkAsNotStarted
     * and SelectDownloadInterface are handled only by createInterface.
     */
    public enum ManageAction {
        SelectProfileContent
        , SelectHideRecent
        , SelectShortcut
        , SelectFeedbackProduct
        , SelectFeedbackSeries
        , SelectAssignedShelf
        , SelectShelfContent
        , SelectRemoveProduct
        , SelectMoveToSDProduct
        , SelectMoveFromSDProduct
        , ManageStorage
        , ManageArchive
        , SelectArchiveProduct
        , SelectUnarchiveProduct
        , ManageProgress
        , SelectMarkAsCompleted
        , SelectMarkAsNotStarted
        , SelectDownloadInterface
    }

    /**
     * Requires a non-null intent. It throws UnsupportedOperationException when the action string
     * is unknown, or when it maps to a value that is only meant to come from a rewritten bundle
     * action.
     */
    private static Bundle buildBundle(Context self, Intent intent, int param) {
        final String intentAction = intent.getAction();
        final ManageAction action = parseAction(intentAction);
        if (action == null) {
            throw new UnsupportedOperationException();
        }
        final Bundle data = new Bundle();
        String title, bundleAction;
        // Most cases keep the incoming action string unchanged. Only the three Manage* cases
        // replace it, using param to pick the action.
        switch (action) {
            case SelectProfileContent:
                title = self.getString(StringResources.manage_content);
                bundleAction = intentAction;
                break;
            case SelectHideRecent:
                title = self.getString(StringResources.settings_hide_selected_item);
                bundleAction = intentAction;
                break;
            case SelectShortcut:
                title = self.getString(StringResources.select_shortcut_title);
                bundleAction = intentAction;
                break;
            case SelectFeedbackProduct:
                title = self.getString(StringResources.nook_app_feedback_book_problems);
                bundleAction = intentAction;
                break;
            case SelectFeedbackSeries:
                title = self.getString(StringResources.nook_app_feedback_series_problems);
                bundleAction = intentAction;
                break;
            case SelectAssignedShelf:
                title = self.getString(StringResources.assign_shelf_title);
                bundleAction = intentAction;
                break;
            case SelectShelfContent:
                String shelfName = intent.getStringExtra("SHELF_NAME");
                // The presence of SHELF_ID alone picks the edit-shelf title over the create-shelf
                // title; its value is not read. SHELF_NAME is formatted into either title and may
                // be null if that extra is absent.
                boolean isEidtShelf = intent.hasExtra("SHELF_ID");
                title = isEidtShelf ? self.getString(StringResources.mp_title, shelfName)
                        : self.getString(StringResources.create_new_shelf_title, shelfName);
                bundleAction = intentAction;
                break;
            // Param mapping: 3 gives a download title and keeps SELECT_DOWNLOAD_INTERFACE. 2 moves
            // from SD. 1 moves to SD only when an external storage path exists; otherwise it falls
            // back to the download title and action. Any other value, such as 0 or -1, removes
            // content from the device via MOVE_TO_CLOUD, which createInterface maps to
            // RemoveDownloadedSource.
            case ManageStorage:
                bundleAction = "com.lorvoro.library.SELECT_DOWNLOAD_INTERFACE";
                switch (param) {
                    case 3:
                        title = self.getString(StringResources.download_to_storage);
                        break;
                    case 2:
                        title = self.getString(StringResources.move_from_sd_card);
                        bundleAction = "com.lorvoro.library.MOVE_FROM_SD";
                        break;
                    case 1:
                        if (LaunchUtils.hasExternalStoragePath(self)) {
                            title = self.getString(StringResources.move_to_sd_card);
                            bundleAction = "com.lorvoro.library.MOVE_TO_SD";
                            // This break leaves the inner switch early, so the download fallback
                            // below runs only when no external storage path was found.
                            break;
                        }
                        title = self.getString(StringResources.download_to_storage);
                        break;
                    default:
                        title = self.getString(StringResources.remove_from_device);
                        bundleAction = "com.lorvoro.library.MOVE_TO_CLOUD";
                        break;
                }
                break;
            case ManageArchive:
                // Only param 1 moves items back to the library; every other value archives them.
                if (param == 1) {
                    title = self.getString(StringResources.tab_move_to_library);
                    bundleAction = "com.lorvoro.library.MOVE_TO_LIBRARY";
                } else {
                    title = self.getString(StringResources.tab_move_to_archive);
                    bundleAction = "com.lorvoro.library.MOVE_TO_ARCHIVE";
                }
                break;
            case ManageProgress:
                // Here param 0 means mark as completed and any other value means not started. This
                // is the opposite of the ManageArchive convention above.
                if (param == 0) {
                    title = self.getString(StringResources.tab_mark_as_completed);
                    bundleAction = "com.lorvoro.library.MARK_AS_COMPLETED";
                } else {
                    title = self.getString(StringResources.tab_mark_as_not_started);
                    bundleAction = "com.lorvoro.library.MARK_AS_NOT_STARTED";
                }
                break;
            default:
                throw new UnsupportedOperationException();

        }
        // The extras are copied before the two keys below are written. As a result, an incoming
        // "action" or "manage_content_title" extra is overwritten by the computed values.
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            data.putAll(extras);
        }
        data.putString("action", bundleAction);
        data.putString("manage_content_title", title);
        return data;
    }

    /**
     * Returns null for a null intent. For an unsupported action it still throws from buildBundle.
     */
    public static Bundle createBundle(Context self, Intent intent, int param) {
        return intent != null ? buildBundle(self, intent, param) : null;
    }

    /**
     * Returns null for a null bundle, an unknown action, or a ManageStorage, ManageArchive or
     * ManageProgress action. The last three have no case in this switch and reach the final
     * return.
     */
    public static ManageContentInterface createInterface(Bundle intent) {
        if (intent == null) {
            return null;
        }

        final ManageAction action = parseBundleAction(intent);
        if (action == null) {
            return null;
        }

        switch (action) {
            case SelectProfileContent:
                return new ProfileAssignAction(intent);
            case SelectHideRecent:
                return new HideFromHomeAction();
            case SelectShortcut:
                return new ManageContentOptions();
            case SelectFeedbackProduct:
                return new SelectFeedbackProductInterface();
            case SelectFeedbackSeries:
                // IS_GROUP defaults to false when the bundle lacks it.
                boolean showAll = intent.getBoolean("IS_GROUP", false);
                return new SeriesCorrectionHelper(showAll);
            case SelectAssignedShelf: {
                final String ean = intent.getString("PRODUCT_EAN");
                return new SelectAssignedShelfInterface(ean);
            }
            case SelectShelfContent:
                return new ShelfContentInterface(intent);
            case SelectRemoveProduct: {
                // Bundle.getStringArrayList returns null when SUGGESTED_FILES is absent, and that
                // null is passed to RemoveDownloadedSource as is.
                final ArrayList<String> suggestedFiles =
                        intent.getStringArrayList("SUGGESTED_FILES");
                return new RemoveDownloadedSource(suggestedFiles);
            }
            case SelectMoveToSDProduct:
                return new MoveToSdAction(true);
            case SelectMoveFromSDProduct:
                return new MoveToSdAction(false);
            case SelectArchiveProduct:
                return new SelectArchiveInterface(true);
            case SelectUnarchiveProduct:
                return new SelectArchiveInterface(false);
            case SelectMarkAsCompleted:
                return new ReadStatusAction(true);
            case SelectMarkAsNotStarted:
                return new ReadStatusAction(false);
            case SelectDownloadInterface:
                return new SelectDownloadDelegate();
        }
        return null;
    }

    public static ManageAction parseIntentAction(Intent intent) {
        return intent == null ? null : parseAction(intent.getAction());
    }

    public static ManageAction parseBundleAction(Bundle bundle) {
        return bundle == null ? null : parseAction(bundle.getString("action"));
    }

    /**
     * Matches by exact, case-sensitive equality, so a null or unlisted string yields null. Note
     * the prefixes differ between entries: MANAGE_CONTENT and MANAGE_ARCHIVE use the profiles
     * prefix, and MANAGE_PROGRESS uses the lib.library prefix. Callers must send these exact
     * strings.
     */
    public static ManageAction parseAction(String action) {
        if ("com.lorvoro.profiles.MANAGE_CONTENT".equals(action)) {
            return ManageAction.SelectProfileContent;
        } else if ("com.lorvoro.library.MANAGE_ACTIVE_SHELF".equals(action)) {
            return ManageAction.SelectHideRecent;
        } else if ("com.lorvoro.library.SELECT_SHORTCUT_ITEM".equals(action)) {
            return ManageAction.SelectShortcut;
        } else if ("com.lorvoro.library.FEEDBACK_PROBLEM_ITEM".equals(action)) {
            return ManageAction.SelectFeedbackProduct;
        } else if ("com.lorvoro.library.FEEDBACK_PROBLEM_SERIES".equals(action)) {
            return ManageAction.SelectFeedbackSeries;
        } else if ("com.lorvoro.library.ASSIGN_TO_SHELF".equals(action)) {
            return ManageAction.SelectAssignedShelf;
        } else if ("com.lorvoro.library.MANAGE_SHELF".equals(action)) {
            return ManageAction.SelectShelfContent;
        } else if ("com.lorvoro.library.MOVE_TO_CLOUD".equals(action)) {
            return ManageAction.SelectRemoveProduct;
        } else if ("com.lorvoro.library.MOVE_TO_SD".equals(action)) {
            return ManageAction.SelectMoveToSDProduct;
        } else if ("com.lorvoro.library.MOVE_FROM_SD".equals(action)) {
            return ManageAction.SelectMoveFromSDProduct;
        } else if ("com.lorvoro.library.MANAGE_STORAGE".equals(action)) {
            return ManageAction.ManageStorage;
        } else if ("com.lorvoro.profiles.MANAGE_ARCHIVE".equals(action)) {
            return ManageAction.ManageArchive;
        } else if ("com.lorvoro.library.MOVE_TO_ARCHIVE".equals(action)) {
            return ManageAction.SelectArchiveProduct;
        } else if ("com.lorvoro.library.MOVE_TO_LIBRARY".equals(action)) {
            return ManageAction.SelectUnarchiveProduct;
        } else if ("com.lorvoro.lib.library.MANAGE_PROGRESS".equals(action)) {
            return ManageAction.ManageProgress;
        } else if ("com.lorvoro.library.MARK_AS_COMPLETED".equals(action)) {
            return ManageAction.SelectMarkAsCompleted;
        } else if ("com.lorvoro.library.MARK_AS_NOT_STARTED".equals(action)) {
            return ManageAction.SelectMarkAsNotStarted;
        } else if ("com.lorvoro.library.SELECT_DOWNLOAD_INTERFACE".equals(action)) {
            return ManageAction.SelectDownloadInterface;
        }
        return null;
    }
}

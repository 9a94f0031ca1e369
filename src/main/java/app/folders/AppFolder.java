package app.folders;

import android.os.Environment;

import java.io.File;

/**
 * The app's own folder: its path under the app's main file path, and its copy on shared storage,
 * both named by storage.AppFolder.
 */
public final class AppFolder {
    /** The app's folder under the main file path; it starts and ends with a slash. */
    public static final String FOLDER_PATH = "/" + storage.AppFolder.getName() + "/";

    private AppFolder() {
    }

    /** Makes the app's folder on shared storage; returns whether it exists afterwards. */
    public static boolean createAppFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), storage.AppFolder.getName());
        return folder.isDirectory() || folder.mkdirs();
    }
}

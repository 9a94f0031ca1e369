package vellalia;

import android.os.AsyncTask;

import com.bn.nook.util.SharedPrefsMigration;

/**
 * Runs, off the main thread, the one legacy-data migration the app holds: the old package
 * preferences copied into the system and tutorial preference files where these are absent
 * (SharedPrefsMigration), as the data provider's upgrade to version 553 asks.
 */
public class LegacyMigrationTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        SharedPrefsMigration.migratePrefsFiles();
        return null;
    }
}

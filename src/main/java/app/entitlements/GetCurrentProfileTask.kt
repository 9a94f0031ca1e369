package app.entitlements

import android.content.Context
import android.os.AsyncTask
import app.async.Promise
import com.bn.nook.cloud.iface.Log
import java.lang.ref.WeakReference

/**
 * Runs the profile lookup off the main thread and delivers the result to the promise on the main
 * thread.
 */
class GetCurrentProfileTask(context: Context?,
                            private val mPromise: Promise<GetCurrentProfileTask.CurrentProfile>)
    : AsyncTask<Void?, Void?, GetCurrentProfileTask.CurrentProfile?>() {
    /**
     * A weak reference, so a pending task does not keep the context alive. If the context is gone,
     * the result is null.
     */
    private val contextRef = WeakReference(context)

    class CurrentProfile(
            val profileInfo: ProfileManager.ProfileInfo,
            val perms: ProfileManager.ProfilePermissions)

    override fun doInBackground(vararg voids: Void?): CurrentProfile? {
        Log.d("AbstractGetCurrentProfileTask", "GetCurrentProfileTask.doInBackground()")

        // Initialize
        val context = contextRef.get()
        val cr = context?.contentResolver
        if (cr == null) {
            return null
        }

        // Get the current profile info
        val profile = ProfileManager.getCurrentProfileInfo2(cr)
        // Profile id 0 is treated as no current profile.
        if (profile.profileId == 0L) {
            return null
        }

        // Get permissions for the current profile
        val perms = ProfileManager.loadPermissionsAndPreferences(
                contextRef.get(), profile.profileId)
        Log.d("AbstractGetCurrentProfileTask", "GetCurrentProfileTask" +
                " profile=" + profile +
                ", perms=" + perms)
        return CurrentProfile(profile, perms)
    }

    override fun onPostExecute(result: CurrentProfile?) {
        // Null is posted as a plain value. Only a real result goes through postChained.
        if (result == null) {
            mPromise.postValue(null)
        } else {
            mPromise.postChained(result)
        }
    }

    companion object Launcher {

        /**
         * Launch a task to get the current profile.
         *
         * Warning: Check for null!
         *
         * @return Returns a promise of the current profile; its value is null if not available
         */
        fun start(context: Context?): Promise<CurrentProfile> {
            val promise = Promise<CurrentProfile>()
            // execute() queues on AsyncTask's default serial executor, so these lookups run one
            // after another.
            GetCurrentProfileTask(context, promise).execute()
            return promise
        }
    }
}

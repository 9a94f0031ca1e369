package com.bn.nook.cloud.essentials

import android.content.Context
import android.text.TextUtils
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.cloud2.DownloadUtils
import app.settings.SettingsAccessor
import app.support.FileUtils
import app.support.FileUtils2
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.DeviceUtils
import com.bn.nook.util.FormatUtils
import com.bn.nook.util.IntentUtils
import com.lorvoro.lib.epdcommon.EpdUtils
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject
import vellalia.CurlPage

/**
 * Controller for fetching shop content from the remote server.
 */
object RemoteConfigurationShopController {
    /**
     * The manifest fields below keep their values between runs. If parsing fails partway, the
     * version is cleared so the check in onResult does not use a mix of new and older values.
     */
    private const val TAG = "RemoteConfigurationShopController"
    private var version: String? = null
    private var fileName: String? = null
    private var checksum: String? = null
    private var maxVersion: String? = null
    private var minVersion: String? = null
    private fun downloadShopContent(fileName: String?, checkSum: String?) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(checkSum)) {
            Log.e(TAG, "FileName or CheckSum should not be empty")
            return
        }
        // The temp folder is wiped first so files from an earlier download cannot be mistaken for
        // this one.
        val filePath: String = NookApplication.getCacheDirPath() + "/temp"
        FileUtils2.deleteDirectory(File(filePath))
        val downloadUrl: URL = DeviceUtils.buildRemoteShopContentUrl(fileName)
        ShopContentDownloadTask(
            checkSum,
            downloadUrl,
            File(filePath)
        )
            .execute()
    }

    /**
     * Creates a JsonDownloadTask, then kicks it off.
     */
    private fun fetchShopManifest(context: Context?) {
        Log.d(TAG, "downloadShopManifestJsonFile")
        val downloadUrl: URL = DeviceUtils.buildRemoteShopManifestUrl(context)
        ShopManifestDownloadTask(downloadUrl).execute()
    }

    /**
     * Fetches the shop manifest to check for a newer shop version.
     */
    @JvmStatic
    fun fetchLatestShopVersion(context: Context) {
        Log.d(TAG, "fetchLatestShopVersion")
        fetchShopManifest(context)
    }

    private class ShopManifestDownloadTask(downloadUrl: URL) :
        DownloadUtils.JsonDownloadTask("RemoteConfigurationShopController", downloadUrl) {
        override fun onResult(jsonObject: JSONObject) {
            try {
                val latestVersion: JSONObject = jsonObject.getJSONObject("current")
                version = latestVersion.getString("version")
                fileName = latestVersion.getString("filename")
                checksum = latestVersion.getString("checksum")
                maxVersion = latestVersion.getString("maxVersion")
                minVersion = latestVersion.getString("minVersion")
                Log.d(
                    TAG,
                    "$version fileName: $fileName checkSum:  $checksum minVersion: $minVersion maxVersion: $maxVersion"
                )
            } catch (e: JSONException) {
                Log.e(TAG, "Exception while parsing shop manifest json file", e)
                version = null
            }
            //download shop content only if the manifest file version is different and higher than env file
            if ((!TextUtils.isEmpty(version)) && (isNewerThanEnvFile(version))
                && isSupportedByDevice(minVersion, maxVersion)
            ) {
                downloadShopContent(fileName, checksum)
            } else {
                Log.d(TAG, "Old or Same version. Check for EPD Login")
                // This also runs when the manifest could not be parsed, because the version check
                // then fails.
                if (EpdUtils.isEnabled() && NookApplication.hasFeature(52)) {
                    CurlPage.checkEpdLogin(NookApplication.getContext())
                }
            }
        }

        override fun onError(e: Exception) {
            Log.d(TAG, "downloadShopManifestJsonFile.main_resolutionException", e)
        }
    }

    private class ShopContentDownloadTask(val checksum: String?, downloadUrl: URL, location: File?) :
        DownloadUtils.FileDownloadTask(
            "RemoteConfigurationShopController",
            downloadUrl, location
        ) {
        override fun onResult(result: File) {
            Log.d(TAG, "Download Shop Content Success")
            val isChecksumSuccess = FileUtils.verifyChecksum(result, checksum)
            if (isChecksumSuccess) {
                //Clean required directories before copying files
                FileUtils2.deleteDirectory(File(NookApplication.getMainFilePath() + "/Shop"))
                FileUtils2.unzipFile(
                    result.absolutePath,
                    null,
                    NookApplication.getMainFilePath()
                )
                // The EPD login check runs after a successful install or when no update is needed.
                // It does not run on checksum failure or download errors.
                if (EpdUtils.isEnabled() && NookApplication.hasFeature(52)) {
                    CurlPage.checkEpdLogin(NookApplication.getContext())
                }
            } else {
                Log.d(TAG, " Checksum failure")
            }
        }

        override fun onError(e: Exception) {
            Log.e(TAG, "Error Downloading Readouts Content : ", e)
        }
    }

    /**
     * @param manifestFileVersion manifest file version to be checked against current env version
     * @return true if manifest file version is higher than current env version
     */
    private fun isNewerThanEnvFile(manifestFileVersion: String?): Boolean {
        return try {
            val envFileVersion: String = FileUtils2.readFirstLine(
                NookApplication.getMainFilePath() + "/Shop/.env"
            )
            // The first line is expected as key=value, e.g. "version=1.2.3" gives [1] = "1.2.3". A
            // line without '=' throws, is caught, and yields false.
            val envFileVersionArray = envFileVersion.split(Regex("=")).toTypedArray()
            // The comparison is strictly greater, so an equal version is never downloaded again.
            FormatUtils.compareVersions(manifestFileVersion, envFileVersionArray[1]) > 0
        } catch (ex: Exception) {
            Log.d(TAG, "Exception while reading .env file", ex)
            false
        }
    }

    /**
     * Checks that the device software version lies between minVersion and maxVersion
     *
     * @param minVersion minimum software version supported by the manifest file
     * @param maxVersion maximum software version supported by the manifest file
     * @return true if the device software version is between minVersion and maxVersion
     */
    private fun isSupportedByDevice(minVersion: String?, maxVersion: String?): Boolean {
        val skeletonizedVersion: String =
            DeviceUtils.getThreeDigitSoftwareVersionFromManifest(NookApplication.getMainContext())
        // Both bounds are inclusive: minVersion <= device version <= maxVersion.
        return ((FormatUtils.compareVersions(skeletonizedVersion, minVersion) >= 0)
                && (FormatUtils.compareVersions(skeletonizedVersion, maxVersion) <= 0))
    }

    class RemoteConfigurationWorker(context: Context, workerParams: WorkerParameters) :
        Worker(context, workerParams) {
        override fun doWork(): Result {
            Log.d(TAG, "RemoteConfigurationWorker : doWork")
            // fetch data from manifest json using API call
            val context: Context = NookApplication.getContext()
            fetchLatestShopVersion(context)
            // schedule next work after 24 hrs
            scheduleWork(applicationContext, TimeUnit.DAYS.toMillis(1))
            // The worker returns success whatever the fetch outcome. Each run schedules the next
            // one a day later, forming a chain.
            return Result.success()
        }

        companion object {
            private const val FETCH_HTML_WORK_NAME = "RemoteConfigurationWorker"

            /**
             * @param delayInMs delay in milliseconds before the work runs
             */
            @JvmStatic
            fun scheduleWork(context: Context?, delayInMs: Long) {
                Log.d(TAG, "Schedule for  24 hrs : " + IntentUtils.formatDuration(delayInMs))

                // save request timestamps
                SettingsAccessor.setLongSetting(
                    context,
                    "htmlFetchLastRequestedTime",
                    System.currentTimeMillis()
                )
                SettingsAccessor.setLongSetting(
                    context,
                    "htmlFetchNextRequestedTime",
                    System.currentTimeMillis() + delayInMs
                )
                // The run waits for a network connection, so it can start later than delayInMs.
                val constraints: Constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val workRequest: OneTimeWorkRequest =
                    OneTimeWorkRequest.Builder(RemoteConfigurationWorker::class.java)
                        .setInitialDelay(delayInMs, TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .build()
                // context must be non-null; !! throws NullPointerException only after the two
                // settings writes.
                val workManager: WorkManager = WorkManager.getInstance(context!!)
                // REPLACE keeps at most one pending request under this name. A new call cancels
                // the previously scheduled one.
                workManager.enqueueUniqueWork(
                    FETCH_HTML_WORK_NAME,
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
            }
        }
    }
}

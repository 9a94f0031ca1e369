/*
 * Fetches server preferences from a preference servlet, stores the recognised ones through
 * DeviceManager, then closes. onCreate shows a cancelable working dialog, picks the server from
 * the "env_config" property and starts launchFetch. The fetch runs on the IO dispatcher, passes
 * the response through parseResponse and applyPrefLine, then dismisses the dialog and calls
 * finishFetch on the main thread. An exception that escapes the coroutine reaches
 * exceptionHandler, which also calls finishFetch(false), so the activity ends whether the fetch
 * works or not.
 */
package com.lorvoro.app.oobe.recovery

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.safeLaunch
import androidx.lifecycle.lifecycleScope
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.IntentUtils
import com.lorvoro.app.DeviceManager
import com.lorvoro.app.LoadingDialog
import com.lorvoro.app.NookPropertiesStore
import com.lorvoro.app.oobe.OobeManager
import com.lorvoro.lib.epdcommon.EpdUtils
import app.cloud2.DialogHelper
import hooks.ActivityHooks
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import style.NookStyle
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL

class OFetchPrefServlet : AppCompatActivity() {
    private var prefServerUrl: URL? = null
    private var dialog: LoadingDialog? = null
    /**
     * Read from the "extra_from_shop" extra and false by default; it picks how finishFetch closes
     * the activity.
     */
    private var fromShop = false

    /**
     * Ends the flow as a failure when an exception escapes the coroutine.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.e(TAG, "getPrefServletExceptionHandler e : ${exception.message}")
        finishFetch(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NookStyle.applyOobeStyle(this)

        if (OobeManager.isPortraitOnly(this)) {
            IntentUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }

        if (EpdUtils.isEnabled()) {
            EpdUtils.registerStatusBarName(0, "?Oobe")
        }

        val intent = intent
        fromShop = intent.getBooleanExtra("extra_from_shop", false)

        // Cancelling the dialog goes through onBackPressed, the same as pressing back.
        dialog = DialogHelper.createCancelableWorkingDialog(this) {
            onDialogCancel(it)
        }
        dialog?.show()

        try {
            val env = NookPropertiesStore.getProperty(this, "env_config")
            if (env != null) {
                // valueOf throws for a name that is not a PrefServer constant. The catch then falls
                // back to bncs, the same as when the property is missing.
                prefServerUrl = URL(PrefServer.valueOf(env).prefServerUrl)
            } else {
                prefServerUrl = URL(PrefServer.bncs.prefServerUrl)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "prefServerURL e : ${e.message}")
            prefServerUrl = URL(PrefServer.bncs.prefServerUrl)
        }
        Log.d(TAG, "Pref Server URL : $prefServerUrl")
        ActivityHooks.register(this)
        launchFetch()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog if it is still up, since the activity can be destroyed while a
        // fetch is running.
        dialog?.dismiss()
        dialog = null
    }

    private fun onDialogCancel(di: DialogInterface?) {
        onBackPressed()
    }

    private fun launchFetch() {
        lifecycleScope.safeLaunch(exceptionHandler) {
            val success = withContext(Dispatchers.IO) {
                fetchPrefs()
            }

            // The dialog and the finishing calls touch UI, so they switch back to the main thread.
            withContext(Dispatchers.Main) {
                dialog?.dismiss()
                dialog = null
                finishFetch(success)
            }
        }
    }

    @WorkerThread
    private fun fetchPrefs(): Boolean {
        var inputStream: InputStream? = null

        try {
            val url = prefServerUrl

            if (url != null) {
                val con = url.openConnection()
                con.connectTimeout = 30000
                inputStream = con.inputStream

                if (inputStream != null) {
                    return parseResponse(inputStream)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getPrefServlet e : ${e.message}")
        } finally {
            inputStream?.close()
        }

        return false
    }

    @WorkerThread
    private fun parseResponse(inputStream: InputStream): Boolean {
        val reader = BufferedReader(InputStreamReader(inputStream))
        var result = false

        try {
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                Log.d(TAG, line)
                applyPrefLine(line)
            }
            result = true
        } catch (e: Throwable) {
            Log.e(TAG, "parseResponse e : ${e.message}")
        }

        return result
    }

    @WorkerThread
    private fun applyPrefLine(line: String?) {
        // A line must split on commas into exactly three fields: the key is the second field and
        // the value the third. For example "p,READOUTS_BASE_URL,v" stores v, while a value that
        // itself contains a comma gives four fields and the line is skipped.
        val prefs = line?.split(",") ?: emptyList()

        if (prefs.size != 3) {
            return
        }

        // Keys not listed here are ignored without any error.
        when (prefs[1]) {
            "READOUTS_MANIFEST_URL" -> DeviceManager.setReadoutsManifestUrl(this, prefs[2])
            "READOUTS_IMAGE_URL" -> DeviceManager.setReadoutsImageUrl(this, prefs[2])
            "READOUTS_CONTENT_URL" -> DeviceManager.setReadoutsContentUrl(this, prefs[2])
            "AKAMAI_ENV" -> DeviceManager.setAkamaiEnv(this, prefs[2])
            "BNCLOUD_URL" -> DeviceManager.setServerUrl(this, prefs[2])
            "BNCLOUD_INSTORE_URL" -> DeviceManager.setInstoreServerUrl(this, prefs[2])
            "READOUTS_BASE_URL" -> DeviceManager.setReadoutsBaseUrl(this, prefs[2])
            "SHOP_BN_CLOUD_BASE_URL" -> DeviceManager.setShopBaseUrl(this, prefs[2])
        }
    }

    /**
     * success is only logged; both outcomes close the activity the same way, chosen by fromShop.
     */
    private fun finishFetch(success: Boolean) {
        Log.e(TAG, "Fetch server preferences success : $success")

        if (fromShop) {
            finish()
        } else {
            OobeManager.getInstance().finishWithResultOk(this)
        }
    }

    companion object {
        private const val TAG = "OFetchPrefServlet"
    }
}

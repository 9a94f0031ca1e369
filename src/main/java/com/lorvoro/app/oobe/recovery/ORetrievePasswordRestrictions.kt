/*
 * Fetches the password rules (a hint message and a validation regex) from the cloud request
 * service and passes them to the OOBE manager. The built-in hint and pattern are used when the
 * reply lacks them or the request fails. onCreate shows a working dialog and connects to the
 * service, and the connect callback runs the request on the IO dispatcher. Every outcome
 * (progress, response or failure) goes through handleResponse on the main thread, which releases
 * the service and closes the dialog before applying the rules. The first recoverable error opens
 * an error dialog whose result reconnects and retries; a later one goes straight to the defaults.
 */
package com.lorvoro.app.oobe.recovery

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.safeLaunch
import androidx.lifecycle.lifecycleScope
import com.bn.cloud.BnCloudRequest
import com.bn.cloud.BnCloudRequestClient
import com.bn.cloud.BnCloudRequestProgress
import com.bn.gpb.account.GpbAccount
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.LaunchUtils
import com.bn.nook.util.IntentUtils
import com.lorvoro.app.LoadingDialog
import com.lorvoro.app.oobe.NamedValue
import com.lorvoro.app.oobe.OobeManager
import com.lorvoro.app.oobe.OobeUtils
import com.lorvoro.lib.epdcommon.EpdUtils
import app.cloud2.CloudRequestExecutor
import app.cloud2.DialogHelper
import app.cloud2.FailureResult
import app.response.ParseResult
import app.response.ParseResult.Error as ParseError
import app.response.ParseResult.Success as ParseSuccess
import app.response.ResponseParser
import app.resources4.StringResources
import style.NookStyle
import hooks.ActivityHooks
import com.bn.cloud.CloudApi.BnCloudServiceException
import com.bn.cloud.CloudApi.CloudErrorListener
import com.bn.cloud.CloudApi.CloudRequestListener
import com.bn.cloud.CloudApi.CloudResponse
import cloudrequest.RequestFactory
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ORetrievePasswordRestrictions : AppCompatActivity(), BnCloudRequestClient.ServiceListener, CloudErrorListener,
    CloudRequestListener {

    /**
     * Cleared to null after each dismiss, so bindCloudService builds a new dialog on a retry.
     */
    private var dialog: LoadingDialog? = null
    /**
     * Set when the service connects and cleared by releaseService; if it is null when the request
     * runs, the failure is reported as service unavailable.
     */
    private var requestService: BnCloudRequestClient? = null
    /**
     * Set on the first recoverable failure, so the error dialog opens at most once for each
     * activity instance.
     */
    private var networkFailureOccurred: Boolean = false
    /**
     * Installed on the coroutine that runs the request, so an exception thrown there falls back to
     * the default restrictions.
     */
    private val exceptionHandler = ErrorHandler()

    /*
     * Show default password restrictions
     */
    private fun showDefaultRestrictions() {
        // The pattern needs at least one capital letter and one digit, with 8 to 15 characters in
        // all: "Abcdefg1" matches, but "abcdefg1" has no capital and fails.
        showPasswordRestrictions(
            this,
            NamedValue(
                resources.getString(StringResources.password_note_hint),
                "^(?=.*?[A-Z])(?=.*?[0-9]).{8,15}$"
            )
        )
    }

    private fun applyPasswordInfo(psr: GpbAccount.GetPasswordInfoResponseV1) {
        when {
            // The server's message and regex are used only when the response reports that its
            // required fields are set.
            psr.isInitialized -> {
                Log.d(TAG, "Message and Regex received from server ")
                showPasswordRestrictions(
                    this,
                    NamedValue(
                        psr.message,
                        psr.regex
                    )
                )
            }
            else -> {
                Log.d(TAG, "Message and Regex missing in response. Using local values")
                showDefaultRestrictions()
            }
        }
    }

    /*
     * Pass the password restrictions on to the OOBE manager
     */
    private fun showPasswordRestrictions(activity: Activity, passwordRestrictions: NamedValue) {
        OobeManager.getInstance().setRestrictions(activity, passwordRestrictions)
    }

    private fun bindCloudService() {
        if (dialog == null) {
            // Cancelling the dialog releases the service and leaves the screen.
            dialog = DialogHelper.createCancelableWorkingDialog(this, ::onDialogCancel)
        }
        dialog?.show()
        OobeUtils.applyEpdRefresh(this, "", null)
        try {
            // The connection completes later through onServiceConnectedBnCloudRequestSvc; only an
            // exception thrown here goes straight to the defaults.
            BnCloudRequestClient.connect(this, this)
        } catch (e: BnCloudServiceException) {
            e.printStackTrace()
            showDefaultRestrictions()
        }
    }

    private fun onDialogCancel(di: DialogInterface) {
        releaseService()
        onBackPressed()
    }

    private inner class ErrorHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(TAG, "executeBnCloudRequestExceptionHandler e : ${exception.message}")
            showDefaultRestrictions()
        }
    }

    private fun handleFailure(state: ParseError) {
        state.error.run {
            // A recoverable error gets one error-dialog round trip, passing its code both as an
            // int and as is; any other error uses the defaults.
            if (isRecoverable) {
                if (networkFailureOccurred.not()) {
                    networkFailureOccurred = true
                    // Request code 1000 is matched in onActivityResult, which reconnects whatever
                    // the result code.
                    OobeUtils.startIntentActivityForResult(
                        this@ORetrievePasswordRestrictions,
                        false,
                        LaunchUtils.createErrorDialogIntent(
                            null,
                            null,
                            errorCode.toInt(),
                            errorCode,
                            null
                        ),
                        1000
                    )
                } else {
                    Log.d(TAG, "networkFailureAlreadyOccurredAndStartedWifiPicker. Do not retry.")
                    showDefaultRestrictions()
                }
            } else {
                showDefaultRestrictions()
            }
        }
    }

    @WorkerThread
    private fun executeRequest() {
        val request: BnCloudRequest = RequestFactory.create()
        try {
            // Only errorUnavailable and errorRemote are turned into failures here; with any other
            // status the outcome arrives later through onProgress or onResponse. A null service
            // skips the block and reports unavailable.
            requestService?.run {
                when (execute2(
                    request, this@ORetrievePasswordRestrictions,
                    this@ORetrievePasswordRestrictions
                )) {
                    BnCloudRequestClient.errorUnavailable ->
                        handleResponse(ParseError(FailureResult.PlainFailure(CloudRequestExecutor.ExecutorResultCode.FAIL_EXECUTE_REQUEST_CREATION_INSUFFICIENT_RIGHTS)))
                    BnCloudRequestClient.errorRemote ->
                        handleResponse(ParseError(FailureResult.PlainFailure(CloudRequestExecutor.ExecutorResultCode.FAIL_EXECUTE_REQUEST_CREATION_INSUFFICIENT_RESOURCES)))
                }
            } ?: handleResponse(ParseError(FailureResult.PlainFailure(CloudRequestExecutor.ExecutorResultCode.FAIL_EXECUTE_SERVICE_UNAVAILABLE)))
        } catch (e: BnCloudServiceException) {
            Log.e(TAG, "BnCloudRequestSvcManager execute e : ${e.message}")
            // The service is dropped before the failure is reported; handleResponse also releases
            // it, and that second call finds null and does nothing.
            releaseService()
            handleResponse(ParseError(FailureResult.PlainFailure(CloudRequestExecutor.ExecutorResultCode.FAIL_EXECUTE_SERVICE_UNAVAILABLE)))
        }
    }

    private fun releaseService() {
        requestService?.release()
        requestService = null
    }

    private fun handleResponse(state: ParseResult) {
        val name = Thread.currentThread().name
        Log.d(TAG, "responseStateHandle $state, $name")
        // Callers may be the IO coroutine or service callbacks, so the work moves to Main before
        // it touches the dialog or the OOBE manager. The thread name is logged before and after
        // the switch.
        lifecycleScope.safeLaunch {
            withContext(Dispatchers.Main) {
                val name1 = Thread.currentThread().name
                Log.d(TAG, "responseStateHandle $state, $name1")
                // The service and the dialog are torn down before the result is handled, so a
                // retry started from the error dialog begins with a fresh connection and a new
                // dialog.
                releaseService()
                dialog?.dismiss()
                dialog = null
                when (state) {
                    is ParseSuccess -> applyPasswordInfo(state.info)
                    is ParseError -> handleFailure(state)
                }
            }
        }
    }

    override fun onProgress(progress: BnCloudRequestProgress) {
        // A null parse result is ignored; a non-null one ends the request just as a response does.
        ResponseParser.parseProgress(progress)?.let(::handleResponse)
    }

    override fun onResponse(status: CloudResponse, response: ByteArray?, error: ByteArray?) {
        handleResponse(ResponseParser.parseStatus(status, response, error))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the error dialog launched in handleFailure uses this code.
        if (requestCode == 1000) {
            bindCloudService()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NookStyle.apply(this)

        if(OobeManager.isPortraitOnly(this)){
            IntentUtils.setOrientation(this, 7)
        }

        if (EpdUtils.isEnabled()) {
            EpdUtils.registerStatusBarName(0, "?Oobe")
        }
        bindCloudService()
        ActivityHooks.onActivityCreated(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the service so no callbacks arrive after the activity is gone.
        releaseService()
        dialog?.dismiss()
        dialog = null
    }

    override fun onServiceConnectedBnCloudRequestSvc(handler: BnCloudRequestClient) {
        Log.d(TAG, "onServiceConnectedBnCloudRequestSvc")
        requestService = handler
        // executeRequest is a worker-thread call, so it runs on Dispatchers.IO with
        // exceptionHandler catching anything it throws.
        lifecycleScope.safeLaunch(exceptionHandler) {
            withContext(Dispatchers.IO) {
                executeRequest()
            }
        }
    }

    override fun onServiceDisconnectedBnCloudRequestSvc() {
        Log.d(TAG, "onServiceDisconnectedBnCloudRequestSvc")
        // A dropped connection falls back to the defaults even if a request was still running.
        showDefaultRestrictions()
    }

    companion object {
        private const val TAG = "ORetrievePasswordRestrictions"
    }

}

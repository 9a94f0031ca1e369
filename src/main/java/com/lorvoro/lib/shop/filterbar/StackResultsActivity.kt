/*
 * Shows a StackResultsView for a product handed over through the static pendingProduct field,
 * which onCreate reads once and then clears. The activity connects to the cloud request service
 * and passes the connected client to the view. It releases the client on disconnect and in
 * onDestroy. While resumed, it listens for the action_refresh_status broadcast and redraws the
 * view two seconds after each one; it also redraws on every resume.
 */
package com.lorvoro.lib.shop.filterbar

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MenuItem
import app.resources4.LayoutRes2
import app.resources4.ViewIds
import com.bn.cloud.BnCloudRequestClient
import com.bn.nook.model.product.ProductModel
import com.bn.nook.util.IntentUtils
import com.lorvoro.app.BaseAppCompatActivity
import com.lorvoro.lib.shop.widget.StackResultsView
import style.NookStyle

class StackResultsActivity : BaseAppCompatActivity() {
    private var cloudManager: BnCloudRequestClient? = null

    /**
     * Resolved on first access, which must come after setContentView in onCreate.
     */
    private val resultsView : StackResultsView? by lazy {
        findViewById(ViewIds.results_stack)
    }

    private val cloudCallback: BnCloudRequestClient.ServiceListener = object : BnCloudRequestClient.ServiceListener {
        override fun onServiceConnectedBnCloudRequestSvc(manager: BnCloudRequestClient?) {
            setCloudManager(manager)
        }

        override fun onServiceDisconnectedBnCloudRequestSvc() {
            unbindCloudService()
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val refreshStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Each broadcast posts its own delayed refresh, so several broadcasts within two
            // seconds lead to several redraws.
            mainHandler.postDelayed(Runnable { refreshView() }, 2000L)
        }
    }

    private fun unbindCloudService() {
        try {
            if (cloudManager != null) {
                // Any exception from release is ignored, and the finally block still clears both
                // the field and the view's client.
                cloudManager!!.release()
            }
        } catch (e: Exception) {
        } finally {
            setCloudManager(null)
        }
    }

    private fun setCloudManager(manager: BnCloudRequestClient?) {
        cloudManager = manager

        val view: StackResultsView? = this.resultsView
        view?.bnCloudRequestSvcManager = (manager)
    }

    private fun refreshView() {
        val view: StackResultsView? = this.resultsView
        view?.notifyDataChanged()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val view: StackResultsView? = this.resultsView
        // The view sees every key event first. Its result is ignored, and normal dispatch always
        // continues.
        view?.handleKeyEvent(event)
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        NookStyle.apply(this)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.results_stack)
        NookStyle.setupToolbar(this)
        NookStyle.applyActionBarStyle(this, true)
        // Hide the title
        NookStyle.setTitleText(this, "")
        val view: StackResultsView? = resultsView
        view?.setStackProduct(pendingProduct)
        // Cleared after use so a later launch does not pick up the same product.
        pendingProduct = null
        try {
            BnCloudRequestClient.connect(this, cloudCallback)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        unbindCloudService()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back; super is still called afterwards.
            onBackPressedDispatcher.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Paired with the registration in onResume, so the receiver is only active between resume
        // and pause.
        unregisterReceiver(refreshStatusReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        refreshView()
        val filter = IntentFilter("action_refresh_status")
        IntentUtils.registerReceiverCompat(this, refreshStatusReceiver, filter)
    }

    companion object {
        @JvmField
        var pendingProduct: ProductModel? = null
    }
}

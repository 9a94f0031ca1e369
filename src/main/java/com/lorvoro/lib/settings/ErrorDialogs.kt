/*
 * Turns a numeric error type into a localized message and opens AudiobookErrorDialogActivity with
 * it and a common title, passed as the "title" and "message" extras.
 */
package com.lorvoro.lib.settings

import android.app.Activity
import android.content.Intent
import app.resources4.StringResources

abstract class ErrorDialogs {

    companion object {

        /**
         * Launches an AudiobookErrorDialogActivity with the message for the error type provided.
         */
        fun showError(activity: Activity?, errorType: Int) {

            // Types 1 to 5 each pick one string resource; any other number gives an empty message.
            val message = when (errorType) {
                1 -> activity?.getString(StringResources.bn_cloud_request_error)
                2 -> activity?.getString(StringResources.password_wifi_not_connected)
                3 -> activity?.getString(StringResources.credit_subscription_details_error)
                4 -> activity?.getString(StringResources.purchase_credit_subscription_error)
                5 -> activity?.getString(StringResources.device_authentication_error)
                else -> {
                    // Nothing to do
                    ""
                }
            }
            val title = activity?.getString(StringResources.audiobook_subscription_error_title)
            // With no activity nothing is launched; title and message above are then null.
            if (activity == null) return
            Intent(activity, AudiobookErrorDialogActivity::class.java).apply {
                putExtra("title", title)
                putExtra("message", message)
            }.also {
                activity?.startActivityForResult(it, 1520)
            }
        }
    }

}

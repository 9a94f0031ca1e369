package com.bn.nook.util

import com.lorvoro.lib.epdcommon.EpdUtils

class ErrorInfo {
    var pending: Boolean = false

    var forced: Boolean = false

    var errorCode: String? = ""

    var errorDescription: String? = ""

    var errorNumber: Int = 0

    var errorDetails: String? = ""

    /**
     * True when forced is set or when EpdUtils reports enabled, so clearing forced alone does not
     * stop forcing.
     */
    fun shouldForce() : Boolean{
        return forced || EpdUtils.isEnabled()
    }

    /** The details sent with feedback: what the reader was waiting for when the error came. */
    fun getDetails(): String? = errorDetails

    fun setKeepWaitingData(data: String?) {
        errorDetails = data
    }

    fun setMessage(message: String?) {
        errorDescription = message
    }

    /** A pending error means the book was still on its way, so its record is fetched again. */
    fun shouldRefreshProduct(): Boolean = pending

    override fun toString(): String {
        val errorStr = "\n\n" +
                "Error Code: $errorCode\n" +
                "Error Description: $errorDescription\n" +
                "Error Number: $errorNumber\n" +
                "Error Details: $errorDetails\n"

        return errorStr
    }

}

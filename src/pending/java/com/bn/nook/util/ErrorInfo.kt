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

    override fun toString(): String {
        val errorStr = "\n\n" +
                "Error Code: $errorCode\n" +
                "Error Description: $errorDescription\n" +
                "Error Number: $errorNumber\n" +
                "Error Details: $errorDetails\n"

        return errorStr
    }

}

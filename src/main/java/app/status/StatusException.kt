/*
 * Runtime exception carrying a numeric status and an optional message; its string form appends the
 * message only when it is present.
 */
package app.status

import android.text.TextUtils

/**
 * 自定义异常
 */
class StatusException @JvmOverloads constructor(
    private val status: Int,
    private val errorString: String? = null
) : RuntimeException() {

    fun getErrorString(): String? {
        return errorString
    }

    fun getStatus(): Int {
        return status
    }

    override fun toString(): String {
        // For example, status 404 with null or empty text gives "status: 404".
        return "status: $status${if (TextUtils.isEmpty(errorString)) "" else ", $errorString"}"
    }

}

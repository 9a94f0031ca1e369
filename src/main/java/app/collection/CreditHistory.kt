/*
 * Keeps a list of credits that subclasses fill through addCredit and lets callers filter it by
 * status. Dates are stored as strings already formatted by formatDate, using the US locale and
 * GMT.
 */
package app.collection

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

abstract class CreditHistory {
    companion object {

    }

    enum class CreditStatus {
        NONE,
        AVAILABLE,
        USED,
        EXPIRED
    }

    /**
     * A new formatter is built on every call. GMT makes a millisecond value format the same in any
     * device time zone; for example, 0 with "MM/dd/yyyy" gives "01/01/1970".
     */
    private fun createDateFormat(pattern: String): SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }

    data class Credit(
        val receiveDate: String,//Date
        val availableNumber: Int,
        val usageNumber: Int,
        val expiredDate: String,//Date
        val status: CreditStatus,
        val ean: String?,
        val purchaseDate: String//Date
    )

    /**
     * Only subclasses write to this list, through addCredit. Its order is whatever order the
     * subclass leaves it in.
     */
    protected val credits: MutableList<Credit> = ArrayList()

    protected fun addCredit(credit: Credit) {
        credits.add(credit)
    }

    fun filterByStatus(status: CreditStatus): List<Credit> {
        // NONE returns the backing list itself, not a copy, so the caller sees later rebuilds. Any
        // other status returns a new filtered list.
        if (status === CreditStatus.NONE) return credits
        return credits.filterTo(ArrayList()) { it.status === status }
    }

    @Suppress("SameParameterValue")
    protected fun formatDate(receiveDate: Long, pattern: String): String = createDateFormat(pattern).format(Date(receiveDate))
}

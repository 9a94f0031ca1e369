/*
 * Turns subscription orders into a flat list of credits. A transaction with no purchases gives one
 * AVAILABLE or EXPIRED credit, and each purchase entry gives one USED credit. Orders are walked
 * newest first, and the finished list is then sorted by status. Both the constructor and setOrders
 * rebuild the list from the stored orders.
 */
package app.collection

import com.bn.gpb.account.GpbAccount.SubscriptionOrderDetailsV1

class SubscriptionCreditHistory(orders: List<SubscriptionOrderDetailsV1>) : CreditHistory() {
    /**
     * compareValues compares the enum ordinals, with null first, so the sorted order is AVAILABLE,
     * then USED, then EXPIRED.
     */
    class CreditStatusComparator : Comparator<Credit> {
        override fun compare(a: Credit?, b: Credit?): Int {
            //credits must been sorted by status
            return compareValues(a?.status, b?.status)
        }
    }

    class CreationDateComparator : Comparator<SubscriptionOrderDetailsV1> {
        override fun compare(a: SubscriptionOrderDetailsV1?, b: SubscriptionOrderDetailsV1?): Int {
            //orders are sorted by creation date
            return compareValues(a?.creationDate, b?.creationDate)
        }
    }

    /**
     * rebuildCredits reads this field, so it must be assigned before any rebuild.
     */
    private var orders = orders

    init {
        this.rebuildCredits()
    }

    fun rebuildCredits() {
        if (this.orders.isNotEmpty()) {
            this.credits.clear()

            // This local shadows the field. Reversing the ascending creation-date sort puts the
            // newest order first.
            val orders =
                orders.sortedWith(CreationDateComparator()).reversed()

            orders.forEach { order ->
                order.subscriptionTransactionDetailsV1List.forEach { transaction ->
                    val creditStatus =
                        if (transaction.expired) CreditStatus.EXPIRED else CreditStatus.AVAILABLE
                    // A null or empty purchase list gives a single credit with usage number 1. Its
                    // purchase date is epoch 0, which formats as "01/01/1970".
                    if (transaction.audioBookPurchaseDetailsV1List.isNullOrEmpty()) {
                        //AVAILABLE or EXPIRED
                        addCredit(
                            Credit(
                                formatDate(transaction.creationDate, "MM/dd/yyyy"),
                                transaction.planCredits,
                                1,
                                formatDate(transaction.expireDate, "MM/dd/yyyy"),
                                creditStatus,
                                null,
                                formatDate(0, "MM/dd/yyyy")
                            )
                        )
                    } else {
                        // The usage number counts entries within this one transaction: the first
                        // purchase gets 1, the second gets 2, and so on.
                        var usageNumber = 1
                        var ean: String? = null
                        var purchaseDate = 0L

                        //USED
                        transaction.audioBookPurchaseDetailsV1List.forEach { book ->
                            if (null != book) {
                                ean = book.product?.audioSubscriptionEan
                                purchaseDate = book.purchasedDate
                            }

                            // A credit is added for every entry, including a null one. A null
                            // entry reuses the ean and date of the previous entry, or null and
                            // epoch 0 if it is the first.
                            addCredit(
                                Credit(
                                    formatDate(transaction.creationDate, "MM/dd/yyyy"),
                                    transaction.planCredits,
                                    usageNumber++,
                                    formatDate(transaction.expireDate, "MM/dd/yyyy"),
                                    CreditStatus.USED,
                                    ean,
                                    formatDate(purchaseDate, "MM/dd/yyyy")
                                )
                            )
                        }
                    }
                }
            }

            // MutableList.sortWith is stable, so credits with the same status keep their
            // newest-first order.
            if (this.credits.size > 1) {
                this.credits.sortWith(CreditStatusComparator())
            }
        }
    }

    /**
     * The field is replaced first so that rebuildCredits works from the new list.
     */
    fun setOrders(orders: List<SubscriptionOrderDetailsV1>) {
        this.orders = orders
        rebuildCredits()
    }
}

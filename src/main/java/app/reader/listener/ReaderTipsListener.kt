package app.reader.listener

/** The reader's tips helper as its tip views and the reader see it. */
interface ReaderTipsListener : OobeInterface, ReaderOobeListener {
    fun markTipShown()

    fun isEndOfBook(): Boolean
}

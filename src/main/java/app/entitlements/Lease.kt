package app.entitlements

/** Time spent: from timestamp, the running total in expiry (ms) over numberOfDays days. */
class Lease : Checkpoint() {
    var expiry: Long = 0
    var numberOfDays: Int = 0
}

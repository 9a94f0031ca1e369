package app.entitlements

/** A usage statistic stamped with the time it was taken and how many samples it holds. */
open class Checkpoint {
    var timestamp: Long = 0
    var count: Int = 0
}

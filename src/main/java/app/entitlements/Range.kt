package app.entitlements

/** A pair of counts, such as reading time (start) and words read (end). */
class Range {
    var start: Long = 0
    var end: Long = 0
}

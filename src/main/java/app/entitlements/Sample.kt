/*
 * Mutable record of a timestamp, a ratio and a label, starting at 0, 0.0 and an empty string. The
 * setters replace values without any checks.
 */
package app.entitlements

class Sample {

    private var timestamp: Long = 0

    private var ratio: Double = 0.toDouble()

    private var label: String? = ""

    fun getLabel(): String? {
        return label
    }

    fun getRatio(): Double {
        return ratio
    }

    fun getTimestamp(): Long {
        return timestamp
    }

    fun setLabel(label: String?) {
        this.label = label
    }

    fun setRatio(ratio: Double) {
        this.ratio = ratio
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }
}

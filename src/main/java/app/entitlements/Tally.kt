/*
 * Mutable pair of a long total and an int count, both starting at zero and set independently.
 */
package app.entitlements

class Tally {

    private var total: Long = 0

    private var count: Int = 0

    fun getTotal(): Long {
        return total
    }

    fun getCount(): Int {
        return count
    }

    fun setTotal(total: Long) {
        this.total = total
    }

    fun setCount(count: Int) {
        this.count = count
    }
}

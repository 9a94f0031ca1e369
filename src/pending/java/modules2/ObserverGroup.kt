/*
 * Holds a scope from b_2.e.b(), a list of b_2 items and a started flag, and creates f_2 handles
 * from its own flags.
 */
package modules2

import nh.f_2
import vh.b_2

class ObserverGroup(
    private val createAtStart: Boolean,
    private val override: Boolean
) {
    val scope = b_2.e.b()
    val items = ArrayList<b_2>()
    var started = false

    /**
     * Each flag is true if set on the group or passed here; a group built with override true
     * always gives override true.
     */
    fun createHandle(override: Boolean, createdAtStart: Boolean = false) =
        f_2(
            createAtStart || createdAtStart,
            this.override || override
        )
}

/*
 * A ResultTarget tied to a view of type T, exposed as view.
 */
package target

import android.view.View

interface ViewTarget<T : View> : ResultTarget {
    val view: T
}

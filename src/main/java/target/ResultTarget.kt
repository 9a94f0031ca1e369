/*
 * Main-thread callbacks for one load: a start placeholder, a required drawable on success, and an
 * optional drawable on error.
 */
package target

import android.graphics.drawable.Drawable
import androidx.annotation.MainThread

interface ResultTarget {

    @MainThread
    fun onSuccess(result: Drawable)

    @MainThread
    fun onError(error: Drawable?)

    @MainThread
    fun onStart(placeholder: Drawable?)
}

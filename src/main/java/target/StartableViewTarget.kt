/*
 * A ViewTarget that also receives onRestart on the main thread.
 */
package target

import android.view.View
import androidx.annotation.MainThread

interface StartableViewTarget<T : View> : ViewTarget<T> {
    @MainThread
    fun onRestart()
}

/*
 * Delivers an ImageResult to a TransitionTarget in a main-thread suspend call. NONE is
 * NoneTransition, which calls onSuccess or onError at once.
 */
package transition

import androidx.annotation.MainThread
import coil.request.ImageResult

interface Transition {

    @MainThread
    suspend fun transition(target: TransitionTarget, result: ImageResult)

    companion object {

        /** No transition. */
        @JvmField
        val NONE: Transition = NoneTransition
    }
}

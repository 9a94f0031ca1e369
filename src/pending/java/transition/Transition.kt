package transition

import androidx.annotation.MainThread
import request.j_2

interface Transition {

    /**
     * Main-thread only; being suspend, it may wait before calling the target.
     */
    @MainThread
    suspend fun transition(target: TransitionTarget, result: j_2)

    companion object {

        /** No transition. */
        @JvmField
        val NONE: Transition = NoneTransition
    }
}

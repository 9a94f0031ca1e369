package transition

import request.f_2
import request.j_2
import request.n_2

internal object NoneTransition : Transition {

    override suspend fun transition(target: TransitionTarget, result: j_2) {
        // Delivers at once; a j_2 that is neither n_2 nor f_2 reaches no callback.
        when (result) {
            is n_2 -> target.onSuccess(result.a())
            is f_2 -> target.onError(result.a())
        }
    }

    override fun toString(): String = "coil.transition.NoneTransition"
}

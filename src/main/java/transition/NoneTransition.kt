package transition

import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult

internal object NoneTransition : Transition {

    override suspend fun transition(target: TransitionTarget, result: ImageResult) {
        // Delivers at once; an ImageResult that is neither SuccessResult nor ErrorResult reaches no callback.
        when (result) {
            is SuccessResult -> target.onSuccess(result.drawable)
            is ErrorResult -> target.onError(result.drawable)
        }
    }

    override fun toString(): String = "coil.transition.NoneTransition"
}

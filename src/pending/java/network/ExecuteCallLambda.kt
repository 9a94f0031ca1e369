/*
 * Wraps one stored request and its executor, so invoking the object runs that request and returns
 * its Result2.
 */
package network

import loader.RequestExecutor
import request.CustomerId
import request.Result2

class ExecuteCallLambda(
    private val repository: RequestExecutor,
    private val request: CustomerId
) {
    suspend operator fun invoke(): Result2 {
        return repository.executeRequest(request)
    }
}

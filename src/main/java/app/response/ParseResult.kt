/*
 * Either the decoded GetPasswordInfoResponseV1 message, or the FailureResult explaining why
 * decoding failed.
 */
package app.response

import app.cloud2.FailureResult
import com.bn.gpb.account.GpbAccount

sealed class ParseResult{
    data class Success(val info:GpbAccount.GetPasswordInfoResponseV1):ParseResult()
    data class Error(val error: FailureResult):ParseResult()
}

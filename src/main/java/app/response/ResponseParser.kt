/*
 * Turns cloud request progress and final status into a ParseResult. An error buffer, when present,
 * takes precedence and is decoded as a GpbCommons.Error. Otherwise a non-success status fails
 * before the response buffer is read, and only then is that buffer decoded as
 * GetPasswordInfoResponseV1. Each way of failing maps to its own ExecutorResultCode.
 */
package app.response

import app.cloud2.CloudRequestExecutor
import app.cloud2.FailureResult
import com.bn.cloud.CloudApi.CloudResponse
import com.bn.cloud.BnCloudRequestProgress
import com.bn.gpb.GpbCommons
import com.bn.gpb.account.GpbAccount
import com.bn.nook.cloud.iface.Log
import com.google.protobuf.InvalidProtocolBufferException

object ResponseParser {
    @JvmStatic
    fun parseProgress(progress:BnCloudRequestProgress):ParseResult?{
        Log.e("BNResponseParser","parse BnCloudRequestProgress")
        // Only the waiting-for-authentication stage yields a result, an authentication failure;
        // every other stage returns null.
        return if(progress.stage  == BnCloudRequestProgress.ProgressStage.WAITING_FOR_AUTHENTICATION) {
            ParseResult.Error(FailureResult.PlainFailure(CloudRequestExecutor.ExecutorResultCode.FAIL_NOT_AUTHENTICATED))
        }else null
    }

    @JvmStatic
    fun parseStatus(
        status: CloudResponse,
        _responseBuf: ByteArray?,
        _errorBuf: ByteArray?
    ): ParseResult {

        Log.e("BNResponseParser", "parse BnCloudRequestStatus")

        //error
        _errorBuf?.let { errorBuf ->
            try {
                // Any throwable raised in this block, not only protobuf errors, ends in the
                // unparsable-error code below.
                val err = GpbCommons.Error.parseFrom(errorBuf)
                val errMsg = "error response for ${status.command} - { " +
                        "code : ${err.errorCode}, text : ${err.errorText}, desc : ${err.errorDesc} }"
                Log.d("BNResponseParser", "parse : $errMsg")
                return ParseResult.Error(
                    FailureResult.GpbErrorFailure(
                        CloudRequestExecutor.ExecutorResultCode.FAIL_RESPONSE_CONTAINED_ERROR,
                        err
                    )
                )
            } catch (e: Throwable) {
                Log.e("BNResponseParser", "parse e : ${e.message}")
                return ParseResult.Error(
                    FailureResult.PlainFailure(
                        CloudRequestExecutor.ExecutorResultCode.FAIL_RESPONSE_CONTAINED_ERROR_UNPARSABLE
                    )
                )
            }

        } ?: run {
            // Reached only when no error buffer was given; status is checked before the response
            // buffer, so a body that arrives with a failing status is never decoded.
            if (!status.isSuccess()) return ParseResult.Error(
                FailureResult.HttpStatusFailure(
                    CloudRequestExecutor.ExecutorResultCode.FAIL_RESPONSE_STATUS_NOT_OK,
                    status
                )
            )
            // A null response buffer with a successful status fails with
            // FAIL_RESPONSE_BUFFER_NULL.
            _responseBuf?.let { responseBuf ->
                try {
                    val result= GpbAccount.GetPasswordInfoResponseV1.parseFrom(responseBuf)
                    return ParseResult.Success(result)
                } catch (e: Throwable) {
                    Log.e("BNResponseParser", "parse e : ${e.message}")
                    // InvalidProtocolBufferException marks malformed bytes and maps to
                    // FAIL_PARSE_RESPONSE_GPB; any other throwable maps to
                    // FAIL_PARSE_RESPONSE_OTHER.
                    return ParseResult.Error(
                        FailureResult.PlainFailure(
                            if (e is InvalidProtocolBufferException) CloudRequestExecutor.ExecutorResultCode.FAIL_PARSE_RESPONSE_GPB
                            else CloudRequestExecutor.ExecutorResultCode.FAIL_PARSE_RESPONSE_OTHER
                        )
                    )
                }
            } ?: return ParseResult.Error(
                FailureResult.PlainFailure(
                    CloudRequestExecutor.ExecutorResultCode.FAIL_RESPONSE_BUFFER_NULL
                )
            )
        }

        return ParseResult.Error(
            FailureResult.PlainFailure(
                CloudRequestExecutor.ExecutorResultCode.FAIL_PARSE_RESPONSE_OTHER
            )
        )
    }
}

/*
 * Builds the cloud calls for password recovery. getSecurityQuestion wraps a MySecurityQuestion
 * call in a CloudRequestExecutor whose hooks forward to a ResponseListener. resetByEmail hands the
 * email to a ForgotPasswordRequest.
 */
package requests

import android.app.Activity
import android.content.Context
import app.cloud2.CloudRequestExecutor
import app.cloud2.FailureResult
import com.bn.cloud.BnCloudRequest
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.account.GpbAccount
import com.google.protobuf.GeneratedMessageLite
import com.lorvoro.app.oobe.ForgotPasswordRequest

/**
 * The password-recovery requests of the sign-in flow: the account's own security question, and
 * the password-reset email.
 */
class RequestHelper private constructor() {

    /**
     * Callbacks of getSecurityQuestion's executor: onSuccess gets the parsed response, and
     * onFailure gets the executor's FailureResult.
     */
    interface ResponseListener {
        fun onRequestStarted()

        fun dismiss()

        fun onSuccess(result: GeneratedMessageLite)

        fun onFailure(failureResult: FailureResult)
    }

    fun getSecurityQuestion(
        client: BnCloudRequestClient,
        email: String,
        listener: ResponseListener
    ): CloudRequestExecutor<GpbAccount.MySecurityQuestionResponseV1> =
        object : CloudRequestExecutor<GpbAccount.MySecurityQuestionResponseV1>(client) {
            // The body is the email serialized as a MySecurityQuestionRequestV1 protobuf, sent in
            // GPB format as version 1, with a timeout argument of 60 and high priority.
            override fun createRequest() = BnCloudRequest(
                BnCloudRequest.PayloadFormat.GPB, "MySecurityQuestion", 1,
                GpbAccount.MySecurityQuestionRequestV1.newBuilder().setEmail(email).build().toByteArray(),
                60L, BnCloudRequest.RequestPriority.HIGH
            )

            // Malformed bytes make parseFrom throw InvalidProtocolBufferException.
            override fun parseResponse(bArr: ByteArray): GpbAccount.MySecurityQuestionResponseV1 =
                GpbAccount.MySecurityQuestionResponseV1.parseFrom(bArr)

            override fun handleError(result: FailureResult) = listener.onFailure(result)

            override fun handleResponse(r: GpbAccount.MySecurityQuestionResponseV1) = listener.onSuccess(r)

            override fun onStarted() = listener.onRequestStarted()

            // onFinished maps to dismiss, pairing with onRequestStarted from onStarted.
            override fun onFinished() = listener.dismiss()
        }

    /**
     * Only constructs the request; nothing here starts it.
     */
    fun resetByEmail(client: BnCloudRequestClient, activity: Activity, email: String): ForgotPasswordRequest =
        ForgotPasswordRequest(client, activity, email)

    companion object {
        // Each call returns a new instance; the context is unused.
        @JvmStatic
        fun create(context: Context): RequestHelper = RequestHelper()
    }
}

/*
 * Each factory method builds a request as an anonymous subclass, with an anonymous listener that
 * forwards to one ResultListener. Failures go to onError, the typed response goes to onSuccess as
 * a plain GeneratedMessageLite, and the start and finish hooks go to onStart and dismiss. The
 * factory keeps no state and runs nothing itself, since the caller must start each returned
 * request.
 */
package creditcard

import android.content.Context
import account.payment.CcMasterDataListener
import account.payment.CcMasterDataRequest
import account.payment.PaymentMethodsListener
import account.payment.PaymentMethodsRequest
import app.cloud2.FailureResult
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.account.GpbPurchase
import com.google.protobuf.GeneratedMessageLite

/**
 * Builds the card requests of the sign-in flow (the account's stored cards, the card master data),
 * each reporting its start, its result and its end to one [ResultListener].
 */
class CreditCardExecutorFactory private constructor() {

    /**
     * Receivers of onSuccess must cast the message to the response type of the request they
     * started.
     */
    interface ResultListener {
        fun onStart()

        fun dismiss()

        fun onSuccess(response: GeneratedMessageLite)

        fun onError(failure: FailureResult)
    }

    /**
     * The listener object is created per call, so each request reports only to the listener passed
     * with it.
     */
    fun getAccountCreditCardExecutor(client: BnCloudRequestClient, listener: ResultListener): PaymentMethodsRequest =
        object : PaymentMethodsRequest(client, object : PaymentMethodsListener {
            override fun onFailure(failureResult: FailureResult) = listener.onError(failureResult)

            override fun onSuccess(paymentMethodsResponseV1: GpbPurchase.PaymentMethodsResponseV1) =
                listener.onSuccess(paymentMethodsResponseV1)
        }) {
            override fun onStarted() = listener.onStart()

            override fun onFinished() = listener.dismiss()
        }

    fun getCreditCardMasterDataExecutor(client: BnCloudRequestClient, listener: ResultListener): CcMasterDataRequest =
        object : CcMasterDataRequest(client, object : CcMasterDataListener {
            override fun onFailure(failureResult: FailureResult) = listener.onError(failureResult)

            override fun onSuccess(cCMasterDataResponseV1: GpbPurchase.CCMasterDataResponseV1) =
                listener.onSuccess(cCMasterDataResponseV1)
        }) {
            override fun onStarted() = listener.onStart()

            override fun onFinished() = listener.dismiss()
        }

    companion object {
        /**
         * Lets Java call create statically. The context is not used, and each call returns a new,
         * stateless factory.
         */
        @JvmStatic
        fun create(context: Context): CreditCardExecutorFactory = CreditCardExecutorFactory()
    }
}

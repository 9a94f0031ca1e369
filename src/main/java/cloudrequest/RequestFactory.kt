package cloudrequest

import com.bn.cloud.BnCloudRequest

/**
 * Builds the cloud request that asks for the account password rules (the message shown to the
 * user and the pattern a new password must match). The request message has no fields, so its
 * body is empty.
 */
object RequestFactory {
    @JvmStatic
    fun create(): BnCloudRequest = BnCloudRequest(
        BnCloudRequest.PayloadFormat.GPB,
        "GetPasswordInfo",
        1,
        ByteArray(0),
        60L,
        BnCloudRequest.RequestPriority.HIGH
    )
}

/*
 * Pairs each remote service command, identified by a command string and a version string, with two
 * protobuf parsers that turn raw request and response bytes into typed messages. A caller gets the
 * lookup map from the companion object and forms a key from the command and version it holds. It
 * then applies the matching constant's parseRequest or parseResponse to the payload. Both parsers
 * return MessageLite, so code that needs the concrete message must cast to the class the lambda
 * names. Nothing here keeps mutable state: the constants are fixed, and the map is built on
 * request.
 */
package app.cloudlog

import com.bn.gpb.GpbCommonGlobal
import com.bn.gpb.account.GpbAccount
import com.bn.gpb.account.GpbPurchase
import com.bn.gpb.cloudlog.GpbCommandsCloudlog
import com.bn.gpb.endpoint.GpbEndpoint
import com.bn.gpb.instrumentation.InstrumentationProtos
import com.bn.gpb.location.Location
import com.bn.gpb.personalization.PnR
import com.bn.gpb.personalization.PersonalizationProtos
import com.bn.gpb.productinfo.v2.ProductInfo
import com.bn.gpb.reporting.ReportingProtos
import com.bn.gpb.search.v2.GpbSearch
import com.bn.gpb.sync.v2.SyncGPB
import com.bn.gpb.targeting.GpbAssemble
import com.google.protobuf.MessageLite

/**
 * Each constant carries the wire command name, its version as text and one parser per direction.
 * Every parser calls the generated parseFrom, which throws InvalidProtocolBufferException when the
 * bytes are not a valid message of that type. Lookups use the command string, not the constant
 * name, so renaming a constant leaves its key unchanged.
 */
enum class ServiceCommand(
    val command: String,
    val version: String,
    val parseRequest: (ByteArray) -> MessageLite,
    val parseResponse: (ByteArray) -> MessageLite ) {

    AccountAuth("AccountAuth", "1", { GpbAccount.AuthAccountRequestV1.parseFrom(it) }, { GpbAccount.AuthAccountResponseV1.parseFrom(it) }),
    AddCreditCard("AddCreditCard", "1", { GpbPurchase.AddCreditCardRequestV1.parseFrom(it) }, { GpbPurchase.AddCreditCardResponseV1.parseFrom(it) }),
    TeltaVia("TeltaVia", "1", { GpbPurchase.TeltaViaRequestV1.parseFrom(it) }, { GpbPurchase.TeltaViaResponseV1.parseFrom(it) }),
    CCMasterData("CCMasterData", "1", { GpbPurchase.CCMasterDataRequestV1.parseFrom(it) }, { GpbPurchase.CCMasterDataResponseV1.parseFrom(it) }),
    /**
     * Shares the PaymentMethodsRequestV1 request type with GetGiftCard, so the same request bytes
     * decode to the same message under either command; only the response types differ.
     */
    GetAccountCCs("GetAccountCCs", "1", { GpbPurchase.PaymentMethodsRequestV1.parseFrom(it) }, { GpbPurchase.PaymentMethodsResponseV1.parseFrom(it) }),
    GetSecurityQuestion("GetSecurityQuestion", "1", { GpbAccount.SecurityQuestionRequestV1.parseFrom(it) }, { GpbAccount.SecurityQuestionResponseV1.parseFrom(it) }),
    GetAccountLessUrlsAndLicense("GetAccountLessUrlsAndLicense", "1", { GpbPurchase.AccountLessUrlsAndLicenseRequestV1.parseFrom(it) }, { GpbPurchase.AccountLessUrlsAndLicenseResponseV1.parseFrom(it) }),
    GetInStoreUrlsAndLicense("GetInStoreUrlsAndLicense", "1", { GpbPurchase.InStoreUrlsAndLicenseRequestV1.parseFrom(it) }, { GpbPurchase.InStoreUrlsAndLicenseResponseV1.parseFrom(it) }),
    GetUrlsAndLicense("GetUrlsAndLicense", "1", { GpbPurchase.UrlsAndLicenseRequestV1.parseFrom(it) }, { GpbPurchase.UrlsAndLicenseResponseV1.parseFrom(it) }),
    HeartBeat("HeartBeat", "1", { GpbAccount.HeartBeatRequestV1.parseFrom(it) }, { GpbAccount.HeartBeatResponseV1.parseFrom(it) }),
    MySecurityQuestion("MySecurityQuestion", "1", { GpbAccount.MySecurityQuestionRequestV1.parseFrom(it) }, { GpbAccount.MySecurityQuestionResponseV1.parseFrom(it) }),
    PasswordResetEmail("PasswordResetEmail", "1", { GpbAccount.PasswordResetEmailRequestV1.parseFrom(it) }, { GpbAccount.PasswordResetEmailResponseV1.parseFrom(it) }),
    PasswordReset("PasswordReset", "1", { GpbAccount.PasswordResetRequestV1.parseFrom(it) }, { GpbAccount.PasswordResetResponseV1.parseFrom(it) }),
    InStoreToken("InStoreToken", "1", { GpbPurchase.InStoreTokenRequestV1.parseFrom(it) }, { GpbPurchase.InStoreTokenResponseV1.parseFrom(it) }),
    /**
     * Version "2" still parses PurchaseRequestV1 and PurchaseResponseV1, giving the key
     * "Purchase2". The version string and the V1/V2 suffix of the message classes are independent
     * of each other.
     */
    Purchase("Purchase", "2", { GpbPurchase.PurchaseRequestV1.parseFrom(it) }, { GpbPurchase.PurchaseResponseV1.parseFrom(it) }),
    AddItemsToLocker("AddItemsToLocker", "1", { SyncGPB.AddItemsToLockerRequestV1.parseFrom(it) }, { SyncGPB.AddItemsToLockerResponseV1.parseFrom(it) }),
    PurchaseCheck("PurchaseCheck", "1", { GpbPurchase.PurchaseCheckRequestV1.parseFrom(it) }, { GpbPurchase.PurchaseCheckResponseV1.parseFrom(it) }),
    CancelSubscription("CancelSubscription", "1", { GpbPurchase.CancelSubscriptionRequestV1.parseFrom(it) }, { GpbPurchase.CancelSubscriptionResponseV1.parseFrom(it) }),
    /**
     * Uses the same request and response types as EndpointRegisterAccount; the two differ only in
     * command string, and so in lookup key.
     */
    RegisterAccountDevice("RegisterAccountDevice", "1", { GpbAccount.RegisterAccountDeviceRequestV1.parseFrom(it) }, { GpbAccount.RegisterAccountDeviceResponseV1.parseFrom(it) }),
    UnRegisterAccountDevice("UnRegisterAccountDevice", "1", { GpbAccount.UnRegisterAccountDeviceRequestV1.parseFrom(it) }, { GpbAccount.UnRegisterAccountDeviceResponseV1.parseFrom(it) }),
    NotifyDownloadFailure("NotifyDownloadFailure", "1", { GpbPurchase.NotifyDownloadFailureRequestV1.parseFrom(it) }, { GpbPurchase.NotifyDownloadFailureResponseV1.parseFrom(it) }),
    VerifyAccount("VerifyAccount", "1", { GpbAccount.VerifyAccountRequestV1.parseFrom(it) }, { GpbAccount.VerifyAccountResponseV1.parseFrom(it) }),
    /**
     * Both parsers use forwarded-message types from the cloudlog and common packages, not a
     * request/response pair from one service package as most entries do.
     */
    UpdateStatus("UpdateStatus", "1", { GpbCommandsCloudlog.ForwardedMessage.parseFrom(it) }, { GpbCommonGlobal.ForwardedCodeMessage.parseFrom(it) }),
    PaymentUrl("PaymentUrl", "1", { GpbPurchase.PaymentUrlRequestV1.parseFrom(it) }, { GpbPurchase.PaymentUrlResponseV1.parseFrom(it) }),
    CreateAccountProfile("CreateAccountProfile", "1", { GpbAccount.CreateAccountProfileRequestV1.parseFrom(it) }, { GpbAccount.CreateAccountProfileResponseV1.parseFrom(it) }),
    EndpointGetPassPhrase("EndpointGetPassPhrase", "1", { GpbEndpoint.EndpointGetPassPhraseRequestV1.parseFrom(it) }, { GpbEndpoint.PassPhraseResponseV1.parseFrom(it) }),
    EndpointRegister("EndpointRegister", "1", { GpbEndpoint.DeviceAuthRequestV1.parseFrom(it) }, { GpbEndpoint.DeviceAuthResponseV1.parseFrom(it) }),
    EndpointCreateAccount("EndpointCreateAccount", "1", { GpbAccount.CreateAccountRequestV1.parseFrom(it) }, { GpbAccount.CreateAccountResponseV1.parseFrom(it) }),
    EndpointRegisterAccount("EndpointRegisterAccount", "1", { GpbAccount.RegisterAccountDeviceRequestV1.parseFrom(it) }, { GpbAccount.RegisterAccountDeviceResponseV1.parseFrom(it) }),
    /**
     * The command string is lower-case "sync", not the constant name, so the key is "sync5". A
     * lookup built from "Sync" and "5" finds nothing, because map keys compare case-sensitively.
     */
    Sync("sync", "5", { SyncGPB.SyncRequestV1.parseFrom(it) }, { SyncGPB.SyncResponseV1.parseFrom(it) }),
    /**
     * Also lower-case, so its key is "clearNotifications1".
     */
    ClearNotifications("clearNotifications", "1", { SyncGPB.ClearNotificationRequestV1.parseFrom(it) }, { SyncGPB.ClearNotificationResponseV1.parseFrom(it) }),
    QuickSearch("QuickSearch", "1", { GpbSearch.QuickSearchRequestV1.parseFrom(it) }, { GpbSearch.QuickSearchResultV1.parseFrom(it) }),
    /**
     * Version "4" parses the V2 search messages, giving the key "ProductSearch4".
     */
    ProductSearch("ProductSearch", "4", { GpbSearch.ProductSearchRequestV2.parseFrom(it) }, { GpbSearch.ProductSearchResultV2.parseFrom(it) }),
    ProductDetails("ProductDetails", "2", { ProductInfo.ProductDetailsRequestV1.parseFrom(it) }, { ProductInfo.ProductDetailsResponseV1.parseFrom(it) }),
    ProductSynopsis("ProductSynopsis", "1", { ProductInfo.ProductSynopsisRequestV1.parseFrom(it) }, { ProductInfo.ProductSynopsisResponseV1.parseFrom(it) }),
    ProductDetailsList("ProductDetailsList", "2", { ProductInfo.ProductDetailsListRequestV1.parseFrom(it) }, { ProductInfo.ProductDetailsListResponseV1.parseFrom(it) }),
    CustomerReviews("CustomerReviews", "2", { ProductInfo.CustomerReviewsRequestV1.parseFrom(it) }, { ProductInfo.CustomerReviewsResponseV1.parseFrom(it) }),
    CuratedListDetails("CuratedListDetails", "2", { GpbSearch.CuratedDataListDetailsRequestV1.parseFrom(it) }, { GpbSearch.CuratedDataListV1.parseFrom(it) }),
    EditorialReviews("EditorialReviews", "1", { ProductInfo.EditorialReviewsRequestV1.parseFrom(it) }, { ProductInfo.EditorialReviewsResponseV1.parseFrom(it) }),
    StoreLocations("StoreLocations", "1", { Location.StoreLocationsRequestV1.parseFrom(it) }, { Location.StoreLocationsResponseV1.parseFrom(it) }),
    /**
     * Shares BasicResponse with FlagReview, so responses of both commands decode to the same type;
     * only the request type tells them apart.
     */
    ReportReview("ReportReview", "1", { ProductInfo.ReportReviewRequest.parseFrom(it) } , { com.bn.gpb.GpbCommons.BasicResponse.parseFrom(it) }),
    FlagReview("FlagReview", "1", { ProductInfo.FlagReviewRequest.parseFrom(it) } , { com.bn.gpb.GpbCommons.BasicResponse.parseFrom(it) }),
    CheckForExtrasUpdate("CheckForExtrasUpdate", "1", { com.bn.gpb.extras.Extras.CheckForUpdateRequestV1.parseFrom(it) }, { com.bn.gpb.extras.Extras.CheckForUpdateResponseV1.parseFrom(it) }),
    /**
     * Names SyncGPB by its full path in com.bn.gpb.sync. That is a different class from the
     * imported com.bn.gpb.sync.v2.SyncGPB used by SetCurrentReadPosition and the other sync
     * entries.
     */
    CurrentReadPosition("CurrentReadPosition", "1", {com.bn.gpb.sync.SyncGPB.CurrentReadPositionV1.parseFrom(it) }, {com.bn.gpb.sync.SyncGPB.CurrentReadPositionResponseV1.parseFrom(it)}),
    SetCurrentReadPosition("SetCurrentReadPosition", "1", {SyncGPB.SetCurrentReadPositionV1.parseFrom(it)}, {SyncGPB.SetCurrentReadPositionResponseV1.parseFrom(it)}),
    AddGiftCard("AddGiftCard", "1", {GpbPurchase.AddGiftCardRequestV1.parseFrom(it)}, {GpbPurchase.AddGiftCardResponseV1.parseFrom(it)}),
    /**
     * Reuses the request type of GetAccountCCs but parses its own GetGiftCardResponseV1 for
     * responses.
     */
    GetGiftCard("GetGiftCard", "1", {GpbPurchase.PaymentMethodsRequestV1.parseFrom(it) }, {GpbPurchase.GetGiftCardResponseV1.parseFrom(it)}),
    GetFacebookLikeCounts("GetFacebookLikeCounts", "1", {GpbAccount.GetFacebookLikeCountsRequestV1.parseFrom(it)}, {GpbAccount.GetFacebookLikeCountsResponseV1.parseFrom(it)}),
    GetCustomerProductRecommendationsForMultipleEans("GetCustomerProductRecommendationsForMultipleEans","1", {PersonalizationProtos.MultiEanCustomerProductRecommendationsRequestV1.parseFrom(it)}, {PersonalizationProtos.MultiEanCustomerProductRecommendationsResponseV1.parseFrom(it)}),
    InstantCollectionDetails("InstantCollectionDetails","1", {GpbSearch.InstantCollectionDetailsRequestV1.parseFrom(it)}, {GpbSearch.InstantCollectionDetailsResponseV1.parseFrom(it)}),
    Assemble("Assemble", "1", {GpbAssemble.AssembleRequestV1.parseFrom(it) }, {GpbAssemble.AssembleResponseV1.parseFrom(it)}),
    /**
     * Request and response come from different packages: PnR for the request and
     * PersonalizationProtos for the response.
     */
    GetRelatedProducts("GetRelatedProducts", "2", {PnR.GetRelatedProductsV1.parseFrom(it)},{PersonalizationProtos.GetRelatedProductsResponseV1.parseFrom(it)}),
    /**
     * Request from InstrumentationProtos, response from GpbAccount.
     */
    GetPasswordInfo("GetPasswordInfo", "1", {InstrumentationProtos.GetPasswordInfoRequestV1.parseFrom(it)},{GpbAccount.GetPasswordInfoResponseV1.parseFrom(it)}),
    DeviceLocation("DeviceLocation", "1", {com.bn.gpb.device.GpbDevice.DeviceLocationRequestV1.parseFrom(it)},{com.bn.gpb.device.GpbDevice.DeviceLocationResponseV1.parseFrom(it)}),
    /**
     * Request type from GpbPurchase, response type from ReportingProtos.
     */
    ReportingEventCommand("ReportingEventCommand", "1", {GpbPurchase.ReportingEventRequestV1.parseFrom(it)},{ReportingProtos.ReportingEventResponseV1.parseFrom(it)}),
    GetSessionKey("GetSessionKey", "1", {ReportingProtos.SessionKeyRequestV1.parseFrom(it)},{ReportingProtos.SessionKeyResponseV1.parseFrom(it)}),
    GetCreditSubscriptionCommand("GetCreditSubscriptionCommand", "1", {GpbAccount.GetCreditSubscriptionRequestV1.parseFrom(it)},{GpbAccount.CreditSubscriptionResponseV1.parseFrom(it)}),
    PurchaseCreditSubscription("PurchaseCreditSubscription", "1", {GpbPurchase.PurchaseCreditSubscriptionRequestV1.parseFrom(it)},{GpbPurchase.PurchaseCreditSubscriptionResponseV1.parseFrom(it)}),
    CreditSubscriptionOptionsCommand("CreditSubscriptionOptionsCommand", "1", {GpbAccount.CreditSubscriptionOptionsRequestV1.parseFrom(it)},{GpbAccount.CreditSubscriptionOptionsResponseV1.parseFrom(it)}),
    CancelCreditsReasonsCommand("CancelCreditsReasonsCommand", "1", {GpbPurchase.CancelCreditsReasonRequestV1.parseFrom(it)},{GpbPurchase.CancelCreditsReasonResponseV1.parseFrom(it)}),
    CancelPurchaseCreditSubscription("CancelPurchaseCreditSubscription", "1",{GpbPurchase.CancelCreditPurchaseSubscriptionRequestV1.parseFrom(it)},{GpbPurchase.CancelCreditPurchaseSubscriptionResponseV1.parseFrom(it)}),
    BarcodeEanSearch("BarcodeEanSearch", "1", {ProductInfo.BarcodeEanSearchRequestV1.parseFrom(it)},{ProductInfo.BarcodeEanSearchResponseV1.parseFrom(it)}),
    GetLatestFileVersionCommand("GetLatestFileVersionCommand", "1", {GpbPurchase.GetLatestFileVersionRequestV1.parseFrom(it)},{GpbPurchase.GetLatestFileVersionResponseV1.parseFrom(it)}),
    /**
     * A new command only needs a constant here with both parsers. commandsByKey iterates values(),
     * so it picks up the new entry with no other change.
     */
    PurchaseAllowType("PurchaseAllowType", "1", {GpbPurchase.PurchaseAllowTypeRequestV1.parseFrom(it)},{GpbPurchase.PurchaseAllowTypeResponseV1.parseFrom(it)});

    /**
     * The companion's two functions form the lookup. commandsByKey keys every constant by
     * commandKey(command, version) through associateBy, which keeps the last constant in
     * declaration order when two produce the same key. Callers must build lookup strings with this
     * same commandKey so that they match.
     */
    companion object {
        /**
         * Joins the two strings with no separator. For example, ("ProductSearch", "4") gives
         * "ProductSearch4" and ("sync", "5") gives "sync5".
         */
        fun commandKey(command: String, version: String) = command + version

        // Builds a fresh map from command key to command on every call
        fun commandsByKey(): Map<String, ServiceCommand> = ServiceCommand.values().associateBy({ commandKey(it.command, it.version) }, {it})
    }
}

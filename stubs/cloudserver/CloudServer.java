package cloudserver;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.reporting.ReportingProtos;
import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.account.GpbPurchase;
import com.bn.gpb.community.CommunityRateReview;
import com.bn.gpb.community.CommunityRecommend;
import com.bn.gpb.personalization.PnR;
import com.bn.gpb.profile.GpbProfile;
import com.bn.gpb.search.v2.GpbSearch;
import com.bn.gpb.endpoint.GpbEndpoint;
import com.bn.gpb.envelope.Envelope;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.gpb.sync.v2.SyncGPB.AddItemsToLockerRequestV1;
import com.bn.gpb.sync.v2.SyncGPB.AddItemsToLockerResponseV1;
import com.bn.gpb.sync.v2.SyncGPB.AddedItemV1;
import com.bn.gpb.sync.v2.SyncGPB.LendInfoV1;
import com.bn.gpb.sync.v2.SyncGPB.LendRequestV1;
import com.bn.gpb.sync.v2.SyncGPB.LibraryItemStateV2;
import com.bn.gpb.sync.v2.SyncGPB.LibraryItemV2;
import com.bn.gpb.sync.v2.SyncGPB.LibraryV2;
import com.bn.gpb.sync.v2.SyncGPB.SetCurrentReadPositionResponseV1;
import com.bn.gpb.sync.v2.SyncGPB.SetCurrentReadPositionV1;
import com.bn.gpb.util.GPBAppConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud service that com.bn.cloud.CloudRequest posts to (the registry value
 * com.bn.device.gpb.server_url). It answers on loopback only. Each POST carries an
 * Envelope.EnvelopeRequestV1 whose command and version name the call and whose payload holds the
 * command's GPB request; the answer is an Envelope.EnvelopeResponseV1 with the command's GPB
 * response as payload, or a GpbCommons.Error. Accounts (security answers, profiles, cards, gift
 * cards), devices, synced items (library objects, annotations, bookmarks, reading points,
 * profiles, lend offers and recommendations from friends), products with their files and reviews are kept in memory (CloudState); a GET of
 * /files/EAN.epub delivers a product's file, and one of /covers/EAN a plain placeholder cover. Sign-in through outside providers and billing are not
 * rebuilt: SocialLogin is refused and purchases answer unpaid (a product's free sample, asked for by its
 * sample EAN, is no purchase: it goes to the locker).
 */
public class CloudServer {

    private final CloudState state = new CloudState();
    private final AtomicLong messageIds = new AtomicLong();
    private final HttpServer http;

    public CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cloudserver.port", 8090);
        CloudServer server = new CloudServer(port);
        server.start();
        System.out.println("Cloud service stand-in at " + server.url());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The value for com.bn.device.gpb.server_url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/bncloud/serviceD?version=1";
    }

    /**
     * Gives the server a product, which search, details and EAN lookup then find, with its file
     * (null for none), which the server delivers to an account entitled to the product.
     */
    public void addProduct(ProductInfo.ProductV2 product, byte[] file) {
        state.putProduct(product);
        if (file != null) {
            state.putFile(product.getEan(), file);
        }
    }

    /** Gives the server an editorial review of a product: its text and the source that wrote it. */
    public void addEditorialReview(String ean, String source, String content) {
        synchronized (state) {
            state.editorialReviews.computeIfAbsent(ean, e -> new ArrayList<>()).add(com.bn.gpb.productinfo.ProductInfo
                    .EditorialReviewV1.newBuilder().setSource(source).setContent(content).build());
        }
    }

    /** Gives the server a gift card, which an account may then add by its number and PIN, with its balance in dollars. */
    public void addGiftCard(String number, String pin, float balance) {
        synchronized (state) {
            state.giftCards.put(number, new CloudState.GiftCard(pin, balance));
        }
    }

    /** How long a lend offer waits for the friend's answer. */
    static final long LEND_OFFER_DAYS = 7;

    /**
     * One account lends another a book that the server knows: the friend's library receives the
     * offer (lend status PENDINGBORROW, naming the lender, the message and when the offer ends),
     * and the friend's lend requests hold the lender's request. Both accounts must exist.
     */
    public void lend(String lenderEmail, String ean, String friendEmail, String message) {
        CloudState.Account lender = state.accountByEmail(lenderEmail);
        CloudState.Account friend = state.accountByEmail(friendEmail);
        ProductInfo.ProductV2 product = state.product(ean);
        if (lender == null || friend == null || product == null) {
            throw new IllegalArgumentException("Lender, friend and book must be known");
        }
        long now = System.currentTimeMillis();
        long deliveryId = state.newDeliveryId();
        String lendId = "L" + deliveryId;
        ProductInfo.LibraryProductV2 book = libraryProduct(ean, product).build();
        LibraryV2 offer = LibraryV2.newBuilder().setDefaultProfileId(friend.primaryProfileId)
                .setLibrary(LibraryItemV2.newBuilder().setProductEan(ean).setDeliveryId(deliveryId).setDateAdded(now)
                        .setItem(book))
                .setState(LibraryItemStateV2.newBuilder().setEan(ean).setDeliveryId(deliveryId)
                        .setStatus(SyncGPB.DisplaytStatus.ACTIVE).setLendStatus(SyncGPB.LendStatus.PENDINGBORROW)
                        .setInfo(LendInfoV1.newBuilder().setType(SyncGPB.LendPartyType.LENDER).setLendId(lendId)
                                .setUser(lender.firstName + " " + lender.lastName).setMessage(message).setStarted(now)
                                .setExpires(now + LEND_OFFER_DAYS * 24 * 60 * 60 * 1000L).build()))
                .build();
        keep(friend, SyncGPB.SyncCategoryType.LIBRARYOBJECT, ean, offer.toByteString());
        LendRequestV1 request = LendRequestV1.newBuilder().setType(SyncGPB.LendPartyType.LENDER)
                .setLendRequestId(lendId).setStatus(SyncGPB.LendStatus.PENDINGBORROW)
                .setContactId(String.valueOf(lender.id)).setContactEmail(lender.email).setFirstName(lender.firstName)
                .setLastName(lender.lastName).setMessage(message).setDeliveryId(deliveryId).setCreatedDate(now)
                .setItem(book).build();
        keep(friend, SyncGPB.SyncCategoryType.LENDREQUEST, lendId, request.toByteString());
    }

    /**
     * One account recommends a product that the server knows to another, whose recommendations
     * from friends then hold it with the sender's name and message. Both accounts must exist.
     */
    public void recommend(String senderEmail, String ean, String friendEmail, String message) {
        CloudState.Account sender = state.accountByEmail(senderEmail);
        CloudState.Account friend = state.accountByEmail(friendEmail);
        ProductInfo.ProductV2 product = state.product(ean);
        if (sender == null || friend == null || product == null) {
            throw new IllegalArgumentException("Sender, friend and product must be known");
        }
        String recId = "R" + state.newDeliveryId();
        keep(friend, SyncGPB.SyncCategoryType.RECOMMENDFROMFRIEND, recId, CommunityRecommend.FriendRecommendationInfoV2
                .newBuilder().setContactAccountId(String.valueOf(sender.id)).setContactEmail(sender.email)
                .setFirstName(sender.firstName).setLastName(sender.lastName).setMessage(message).setProduct(product)
                .setRecId(recId).build().toByteString());
    }

    /** A new item of the account's sync in the category, for the account's primary profile. */
    private void keep(CloudState.Account account, SyncGPB.SyncCategoryType category, String luid, ByteString data) {
        CloudState.Item item = new CloudState.Item(state.newGuid(), category);
        item.luid = luid;
        item.data = data;
        item.profileId = account.primaryProfileId;
        state.touch(account, item);
    }

    /**
     * Where the server delivers the file of the product, named with the extension of its format
     * (EPUB, the one it delivers); a GET answers 404 while it holds none.
     */
    String fileUrl(String ean) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + FILES + ean + EPUB;
    }

    private static final String FILES = "/files/";
    private static final String EPUB = ".epub";
    private static final String COVERS = "/covers/";

    /** A product's cover where the product names none: a plain placeholder, a colour of its EAN. */
    private static byte[] cover(String ean) throws IOException {
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((ean.hashCode() & 0xff) / 255f, 0.5f, 0.7f));
        graphics.fillRect(0, 0, 60, 90);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Where the shop's pods show the product's cover: the large or small image it names, else the placeholder. */
    private String coverUrl(ProductInfo.ProductV2 product) {
        for (com.bn.gpb.productinfo.ProductInfo.ImageV1 image : List.of(product.getImages().getLargeImage(),
                product.getImages().getSmallImage())) {
            if (!image.getUrl().isEmpty()) {
                return image.getUrl();
            }
        }
        return "http://127.0.0.1:" + http.getAddress().getPort() + COVERS + product.getEan();
    }

    /**
     * The shop's pods (path /pods, as the home screen's shop widget asks for them): a JSON body with
     * one item for each product the server holds, in the order it learnt them, and with the details
     * of each product's EAN (title, author, rating, codes and cover) where includeEanDetails=true.
     */
    private com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 assemble(
            com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 req) throws Refusal {
        if (!"/pods".equals(req.getPath())) {
            throw new Refusal("AS0001", "Nothing is assembled at " + req.getPath());
        }
        JsonArray pods = new JsonArray();
        JsonObject eans = new JsonObject();
        for (ProductInfo.ProductV2 product : state.products()) {
            String title = product.getTitlesCount() > 0 ? product.getTitles(0) : product.getEan();
            JsonObject ean = new JsonObject();
            ean.addProperty("ean", product.getEan());
            JsonObject data = new JsonObject();
            data.addProperty("content_property", "ean");
            data.addProperty("title", title);
            data.addProperty("action_label", "View details");
            data.add("ean", ean);
            JsonObject pod = new JsonObject();
            pod.addProperty("display_order", pods.size() + 1);
            pod.addProperty("html_template_name", "widget_ean");
            pod.add("data", data);
            pods.add(pod);

            JsonObject details = new JsonObject();
            details.addProperty("title", title);
            details.addProperty("author", product.getContributorsCount() == 0 ? "" : (product.getContributors(0)
                    .getFirstName() + " " + product.getContributors(0).getLastName()).trim());
            details.addProperty("rating", product.getAvgRating());
            details.addProperty("productType", product.getFormatCode());
            details.addProperty("productSubType", product.getProductSubTypeCode());
            JsonObject cover = new JsonObject();
            cover.addProperty("path", coverUrl(product));
            JsonObject images = new JsonObject();
            images.add("ProductPageBookCover", cover);
            details.add("images", images);
            eans.add(product.getEan(), details);
        }
        JsonObject body = new JsonObject();
        body.add("data", pods);
        if (Arrays.asList(req.getParams().split("&")).contains("includeEanDetails=true")) {
            body.add("eans", eans);
        }
        return com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1.newBuilder().setBody(body.toString())
                .setParams(req.getParams()).build();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(FILES)) {
                byte[] file = state.file(path.substring(FILES.length(), path.length() - (path.endsWith(EPUB) ? EPUB.length() : 0)));
                exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(file);
                    }
                }
                return;
            }
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(COVERS)
                    && state.product(path.substring(COVERS.length())) != null) {
                byte[] cover = cover(path.substring(COVERS.length()));
                exchange.sendResponseHeaders(200, cover.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(cover);
                }
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Envelope.EnvelopeRequestV1 request;
            try (InputStream in = exchange.getRequestBody()) {
                request = Envelope.EnvelopeRequestV1.parseFrom(in);
            } catch (InvalidProtocolBufferException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            byte[] body = answer(request).toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Thrown to answer with a GpbCommons.Error in the envelope. */
    private static class Refusal extends Exception {
        final String code;

        Refusal(String code, String text) {
            super(text);
            this.code = code;
        }
    }

    Envelope.EnvelopeResponseV1 answer(Envelope.EnvelopeRequestV1 request) {
        Envelope.EnvelopeResponseV1.Builder response = Envelope.EnvelopeResponseV1.newBuilder()
                .setMessageId(request.hasMessageId() ? request.getMessageId() : messageIds.incrementAndGet());
        try {
            ByteString payload = dispatch(request).toByteString();
            // an answer whose message holds no field (a reset, an added card) would reach the app
            // as no payload, which its requests take for a failure: like the protocol's other bare
            // answer (HeartBeat) it carries status 0 as field 1, which a
            // message without that field skips
            response.setPayload(payload.isEmpty() ? ByteString.copyFrom(new byte[]{8, 0}) : payload);
        } catch (Refusal r) {
            response.setError(GpbCommons.Error.newBuilder().setErrorCode(r.code).setErrorText(r.getMessage())
                    .setErrorDesc(r.getMessage()).build());
        } catch (InvalidProtocolBufferException e) {
            response.setError(GpbCommons.Error.newBuilder().setErrorCode("GPB").setErrorText(e.toString())
                    .setErrorDesc("Payload of " + request.getCommand() + " could not be parsed").build());
        }
        return response.build();
    }

    private MessageLite dispatch(Envelope.EnvelopeRequestV1 request) throws Refusal, InvalidProtocolBufferException {
        ByteString payload = request.getPayload();
        String command = request.getCommand() + "/" + request.getVersion();
        switch (command) {
            case "EndpointRegister/1":
                return registerEndpoint(GpbEndpoint.DeviceAuthRequestV1.parseFrom(payload));
            case "EndpointCreateAccount/1":
                return createAccount(GpbAccount.CreateAccountRequestV1.parseFrom(payload));
            case "EndpointRegisterAccount/1":
                return registerAccount(GpbAccount.RegisterAccountDeviceRequestV1.parseFrom(payload));
            case "UnRegisterAccountDevice/1":
                return unregister(request.getAuth());
            case "CreateAccountProfile/1":
                return createProfile(account(request.getAuth()), GpbProfile.CreateAccountProfileRequestV1.parseFrom(payload));
            case "HeartBeat/1":
                account(request.getAuth());
                return GpbAccount.HeartBeatResponseV1.newBuilder().setStatus(0).build();
            case "GetUTCTime/1":
                account(request.getAuth());
                return GpbAccount.GetUTCTimeResponseV1.newBuilder().setStrUtcTime(
                        Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()).build();
            case "GetSessionKey/1": {
                CloudState.Account account = state.issueSessionKey(account(request.getAuth()));
                synchronized (state) {
                    return ReportingProtos.SessionKeyResponseV1.newBuilder().setSessionKey(account.sessionKey)
                            .setExpiry(account.sessionKeyExpiry).build();
                }
            }
            case "sync/5":
                return sync(account(request.getAuth()), SyncGPB.SyncRequestV1.parseFrom(payload));
            case "SetCurrentReadPosition/1":
                return setReadPosition(account(request.getAuth()), SetCurrentReadPositionV1.parseFrom(payload));
            case "CurrentReadPosition/1":
                return readPosition(account(request.getAuth()), SyncGPB.CurrentReadPositionV1.parseFrom(payload));
            case "AddItemsToLocker/1":
                return addToLocker(account(request.getAuth()), AddItemsToLockerRequestV1.parseFrom(payload));
            case "GetUrlsAndLicense/1":
                return delivery(account(request.getAuth()), GpbPurchase.UrlsAndLicenseRequestV1.parseFrom(payload));
            case "NotifyDownloadFailure/1": {
                GpbPurchase.NotifyDownloadFailureRequestV1 req = GpbPurchase.NotifyDownloadFailureRequestV1.parseFrom(payload);
                account(request.getAuth()).downloadFailures.put(req.getEan(), req.getDownloadUrl());
                return GpbPurchase.NotifyDownloadFailureResponseV1.newBuilder().build();
            }
            case "ProductDetails/2":
                return ProductInfo.ProductDetailsResponseV2.newBuilder().setProduct(
                        product(ProductInfo.ProductDetailsRequestV2.parseFrom(payload).getEan())).build();
            case "ProductDetailsList/2":
                return productList(ProductInfo.ProductDetailsListRequestV2.parseFrom(payload));
            case "ProductSearch/4":
                return search(GpbSearch.ProductSearchV2.parseFrom(payload));
            case "BarcodeEanSearch/1": {
                ProductInfo.ProductV2 found = state.product(ProductInfo.BarcodeEanSearchRequestV1.parseFrom(payload).getEan());
                ProductInfo.BarcodeEanSearchResponseV1.Builder response = ProductInfo.BarcodeEanSearchResponseV1.newBuilder();
                return (found != null ? response.addItems(found) : response).build();
            }
            case "GetRelatedProducts/2":
                return related(PnR.GetRelatedProductsV1.parseFrom(payload));
            case "Assemble/1":
                return assemble(com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1.parseFrom(payload));
            case "WriteReview/2":
                return writeReview(account(request.getAuth()), CommunityRateReview.WriteReviewRequestV2.parseFrom(payload));
            case "EditorialReviews/1": {
                String ean = product(com.bn.gpb.productinfo.ProductInfo.EditorialReviewRequestV1.parseFrom(payload).getEan()).getEan();
                synchronized (state) {
                    return com.bn.gpb.productinfo.ProductInfo.EditorialReviewResponseV1.newBuilder()
                            .addAllReviews(state.editorialReviews.getOrDefault(ean, List.of())).build();
                }
            }
            case "CustomerReviews/2":
                return reviews(com.bn.gpb.productinfo.ProductInfo.CustomerReviewRequestV1.parseFrom(payload));
            case "GetCreditSubscriptionCommand/1":
                // a subscription is bought through billing, which never takes a payment here, so
                // no account holds one: each may start a free trial and has no credits
                account(request.getAuth());
                return GpbAccount.CreditSubscriptionResponseV1.newBuilder().setIsFreeTrialEligible(true)
                        .setTotalAvailableCredit(0).build();
            case "GetSecurityQuestion/1": {
                GpbAccount.SecurityQuestionResponseV1.Builder response = GpbAccount.SecurityQuestionResponseV1.newBuilder();
                state.securityQuestions.forEach((id, question) -> response.addSecurityQuestions(
                        GpbAccount.SecurityQuestionV1.newBuilder().setId(id).setQuestion(question)));
                return response.build();
            }
            case "MySecurityQuestion/1":
                return securityQuestion(GpbAccount.MySecurityQuestionRequestV1.parseFrom(payload), request.getAuth());
            case "PasswordResetEmail/1": {
                CloudState.Account account = knownAccount(GpbAccount.PasswordResetEmailRequestV1.parseFrom(payload).getEmail());
                synchronized (state) {
                    account.passwordResetEmails.add(System.currentTimeMillis());
                }
                return GpbAccount.PasswordResetEmailResponseV1.newBuilder().build();
            }
            case "PasswordReset/1":
                return resetPassword(GpbAccount.PasswordResetRequestV1.parseFrom(payload));
            case "GetPasswordInfo/1":
                return GpbAccount.GetPasswordInfoResponseV1.newBuilder().setMessage(PASSWORD_RULE)
                        .setRegex(PASSWORD_PATTERN).build();
            case "CCMasterData/1":
                return masterData();
            case "GetAccountCCs/1": {
                GpbPurchase.PaymentMethodsResponseV1.Builder response = GpbPurchase.PaymentMethodsResponseV1.newBuilder();
                CloudState.Account account = account(request.getAuth());
                synchronized (state) {
                    response.addAllPaymentType(account.cards);
                }
                return response.build();
            }
            case "AddCreditCard/1":
                return addCard(account(request.getAuth()), GpbPurchase.AddCreditCardRequestV1.parseFrom(payload));
            case "GetGiftCard/1":
                return giftCards(account(request.getAuth()));
            case "AddGiftCard/1":
                return addGiftCard(account(request.getAuth()), GpbPurchase.AddGiftCardRequestV1.parseFrom(payload));
            case "SocialLogin/1":
                throw new Refusal("SOCIAL", "Sign-in through outside providers is not available");
            case "Purchase/2": {
                // a product's free sample, asked for by its sample EAN, goes to the locker as
                // AddItemsToLocker puts it; anything else is billing, which answers unpaid
                GpbPurchase.PurchaseRequestV1 req = GpbPurchase.PurchaseRequestV1.parseFrom(payload);
                ProductInfo.ProductV2 sampled = state.sampleOf(req.getEan());
                if (sampled != null) {
                    AddedItemV1 added = addSample(account(request.getAuth()), req.getEan(), sampled,
                            req.getEntitledProfileCount() > 0 ? req.getEntitledProfile(0) : 0L);
                    return GpbPurchase.PurchaseResponseV1.newBuilder().setEan(req.getEan())
                            .addAllItems(added.getItemsList()).addAllDownloadUrls(added.getDownloadUrlsList()).build();
                }
                throw new Refusal("UNPAID", "Billing is not available: nothing is paid");
            }
            case "PurchaseCheck/1":
                throw new Refusal("UNPAID", "Billing is not available: nothing is paid");
            default:
                throw new Refusal("COMMAND", "Unknown command " + command);
        }
    }

    /** The account that the envelope's account check names, after its device check is verified. */
    private CloudState.Account account(Envelope.AuthRequestV1 auth) throws Refusal {
        device(auth);
        CloudState.Account account = auth.hasAccountCheck()
                ? state.accountFor(auth.getAccountCheck().getAccountId(), auth.getAccountCheck().getToken()) : null;
        if (account == null) {
            throw new Refusal("AD1002", "Invalid user token");
        }
        return account;
    }

    private GpbAccount.CreateAccountResponseV1 createAccount(GpbAccount.CreateAccountRequestV1 req) throws Refusal {
        GpbCommons.AccountV1 given = req.getAccount();
        if (given.getEmail().isEmpty() || req.getPassword().isEmpty()) {
            throw new Refusal("AC0001", "Email and password are required");
        }
        if (!state.securityQuestions.containsKey(req.getSecurityQuestionId()) || req.getSecurityAnswer().isBlank()) {
            throw new Refusal("AC0004", "Choose a security question and give its answer");
        }
        CloudState.Account account = state.createAccount(given.getEmail(), req.getPassword(),
                given.getFirstName(), given.getLastName());
        if (account == null) {
            throw new Refusal("AC0002", "An account with this email exists");
        }
        account.securityQuestionId = req.getSecurityQuestionId();
        account.securityAnswer = req.getSecurityAnswer();
        addPrimaryProfile(account);
        String[] tokens = state.registerDevice(account, req.getDevice().getSerialNum());
        return GpbAccount.CreateAccountResponseV1.newBuilder().setAccount(accountV1(account))
                .setAccountToken(GpbCommons.AuthTokenV1.newBuilder().setToken(tokens[1]))
                .addPartnerToken(partnerToken("DEVICE", tokens[0]))
                .addPartnerToken(partnerToken("USER", tokens[1])).build();
    }

    /** The device's own registration: a device token for its serial number, before any account. */
    private GpbEndpoint.DeviceAuthResponseV1 registerEndpoint(GpbEndpoint.DeviceAuthRequestV1 req) throws Refusal {
        String serial = req.getDevice().getSerialNum();
        if (serial.isEmpty()) {
            throw new Refusal("AD1001", "The device's serial number is required");
        }
        return GpbEndpoint.DeviceAuthResponseV1.newBuilder().setDeviceId(serial)
                .setToken(state.registerEndpoint(serial)).build();
    }

    private GpbAccount.RegisterAccountDeviceResponseV1 registerAccount(GpbAccount.RegisterAccountDeviceRequestV1 req)
            throws Refusal {
        CloudState.Account account = state.signIn(req.getAccount().getEmail(), req.getPassword());
        if (account == null) {
            throw new Refusal("AC0003", "Email or password is wrong");
        }
        String[] tokens = state.registerDevice(account, req.getDevice().getSerialNum());
        return GpbAccount.RegisterAccountDeviceResponseV1.newBuilder().setAccount(accountV1(account))
                .setAccountToken(GpbCommons.AuthTokenV1.newBuilder().setToken(tokens[1]))
                .addPartnerToken(partnerToken("DEVICE", tokens[0]))
                .addPartnerToken(partnerToken("USER", tokens[1])).build();
    }

    private GpbAccount.UnRegisterAccountDeviceResponseV1 unregister(Envelope.AuthRequestV1 auth) throws Refusal {
        CloudState.Account account = account(auth);
        if (!auth.hasDeviceCheck() || !state.unregisterDevice(account, auth.getDeviceCheck().getDeviceId(),
                auth.getDeviceCheck().getToken())) {
            throw new Refusal("AD1007", "Device is not registered to this account");
        }
        // a non-zero status tells the device it is unregistered
        return GpbAccount.UnRegisterAccountDeviceResponseV1.newBuilder().setStatus(1).build();
    }

    /** The account's primary profile, a profile item that the device's profile sync receives. */
    private void addPrimaryProfile(CloudState.Account account) {
        account.primaryProfileId = state.newProfileId();
        addProfile(account, account.primaryProfileId, account.firstName, account.lastName, 0);
    }

    /** A profile of the account (its name and type), kept as an item of the account's profile sync. */
    private CloudState.Item addProfile(CloudState.Account account, long profileId, String firstName, String lastName,
            int type) {
        GpbProfile.AccountProfileInfoV1.Builder info = GpbProfile.AccountProfileInfoV1.newBuilder();
        String[][] attributes = {{"firstName", firstName}, {"lastName", lastName}, {"profileType", String.valueOf(type)}};
        for (String[] attribute : attributes) {
            info.addProfileInfoType(GpbProfile.ProfileInfoTypeV1.newBuilder().setType("baseAttributes")
                    .setKey(attribute[0]).setValue(attribute[1]));
        }
        CloudState.Item profile = new CloudState.Item(state.newGuid(), SyncGPB.SyncCategoryType.USERPROFILES);
        profile.luid = String.valueOf(profileId);
        profile.profileId = profileId;
        profile.data = GpbProfile.AccountProfileV1.newBuilder().setProfileid(profileId)
                .setProfileInfo(info).build().toByteString();
        state.touch(account, profile);
        return profile;
    }

    /** A new profile of the account; a primary (type 0) asked for again is the one the account has. */
    private GpbProfile.CreateAccountProfileResponseV1 createProfile(CloudState.Account account,
            GpbProfile.CreateAccountProfileRequestV1 req) {
        CloudState.Item profile = null;
        if (req.getProfileType() == 0) {
            for (CloudState.Item item : state.changedSince(account, SyncGPB.SyncCategoryType.USERPROFILES, 0)) {
                if (item.profileId == account.primaryProfileId && !item.deleted) {
                    profile = item;
                }
            }
        }
        if (profile == null) {
            profile = addProfile(account, state.newProfileId(), req.getFirstName(), req.getLastName(), req.getProfileType());
        }
        return GpbProfile.CreateAccountProfileResponseV1.newBuilder().setResultCode(0)
                .setProfile(profile.toSyncItem(SyncGPB.SyncAction.ADD)).build();
    }

    /** Verifies the envelope's device check, where it carries one. */
    private void device(Envelope.AuthRequestV1 auth) throws Refusal {
        if (auth.hasDeviceCheck() && !state.isDeviceToken(auth.getDeviceCheck().getToken())) {
            throw new Refusal("AD1007", "Invalid device token");
        }
    }

    private CloudState.Account knownAccount(String email) throws Refusal {
        CloudState.Account account = state.accountByEmail(email);
        if (account == null) {
            throw new Refusal("AC0005", "No account has this email");
        }
        return account;
    }

    /**
     * The security question of the account that the request names by its email (AD1006 for no
     * account), else of the account signed in on the device; a signed-out request that names no
     * account gets AD1607, on which the app offers the reset email instead.
     */
    private GpbAccount.MySecurityQuestionResponseV1 securityQuestion(GpbAccount.MySecurityQuestionRequestV1 req,
            Envelope.AuthRequestV1 auth) throws Refusal {
        device(auth);
        CloudState.Account account;
        if (!req.getEmail().isEmpty()) {
            account = state.accountByEmail(req.getEmail());
            if (account == null) {
                throw new Refusal("AD1006", "No account has this email");
            }
        } else if (auth.hasAccountCheck()) {
            account = account(auth);
        } else {
            throw new Refusal("AD1607", "The request names no account whose security question could be asked");
        }
        return GpbAccount.MySecurityQuestionResponseV1.newBuilder()
                .setQuestion(state.securityQuestions.get(account.securityQuestionId)).build();
    }

    /** The password rule that sign-up and password reset ask of a new password. */
    static final String PASSWORD_RULE = "8 to 15 characters, with at least one capital letter and one number";
    static final String PASSWORD_PATTERN = "^(?=.*?[A-Z])(?=.*?[0-9]).{8,15}$";

    /** Sets the new password when the answer to the account's security question matches. */
    private GpbAccount.PasswordResetResponseV1 resetPassword(GpbAccount.PasswordResetRequestV1 req) throws Refusal {
        CloudState.Account account = knownAccount(req.getEmail());
        synchronized (state) {
            if (account.securityAnswer == null || !account.securityAnswer.trim().equalsIgnoreCase(req.getSecurityAnswer().trim())) {
                throw new Refusal("AC0006", "The answer to the security question is wrong");
            }
            if (!req.getNewPassword().matches(PASSWORD_PATTERN)) {
                throw new Refusal("AC0007", "The new password needs " + PASSWORD_RULE);
            }
            account.password = req.getNewPassword();
        }
        return GpbAccount.PasswordResetResponseV1.newBuilder().build();
    }

    private static GpbCommons.AccountV1 accountV1(CloudState.Account account) {
        return GpbCommons.AccountV1.newBuilder().setAccountid(account.id).setCustid("C" + account.id)
                .setEmail(account.email).setFirstName(account.firstName).setLastName(account.lastName)
                .setAccountHash(account.hash()).build();
    }

    private static GpbAccount.PartnerTokenV1 partnerToken(String type, String token) {
        return GpbAccount.PartnerTokenV1.newBuilder().setTokenType(type).setToken(token).build();
    }

    /**
     * Applies the device's adds, updates and deletes and acknowledges each, then sends back what
     * changed in each requested category after its last anchor, at most chunkSize items per
     * category; a category cut short asks for a continuation.
     */
    private SyncGPB.SyncResponseV1 sync(CloudState.Account account, SyncGPB.SyncRequestV1 req) {
        SyncGPB.SyncResponseV1.Builder response = SyncGPB.SyncResponseV1.newBuilder();
        Set<String> applied = new HashSet<>();
        for (SyncGPB.SyncItem item : req.getItemsList()) {
            SyncGPB.SyncAck ack = apply(account, item);
            applied.add(ack.getGuid());
            response.addAcks(ack);
        }
        boolean continuation = false;
        for (SyncGPB.SyncCategory category : req.getCategoryList()) {
            long since = category.getLastAnchor();
            long reached = since;
            int sent = 0;
            boolean more = false;
            for (CloudState.Item item : state.changedSince(account, category.getCategoryType(), since)) {
                // the device's own changes were just acknowledged; an item made and deleted since
                // its anchor never reached it
                if (applied.contains(item.guid) || (item.deleted && item.created > since)) {
                    continue;
                }
                if (req.getChunkSize() > 0 && sent == req.getChunkSize()) {
                    more = true;
                    break;
                }
                response.addItems(item.toSyncItem(item.deleted ? SyncGPB.SyncAction.DELETE
                        : item.created > since ? SyncGPB.SyncAction.ADD : SyncGPB.SyncAction.UPDATE));
                sent++;
                reached = item.modTime;
            }
            continuation |= more;
            response.addCategory(SyncGPB.SyncCategory.newBuilder().setCategoryType(category.getCategoryType())
                    .setLastAnchor(more ? reached : account.anchor).setInitialSync(false)
                    .setContinuationRequired(more));
        }
        return response.setAnchor(account.anchor).setContinuationNeeded(continuation).build();
    }

    private SyncGPB.SyncAck apply(CloudState.Account account, SyncGPB.SyncItem item) {
        CloudState.Item stored = item.hasGuid() ? account.items.get(item.getGuid()) : null;
        SyncGPB.SyncAck.Builder ack = SyncGPB.SyncAck.newBuilder().setLuid(item.getLuid())
                .setAction(item.getAction()).setCategoryType(item.getCategoryType());
        if (stored == null && item.getAction() != SyncGPB.SyncAction.ADD) {
            return ack.setGuid(item.getGuid()).setStatus(SyncGPB.SyncStatus.ERROR_STATUS)
                    .setError(SyncGPB.SyncError.newBuilder().setErrorCode("SI0001").setErrorDesc("Unknown item")).build();
        }
        if (stored == null) {
            stored = new CloudState.Item(state.newGuid(), item.getCategoryType());
            stored.luid = item.getLuid();
        }
        stored.deleted = item.getAction() == SyncGPB.SyncAction.DELETE;
        if (item.hasData()) {
            stored.data = libraryUpdate(stored, item);
            learnProduct(item);
        }
        stored.profileId = item.getProfileId();
        state.touch(account, stored);
        return ack.setGuid(stored.guid).setStatus(SyncGPB.SyncStatus.SUCCESS_STATUS).setModTime(stored.modTime).build();
    }

    /**
     * The data an item keeps after a change: a library object's update may carry only its state
     * (its archive status), which is merged into the library object kept; any other data replaces
     * the kept.
     */
    private static ByteString libraryUpdate(CloudState.Item stored, SyncGPB.SyncItem item) {
        if (stored.data == null || item.getAction() != SyncGPB.SyncAction.UPDATE
                || item.getCategoryType() != SyncGPB.SyncCategoryType.LIBRARYOBJECT) {
            return item.getData();
        }
        try {
            return LibraryV2.newBuilder(LibraryV2.parseFrom(stored.data)).mergeFrom(item.getData()).build().toByteString();
        } catch (InvalidProtocolBufferException e) {
            return item.getData();
        }
    }

    /** A synced library object tells the server about its product. */
    private void learnProduct(SyncGPB.SyncItem item) {
        if (item.getCategoryType() != SyncGPB.SyncCategoryType.LIBRARYOBJECT) {
            return;
        }
        try {
            ProductInfo.LibraryProductV2 known = LibraryV2.parseFrom(item.getData()).getLibrary().getItem();
            if (known.hasEan()) {
                ProductInfo.ProductV2.Builder product = ProductInfo.ProductV2.newBuilder().setEan(known.getEan())
                        .addAllTitles(known.getTitlesList()).addAllContributors(known.getContributorsList())
                        .setProductType(known.getProductType());
                if (known.hasPublisher()) {
                    product.setPublisher(known.getPublisher());
                }
                if (known.hasShortSynopsis()) {
                    product.setShortSynopsis(known.getShortSynopsis());
                }
                if (known.hasPageCount()) {
                    product.setPageCount(known.getPageCount());
                }
                state.learnProduct(product.build());
            }
        } catch (InvalidProtocolBufferException e) {
            // not a library object this server can read: its product stays unknown
        }
    }

    /**
     * Stores the reading point under its GUID; a GUID the server never gave (the device's own id)
     * is matched to the stored reading point of the same book.
     */
    private SetCurrentReadPositionResponseV1 setReadPosition(CloudState.Account account, SetCurrentReadPositionV1 req)
            throws InvalidProtocolBufferException {
        SyncGPB.SyncItem item = req.getReadPosition();
        CloudState.Item stored = account.items.get(item.getGuid());
        if (stored == null) {
            stored = readPointOf(account, SyncGPB.ReadPositionV1.parseFrom(item.getData()).getEan());
        }
        SyncGPB.SyncItem.Builder update = item.toBuilder().setAction(SyncGPB.SyncAction.UPDATE);
        if (stored != null) {
            update.setGuid(stored.guid);
        } else {
            update.setAction(SyncGPB.SyncAction.ADD).clearGuid();
        }
        SyncGPB.SyncAck ack = apply(account, update.build());
        return SetCurrentReadPositionResponseV1.newBuilder().setAck(ack).build();
    }

    private SyncGPB.CurrentReadPositionResponseV1 readPosition(CloudState.Account account, SyncGPB.CurrentReadPositionV1 req) {
        CloudState.Item stored = account.items.get(req.getGuid());
        if (stored == null || stored.category != SyncGPB.SyncCategoryType.READPOSITION) {
            stored = readPointOf(account, req.getEan());
        }
        SyncGPB.CurrentReadPositionResponseV1.Builder response = SyncGPB.CurrentReadPositionResponseV1.newBuilder();
        if (stored != null && !stored.deleted) {
            response.setReadPosition(stored.toSyncItem(SyncGPB.SyncAction.UPDATE));
        }
        return response.build();
    }

    private static CloudState.Item readPointOf(CloudState.Account account, String ean) {
        if (ean == null || ean.isEmpty()) {
            return null;
        }
        for (CloudState.Item item : account.items.values()) {
            try {
                if (item.category == SyncGPB.SyncCategoryType.READPOSITION && item.data != null
                        && ean.equals(SyncGPB.ReadPositionV1.parseFrom(item.data).getEan())) {
                    return item;
                }
            } catch (InvalidProtocolBufferException e) {
                // an unreadable reading point names no book
            }
        }
        return null;
    }

    /**
     * Adds each sample EAN to the account's library as a library object with its library state
     * (active, downloadable, under a new delivery id), which the next sync hands on too; the
     * answer carries each item and the URL of its file.
     */
    private AddItemsToLockerResponseV1 addToLocker(CloudState.Account account, AddItemsToLockerRequestV1 req) {
        AddItemsToLockerResponseV1.Builder response = AddItemsToLockerResponseV1.newBuilder();
        for (String ean : req.getEanList()) {
            response.addItem(addSample(account, ean, state.product(ean), req.getProfileid()));
        }
        return response.build();
    }

    /** One sample added to the account's library for the profile, with its product (null for none known). */
    private AddedItemV1 addSample(CloudState.Account account, String ean, ProductInfo.ProductV2 product, long profileId) {
        ProductInfo.LibraryProductV2.Builder libraryProduct = libraryProduct(ean, product).setSampleEan(ean);
        long deliveryId = state.newDeliveryId();
        LibraryItemV2 libraryItem = LibraryItemV2.newBuilder().setProductEan(ean).setIsSampleEan(true)
                .setDateAdded(System.currentTimeMillis()).setDeliveryId(deliveryId).setItem(libraryProduct).build();
        LibraryItemStateV2 itemState = LibraryItemStateV2.newBuilder().setEan(ean)
                .setIsDownloadable(true).setStatus(SyncGPB.DisplaytStatus.ACTIVE).setDeliveryId(deliveryId)
                .setPurchaseStatus(SyncGPB.PurchasetStatus.STATUS_ACTIVE).build();
        SyncGPB.SyncItem item = SyncGPB.SyncItem.newBuilder().setLuid(ean).setAction(SyncGPB.SyncAction.ADD)
                .setCategoryType(SyncGPB.SyncCategoryType.LIBRARYOBJECT).setProfileId(profileId)
                .setData(LibraryV2.newBuilder().setLibrary(libraryItem).setState(itemState)
                        .setDefaultProfileId(profileId).build().toByteString()).build();
        CloudState.Item stored = account.items.get(apply(account, item).getGuid());
        return AddedItemV1.newBuilder().setEan(ean).addItems(stored.toSyncItem(SyncGPB.SyncAction.ADD))
                .addDownloadUrls(GpbCommons.DownloadURLV1.newBuilder().setKey("EPUB").setUrl(fileUrl(ean))).build();
    }

    /** A library's copy of the product (an e-book of that EAN while the server knows no more of it). */
    private static ProductInfo.LibraryProductV2.Builder libraryProduct(String ean, ProductInfo.ProductV2 product) {
        ProductInfo.LibraryProductV2.Builder libraryProduct = ProductInfo.LibraryProductV2.newBuilder().setEan(ean)
                .setProductType(com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.EBOOKONLY);
        if (product != null) {
            libraryProduct.addAllTitles(product.getTitlesList()).addAllContributors(product.getContributorsList())
                    .setProductType(product.getProductType()).setProductTypeValue(product.getProductTypeValue())
                    .setPublisher(product.getPublisher())
                    .setShortSynopsis(product.getShortSynopsis()).setPageCount(product.getPageCount());
        }
        return libraryProduct;
    }

    /**
     * The URL of the file of the library item that the delivery id names, for the account whose
     * library holds it.
     */
    private GpbPurchase.UrlsAndLicenseResponseV1 delivery(CloudState.Account account, GpbPurchase.UrlsAndLicenseRequestV1 req)
            throws Refusal, InvalidProtocolBufferException {
        for (CloudState.Item item : state.changedSince(account, SyncGPB.SyncCategoryType.LIBRARYOBJECT, 0)) {
            if (item.deleted || item.data == null) {
                continue;
            }
            LibraryV2 library = LibraryV2.parseFrom(item.data);
            if (library.getLibrary().getDeliveryId() == req.getDeliveryId()
                    || library.getState().getDeliveryId() == req.getDeliveryId()) {
                LibraryItemV2 libraryItem = library.getLibrary();
                String ean = libraryItem.getIsSampleEan() ? libraryItem.getItem().getSampleEan() : libraryItem.getItem().getEan();
                GpbPurchase.UrlsAndLicenseResponseV1.Builder response = GpbPurchase.UrlsAndLicenseResponseV1.newBuilder()
                        .setEan(ean).addDownloadUrls(GpbCommons.DownloadURLV1.newBuilder().setKey("EPUB").setUrl(fileUrl(ean)));
                byte[] file = state.file(ean);
                if (file != null) {
                    response.setFileSize(file.length).setMd5AkamaiFile(md5(file));
                }
                return response.build();
            }
        }
        throw new Refusal("DL0001", "No item of this account's library has delivery id " + req.getDeliveryId());
    }

    private static String md5(byte[] file) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private ProductInfo.ProductV2 product(String ean) throws Refusal {
        ProductInfo.ProductV2 known = state.product(ean);
        if (known == null) {
            throw new Refusal("PD0001", "Unknown product " + ean);
        }
        return known;
    }

    /** The known products among the EANs asked for; unknown ones are left out. */
    private ProductInfo.ProductDetailsListResponseV2 productList(ProductInfo.ProductDetailsListRequestV2 req) {
        ProductInfo.ProductDetailsListResponseV2.Builder response = ProductInfo.ProductDetailsListResponseV2.newBuilder();
        for (String ean : req.getEan().getEanList()) {
            try {
                response.addProducts(product(ean));
            } catch (Refusal unknown) {
                // left out
            }
        }
        return response.build();
    }

    /**
     * The products whose titles and authors hold every word of the search text (or of the
     * filter's keyword), from the request's offset, at most its limit; the total counts them all.
     */
    private GpbSearch.SearchResultV2 search(GpbSearch.ProductSearchV2 req) {
        String text = req.getSearchText();
        if (text.isEmpty()) {
            for (String parameter : req.getFilter().split("&")) {
                if (parameter.startsWith("keyword=")) {
                    text = URLDecoder.decode(parameter.substring(8), StandardCharsets.UTF_8);
                }
            }
        }
        List<String> wanted = words(text);
        List<ProductInfo.ProductV2> found = new ArrayList<>();
        for (ProductInfo.ProductV2 product : state.products()) {
            StringBuilder described = new StringBuilder(String.join(" ", product.getTitlesList()));
            for (com.bn.gpb.productinfo.ProductInfo.ContributorV1 author : product.getContributorsList()) {
                described.append(' ').append(author.getFirstName()).append(' ').append(author.getMiddleName())
                        .append(' ').append(author.getLastName());
            }
            if (!wanted.isEmpty() && words(described.toString()).containsAll(wanted)) {
                found.add(product);
            }
        }
        int from = Math.min(Math.max(req.getOffset(), 0), found.size());
        int to = req.getLimit() > 0 ? Math.min(from + req.getLimit(), found.size()) : found.size();
        return GpbSearch.SearchResultV2.newBuilder().addAllItems(found.subList(from, to)).setTotal(found.size())
                .setListIdHash(Integer.toHexString(String.join(" ", wanted).hashCode())).setSort(req.getSort())
                .setExpiryTime(System.currentTimeMillis() + 3600000).build();
    }

    /**
     * The products related to the EAN's: a list of the other products of its series, if it is in
     * one, a list for each of its authors with the author's other
     * products (which a search for the author's name lists whole), then one of the other products
     * of its type; each list holds at most the limit asked for, its total counts them all, and a
     * list with no product is left out.
     */
    private PnR.GetRelatedProductsResponseV1 related(PnR.GetRelatedProductsV1 req) throws Refusal {
        ProductInfo.ProductV2 product = product(req.getEan());
        int limit = req.hasLimit() ? req.getLimit() : Integer.MAX_VALUE;
        PnR.GetRelatedProductsResponseV1.Builder response = PnR.GetRelatedProductsResponseV1.newBuilder();
        Set<String> listed = new HashSet<>(Set.of(product.getEan()));
        if (product.getSeriesId() != 0) {
            List<ProductInfo.ProductV2> series = new ArrayList<>();
            for (ProductInfo.ProductV2 other : state.products()) {
                if (!listed.contains(other.getEan()) && other.getSeriesId() == product.getSeriesId()) {
                    series.add(other);
                }
            }
            addRelated(response, listed, "More in " + product.getSeriesTitle(), series, limit, null);
        }
        for (com.bn.gpb.productinfo.ProductInfo.ContributorV1 author : product.getContributorsList()) {
            String name = (author.getFirstName() + " " + author.getLastName()).trim();
            List<ProductInfo.ProductV2> theirs = new ArrayList<>();
            for (ProductInfo.ProductV2 other : state.products()) {
                if (!listed.contains(other.getEan()) && other.getContributorsList().stream()
                        .anyMatch(by -> (by.getFirstName() + " " + by.getLastName()).trim().equals(name))) {
                    theirs.add(other);
                }
            }
            addRelated(response, listed, "More by " + name, theirs, limit, "keyword="
                    + URLEncoder.encode(name, StandardCharsets.UTF_8));
        }
        List<ProductInfo.ProductV2> alike = new ArrayList<>();
        for (ProductInfo.ProductV2 other : state.products()) {
            if (!listed.contains(other.getEan()) && other.getProductType() == product.getProductType()) {
                alike.add(other);
            }
        }
        addRelated(response, listed, "More like this", alike, limit, null);
        return response.build();
    }

    /** A list of related products (none when empty), searchable whole by the filter where one is given. */
    private static void addRelated(PnR.GetRelatedProductsResponseV1.Builder response, Set<String> listed,
            String description, List<ProductInfo.ProductV2> products, int limit, String filter) {
        if (products.isEmpty()) {
            return;
        }
        products.forEach(product -> listed.add(product.getEan()));
        GpbSearch.ListDetailsProducts.Builder list = GpbSearch.ListDetailsProducts.newBuilder().setDescription(description)
                .addAllProduct(products.subList(0, Math.min(Math.max(limit, 0), products.size())))
                .setTotal(products.size());
        if (filter != null) {
            list.setEndpoint(GPBAppConstants.Endpoint.SEARCH.getId()).setFilter(filter);
        }
        response.addProductList(list.build());
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    /** Keeps the account's review of the product, under the account holder's name. */
    private CommunityRateReview.WriteReviewResponseV1 writeReview(CloudState.Account account,
            CommunityRateReview.WriteReviewRequestV2 req) throws Refusal {
        product(req.getEan());
        if (!req.hasRating()) {
            throw new Refusal("RV0001", "A review needs a rating");
        }
        state.addReview(req.getEan(), com.bn.gpb.productinfo.ProductInfo.CustomerReviewV2.newBuilder()
                .setFirstName(account.firstName).setLastName(account.lastName).setPenName(account.firstName)
                .setAccountId(String.valueOf(account.id)).setReviewDate(System.currentTimeMillis())
                .setRating(req.getRating().getNumber()).setHeader(req.getReviewHeadline()).setText(req.getReviewText()));
        return CommunityRateReview.WriteReviewResponseV1.newBuilder()
                .setStatus(CommunityRateReview.WriteReviewStatusV1.WRITE_REVIEW_SUCCESS).build();
    }

    /** The product's reviews, newest first, one page of the size asked for (pages count from 0). */
    private com.bn.gpb.productinfo.ProductInfo.CustomerReviewResponseV2 reviews(
            com.bn.gpb.productinfo.ProductInfo.CustomerReviewRequestV1 req) {
        List<com.bn.gpb.productinfo.ProductInfo.CustomerReviewV2> reviews = state.reviews(req.getEan());
        java.util.Collections.reverse(reviews);
        int size = req.getPageSize() > 0 ? req.getPageSize() : reviews.size();
        int from = Math.min(Math.max(req.getPage(), 0) * size, reviews.size());
        return com.bn.gpb.productinfo.ProductInfo.CustomerReviewResponseV2.newBuilder().setTotal(reviews.size())
                .setReviews(com.bn.gpb.productinfo.ProductInfo.CustomerReviewListV2.newBuilder()
                        .addAllReviews(reviews.subList(from, Math.min(from + size, reviews.size())))).build();
    }

    /** Card types that the server takes. */
    private static final String[][] CARD_TYPES = {{"VISA", "Visa"}, {"MC", "MasterCard"}, {"AMEX", "American Express"},
            {"DISC", "Discover"}};

    /** The countries (the JDK's list), the United States' states and the card types of a billing address. */
    private static GpbPurchase.CCMasterDataResponseV1 masterData() {
        GpbPurchase.CCMasterDataResponseV1.Builder response = GpbPurchase.CCMasterDataResponseV1.newBuilder();
        // the US first: the form's states are the US's until another country is chosen
        List<String> countries = new ArrayList<>(Arrays.asList(Locale.getISOCountries()));
        countries.remove("US");
        countries.add(0, "US");
        for (String country : countries) {
            response.addCountries(GpbPurchase.CountryTypeV1.newBuilder().setCountryCode(country)
                    .setCountryName(new Locale("", country).getDisplayCountry(Locale.US)));
        }
        for (String state : ("AL Alabama,AK Alaska,AZ Arizona,AR Arkansas,CA California,CO Colorado,CT Connecticut,"
                + "DE Delaware,DC District of Columbia,FL Florida,GA Georgia,HI Hawaii,ID Idaho,IL Illinois,IN Indiana,"
                + "IA Iowa,KS Kansas,KY Kentucky,LA Louisiana,ME Maine,MD Maryland,MA Massachusetts,MI Michigan,"
                + "MN Minnesota,MS Mississippi,MO Missouri,MT Montana,NE Nebraska,NV Nevada,NH New Hampshire,"
                + "NJ New Jersey,NM New Mexico,NY New York,NC North Carolina,ND North Dakota,OH Ohio,OK Oklahoma,"
                + "OR Oregon,PA Pennsylvania,RI Rhode Island,SC South Carolina,SD South Dakota,TN Tennessee,TX Texas,"
                + "UT Utah,VT Vermont,VA Virginia,WA Washington,WV West Virginia,WI Wisconsin,WY Wyoming").split(",")) {
            response.addStates(GpbPurchase.StateTypeV1.newBuilder().setCountryCode("US")
                    .setStateCode(state.substring(0, 2)).setStateName(state.substring(3)));
        }
        for (String[] type : CARD_TYPES) {
            response.addCcTypes(GpbPurchase.CCTypeV1.newBuilder().setCcType(type[0]).setCcName(type[1]));
        }
        return response.build();
    }

    /**
     * Keeps a card of a known type that has not expired, its number as its last four digits only
     * (the app masks the rest); the account's first card, or one sent as the default, becomes its
     * default.
     */
    private GpbPurchase.AddCreditCardResponseV1 addCard(CloudState.Account account, GpbPurchase.AddCreditCardRequestV1 req)
            throws Refusal {
        GpbPurchase.PaymentTypeV1 card = req.getPaymentType();
        String number = card.getCardNumber().replaceAll("[ -]", "");
        if (Arrays.stream(CARD_TYPES).noneMatch(type -> type[0].equals(card.getType())) || !number.matches("[0-9]{12,19}")) {
            throw new Refusal("CC0001", "The card's type or number is not valid");
        }
        if (card.getExpiredMonth() < 1 || card.getExpiredMonth() > 12
                || YearMonth.of(card.getExpiredYear(), card.getExpiredMonth()).isBefore(YearMonth.now())) {
            throw new Refusal("CC0002", "The card has expired");
        }
        synchronized (state) {
            boolean isDefault = account.cards.isEmpty() || card.getDefault() == 1;
            if (isDefault) {
                for (int i = 0; i < account.cards.size(); i++) {
                    account.cards.set(i, account.cards.get(i).toBuilder().setDefault(0).build());
                }
            }
            account.cards.add(card.toBuilder().setDefault(isDefault ? 1 : 0)
                    .setCardNumber(number.substring(number.length() - 4)).build());
            account.cardAddresses.add(req.getAddress());
        }
        return GpbPurchase.AddCreditCardResponseV1.newBuilder().build();
    }

    /** The account's gift cards, each by the last digits of its number, with its balance. */
    private GpbPurchase.GetGiftCardResponseV1 giftCards(CloudState.Account account) {
        GpbPurchase.GetGiftCardResponseV1.Builder response = GpbPurchase.GetGiftCardResponseV1.newBuilder();
        synchronized (state) {
            for (String number : account.giftCards) {
                response.addGcPaymentResponseV1(GpbPurchase.GCPaymentResponseV1.newBuilder()
                        .setAmountAvailable(state.giftCards.get(number).balance)
                        .setGiftCardNumber(Integer.parseInt(number.substring(Math.max(0, number.length() - 9)))));
            }
        }
        return response.build();
    }

    private GpbPurchase.AddGiftCardResponseV1 addGiftCard(CloudState.Account account, GpbPurchase.AddGiftCardRequestV1 req)
            throws Refusal {
        String number = req.getPaymentType().getGiftCardNumber();
        if (!number.matches("[0-9]{10,19}") || req.getPaymentType().getSecurityPin().isEmpty()) {
            throw new Refusal("GC0001", "The gift card's number or PIN is not valid");
        }
        synchronized (state) {
            CloudState.GiftCard card = state.giftCards.get(number);
            if (card == null || !card.pin.equals(req.getPaymentType().getSecurityPin())) {
                throw new Refusal("GC0003", "No gift card has this number and PIN");
            }
            if (account.giftCards.contains(number)) {
                throw new Refusal("GC0002", "The gift card was added before");
            }
            account.giftCards.add(number);
        }
        return GpbPurchase.AddGiftCardResponseV1.newBuilder().build();
    }
}

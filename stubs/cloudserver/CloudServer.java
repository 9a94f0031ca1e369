package cloudserver;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.reporting.ReportingProtos;
import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.endpoint.GpbEndpoint;
import com.bn.gpb.envelope.Envelope;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.gpb.sync.v2.SyncGPB.AddItemsToLockerRequestV1;
import com.bn.gpb.sync.v2.SyncGPB.AddItemsToLockerResponseV1;
import com.bn.gpb.sync.v2.SyncGPB.AddedItemV1;
import com.bn.gpb.sync.v2.SyncGPB.LibraryItemV2;
import com.bn.gpb.sync.v2.SyncGPB.LibraryV2;
import com.bn.gpb.sync.v2.SyncGPB.SetCurrentReadPositionResponseV1;
import com.bn.gpb.sync.v2.SyncGPB.SetCurrentReadPositionV1;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the cloud service that com.bn.cloud.CloudRequest posts to (the registry value
 * com.bn.device.gpb.server_url). It answers on loopback only. Each POST carries an
 * Envelope.EnvelopeRequestV1 whose command and version name the call and whose payload holds the
 * command's GPB request; the answer is an Envelope.EnvelopeResponseV1 with the command's GPB
 * response as payload, or a GpbCommons.Error. Accounts, devices, synced items (library objects,
 * annotations, bookmarks, reading points) and products are kept in memory (CloudState). Sign-in
 * through outside providers and billing are not rebuilt: SocialLogin is refused and purchases
 * answer unpaid.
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

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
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
            response.setPayload(dispatch(request).toByteString());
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
            case "HeartBeat/1":
                account(request.getAuth());
                return GpbAccount.HeartBeatResponseV1.newBuilder().setStatus(0).build();
            case "GetUTCTime/1":
                account(request.getAuth());
                return GpbAccount.GetUTCTimeResponseV1.newBuilder().setStrUtcTime(
                        Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()).build();
            case "GetSessionKey/1":
                return ReportingProtos.SessionKeyResponseV1.newBuilder()
                        .setSessionKey(account(request.getAuth()).sessionKey).build();
            case "sync/5":
                return sync(account(request.getAuth()), SyncGPB.SyncRequestV1.parseFrom(payload));
            case "SetCurrentReadPosition/1":
                return setReadPosition(account(request.getAuth()), SetCurrentReadPositionV1.parseFrom(payload));
            case "CurrentReadPosition/1":
                return readPosition(account(request.getAuth()), SyncGPB.CurrentReadPositionV1.parseFrom(payload));
            case "AddItemsToLocker/1":
                return addToLocker(account(request.getAuth()), AddItemsToLockerRequestV1.parseFrom(payload));
            case "ProductDetails/2":
                return ProductInfo.ProductDetailsResponseV2.newBuilder().setProduct(
                        product(ProductInfo.ProductDetailsRequestV2.parseFrom(payload).getEan())).build();
            case "ProductDetailsList/2":
                return productList(ProductInfo.ProductDetailsListRequestV2.parseFrom(payload));
            case "SocialLogin/1":
                throw new Refusal("SOCIAL", "Sign-in through outside providers is not available");
            case "Purchase/2":
            case "PurchaseCheck/1":
                throw new Refusal("UNPAID", "Billing is not available: nothing is paid");
            default:
                throw new Refusal("COMMAND", "Unknown command " + command);
        }
    }

    /** The account that the envelope's account check names, after its device check is verified. */
    private CloudState.Account account(Envelope.AuthRequestV1 auth) throws Refusal {
        if (auth.hasDeviceCheck() && !state.isDeviceToken(auth.getDeviceCheck().getToken())) {
            throw new Refusal("AD1007", "Invalid device token");
        }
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
        CloudState.Account account = state.createAccount(given.getEmail(), req.getPassword(),
                given.getFirstName(), given.getLastName());
        if (account == null) {
            throw new Refusal("AC0002", "An account with this email exists");
        }
        String deviceToken = state.registerDevice(account, req.getDevice().getSerialNum());
        return GpbAccount.CreateAccountResponseV1.newBuilder().setAccount(accountV1(account))
                .setAccountToken(GpbCommons.AuthTokenV1.newBuilder().setToken(account.userToken))
                .addPartnerToken(partnerToken("DEVICE", deviceToken))
                .addPartnerToken(partnerToken("USER", account.userToken)).build();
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
        String deviceToken = state.registerDevice(account, req.getDevice().getSerialNum());
        return GpbAccount.RegisterAccountDeviceResponseV1.newBuilder().setAccount(accountV1(account))
                .setAccountToken(GpbCommons.AuthTokenV1.newBuilder().setToken(account.userToken))
                .addPartnerToken(partnerToken("DEVICE", deviceToken))
                .addPartnerToken(partnerToken("USER", account.userToken)).build();
    }

    private GpbAccount.UnRegisterAccountDeviceResponseV1 unregister(Envelope.AuthRequestV1 auth) throws Refusal {
        CloudState.Account account = account(auth);
        if (!auth.hasDeviceCheck() || !state.unregisterDevice(account, auth.getDeviceCheck().getToken())) {
            throw new Refusal("AD1007", "Device is not registered to this account");
        }
        return GpbAccount.UnRegisterAccountDeviceResponseV1.newBuilder().setStatus(0).build();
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
            stored.data = item.getData();
            learnProduct(item);
        }
        stored.profileId = item.getProfileId();
        state.touch(account, stored);
        return ack.setGuid(stored.guid).setStatus(SyncGPB.SyncStatus.SUCCESS_STATUS).setModTime(stored.modTime).build();
    }

    /** A synced library object tells the server about its product. */
    private void learnProduct(SyncGPB.SyncItem item) {
        if (item.getCategoryType() != SyncGPB.SyncCategoryType.LIBRARYOBJECT) {
            return;
        }
        try {
            ProductInfo.LibraryProductV2 product = LibraryV2.parseFrom(item.getData()).getLibrary().getItem();
            if (product.hasEan()) {
                state.putProduct(product);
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

    /** Adds each EAN to the account's library as a library object, which the next sync hands on. */
    private AddItemsToLockerResponseV1 addToLocker(CloudState.Account account, AddItemsToLockerRequestV1 req) {
        AddItemsToLockerResponseV1.Builder response = AddItemsToLockerResponseV1.newBuilder();
        for (String ean : req.getEanList()) {
            ProductInfo.LibraryProductV2 product = state.product(ean);
            LibraryItemV2 libraryItem = LibraryItemV2.newBuilder().setProductEan(ean).setIsSampleEan(true)
                    .setDateAdded(System.currentTimeMillis())
                    .setItem(product != null ? product : ProductInfo.LibraryProductV2.newBuilder().setEan(ean).build())
                    .build();
            SyncGPB.SyncItem item = SyncGPB.SyncItem.newBuilder().setLuid(ean).setAction(SyncGPB.SyncAction.ADD)
                    .setCategoryType(SyncGPB.SyncCategoryType.LIBRARYOBJECT).setProfileId(req.getProfileid())
                    .setData(LibraryV2.newBuilder().setLibrary(libraryItem).setDefaultProfileId(req.getProfileid())
                            .build().toByteString()).build();
            CloudState.Item stored = account.items.get(apply(account, item).getGuid());
            response.addItem(AddedItemV1.newBuilder().setEan(ean).addItems(stored.toSyncItem(SyncGPB.SyncAction.ADD)));
        }
        return response.build();
    }

    private ProductInfo.ProductV2 product(String ean) throws Refusal {
        ProductInfo.LibraryProductV2 known = state.product(ean);
        if (known == null) {
            throw new Refusal("PD0001", "Unknown product " + ean);
        }
        ProductInfo.ProductV2.Builder product = ProductInfo.ProductV2.newBuilder().setEan(ean)
                .addAllTitles(known.getTitlesList());
        if (known.hasPublisher()) {
            product.setPublisher(known.getPublisher());
        }
        if (known.hasShortSynopsis()) {
            product.setShortSynopsis(known.getShortSynopsis());
        }
        if (known.hasPageCount()) {
            product.setPageCount(known.getPageCount());
        }
        return product.build();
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
}

package cloudserver;

import com.bn.gpb.account.GpbPurchase;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.google.protobuf.ByteString;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the cloud service's storage: accounts (with their security question and answer,
 * password resets, payment cards and the gift cards they added), their registered devices, the
 * synced items of each account (library objects, annotations, bookmarks, reading points,
 * profiles, ...), the gift cards given to the server with their balances, the products that
 * were given to the server or that synced library items named, the files of products, and the
 * reviews of each product. Held in memory; a restart forgets all.
 */
class CloudState {

    static class Account {
        final long id;
        final String email;
        String password;
        final String firstName;
        final String lastName;
        int securityQuestionId;
        String securityAnswer;
        /** When each password-reset email was asked for (PasswordResetEmail). */
        final List<Long> passwordResetEmails = new ArrayList<>();
        /** The primary profile, made with the account. */
        long primaryProfileId;
        /** Credit cards with their billing addresses, in the order added; one is the default. */
        final List<GpbPurchase.PaymentTypeV1> cards = new ArrayList<>();
        final List<GpbPurchase.AddressV1> cardAddresses = new ArrayList<>();
        /** Gift card numbers the account added. */
        final List<String> giftCards = new ArrayList<>();
        /** Download failures the devices reported: EAN to the URL that failed. */
        final Map<String, String> downloadFailures = new HashMap<>();
        /** Device serial number to the user token issued to that device at its sign-in. */
        final Map<String, String> userTokens = new HashMap<>();
        /**
         * Key of the account's listening sessions (audiobook playback), handed out by GetSessionKey
         * until it expires (epoch milliseconds); a request after that gets a new key.
         */
        String sessionKey;
        long sessionKeyExpiry;
        /** Device serial number to that device's token. */
        final Map<String, String> devices = new HashMap<>();
        /** Synced items by GUID; a deleted item stays as a tombstone so other devices hear of it. */
        final Map<String, Item> items = new LinkedHashMap<>();
        long anchor;

        Account(long id, String email, String password, String firstName, String lastName) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        String hash() {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(email.getBytes(StandardCharsets.UTF_8));
                return String.format("%040x", new BigInteger(1, digest));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static class Item {
        final String guid;
        final SyncGPB.SyncCategoryType category;
        /** The LUID the item was made with, which the account's other devices receive it under. */
        String luid;
        ByteString data;
        long profileId;
        long modTime;
        /** The anchor of the item's first change: later anchors hear of it as an ADD. */
        long created;
        boolean deleted;

        Item(String guid, SyncGPB.SyncCategoryType category) {
            this.guid = guid;
            this.category = category;
        }

        SyncGPB.SyncItem toSyncItem(SyncGPB.SyncAction action) {
            SyncGPB.SyncItem.Builder b = SyncGPB.SyncItem.newBuilder().setGuid(guid).setCategoryType(category)
                    .setAction(action).setModTime(modTime).setProfileId(profileId);
            if (data != null) {
                b.setData(data);
            }
            if (luid != null) {
                b.setLuid(luid);
            }
            return b.build();
        }
    }

    static class GiftCard {
        final String pin;
        final float balance;

        GiftCard(String pin, float balance) {
            this.pin = pin;
            this.balance = balance;
        }
    }

    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<Long, Account> accountsById = new HashMap<>();
    /** Devices registered by themselves (EndpointRegister): serial number to device token. */
    private final Map<String, String> endpoints = new HashMap<>();
    /** Products by EAN, in the order they became known. */
    private final Map<String, ProductInfo.ProductV2> products = new LinkedHashMap<>();
    /** Product files by EAN, which the server delivers to entitled devices. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Customer reviews by product EAN, oldest first. */
    private final Map<String, List<com.bn.gpb.productinfo.ProductInfo.CustomerReviewV2>> reviews = new HashMap<>();
    /** Editorial reviews by product EAN, in the order they were given. */
    final Map<String, List<com.bn.gpb.productinfo.ProductInfo.EditorialReviewV1>> editorialReviews = new HashMap<>();
    /** Gift cards that were given to the server, by number: their PIN and balance. */
    final Map<String, GiftCard> giftCards = new HashMap<>();
    /** The security questions that sign-up offers, by id. */
    final Map<Integer, String> securityQuestions = new LinkedHashMap<>();
    private long nextAccountId = 1;
    private long nextGuid = 1;
    private long nextProfileId = 1;
    private long nextDeliveryId = 1;
    private int nextReviewId = 1;

    CloudState() {
        String[] questions = {"What is your favourite colour?", "What was the name of your first pet?",
                "In what city were you born?", "What was the name of your first school?"};
        for (int i = 0; i < questions.length; i++) {
            securityQuestions.put(i + 1, questions[i]);
        }
    }

    synchronized Account createAccount(String email, String password, String firstName, String lastName) {
        if (accountsByEmail.containsKey(email)) {
            return null;
        }
        Account account = new Account(nextAccountId++, email, password, firstName, lastName);
        accountsByEmail.put(email, account);
        accountsById.put(account.id, account);
        return account;
    }

    /** The account whose email and password match, or null. */
    synchronized Account signIn(String email, String password) {
        Account account = accountsByEmail.get(email);
        return account != null && account.password.equals(password) ? account : null;
    }

    /**
     * Registers (or registers again) a device on the account, issuing it new device and user tokens
     * ({device, user}); the account's other devices keep theirs.
     */
    synchronized String[] registerDevice(Account account, String serial) {
        String[] tokens = {UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        account.devices.put(serial, tokens[0]);
        account.userTokens.put(serial, tokens[1]);
        return tokens;
    }

    /** Registers a device by itself (its own registration, before any account): its new token. */
    synchronized String registerEndpoint(String serial) {
        String deviceToken = UUID.randomUUID().toString();
        endpoints.put(serial, deviceToken);
        return deviceToken;
    }

    synchronized Account accountFor(long accountId, String userToken) {
        Account account = accountsById.get(accountId);
        return account != null && userToken != null && account.userTokens.containsValue(userToken) ? account : null;
    }

    synchronized boolean isDeviceToken(String token) {
        if (endpoints.containsValue(token)) {
            return true;
        }
        for (Account account : accountsById.values()) {
            if (account.devices.containsValue(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the account's device whose check the request carries: its serial with its own endpoint
     * token (what the device sends) or the device token the account issued; its user token goes with it.
     */
    synchronized boolean unregisterDevice(Account account, String serial, String deviceToken) {
        boolean own = deviceToken.equals(endpoints.get(serial)) || deviceToken.equals(account.devices.get(serial));
        boolean removed = own && account.devices.remove(serial) != null;
        if (removed) {
            account.userTokens.remove(serial);
        }
        return removed;
    }

    synchronized String newGuid() {
        return "G" + nextGuid++;
    }

    /** Stamps the item with the account's next anchor, the time other devices sync it from. */
    synchronized void touch(Account account, Item item) {
        item.modTime = ++account.anchor;
        if (item.created == 0) {
            item.created = item.modTime;
        }
        account.items.remove(item.guid);
        account.items.put(item.guid, item);
    }

    synchronized List<Item> changedSince(Account account, SyncGPB.SyncCategoryType category, long anchor) {
        List<Item> changed = new ArrayList<>();
        for (Item item : account.items.values()) {
            if (item.category == category && item.modTime > anchor) {
                changed.add(item);
            }
        }
        return changed;
    }

    /** How long a listening-session key holds. */
    static final long SESSION_KEY_LIFETIME = 24 * 60 * 60 * 1000L;

    /** The account's session key, a new one once the last has expired. */
    synchronized Account issueSessionKey(Account account) {
        long now = System.currentTimeMillis();
        if (account.sessionKey == null || account.sessionKeyExpiry <= now) {
            account.sessionKey = UUID.randomUUID().toString();
            account.sessionKeyExpiry = now + SESSION_KEY_LIFETIME;
        }
        return account;
    }

    synchronized long newProfileId() {
        return nextProfileId++;
    }

    synchronized long newDeliveryId() {
        return nextDeliveryId++;
    }

    synchronized void putProduct(ProductInfo.ProductV2 product) {
        products.put(product.getEan(), product);
    }

    /** A product that a synced library item named, kept unless the server holds it already. */
    synchronized void learnProduct(ProductInfo.ProductV2 product) {
        products.putIfAbsent(product.getEan(), product);
    }

    synchronized ProductInfo.ProductV2 product(String ean) {
        return products.get(ean);
    }

    /**
     * The product whose free sample the EAN is, or null: an EAN of a product that has a price is
     * none, whichever product names it.
     */
    synchronized ProductInfo.ProductV2 sampleOf(String ean) {
        if (products.containsKey(ean) && products.get(ean).getOnlinePrice() != 0) {
            return null;
        }
        for (ProductInfo.ProductV2 product : products.values()) {
            if (ean.equals(product.getSampleEan()) && !ean.equals(product.getEan())) {
                return product;
            }
        }
        return null;
    }

    synchronized List<ProductInfo.ProductV2> products() {
        return new ArrayList<>(products.values());
    }

    synchronized void putFile(String ean, byte[] file) {
        files.put(ean, file);
    }

    synchronized byte[] file(String ean) {
        return files.get(ean);
    }

    /** Keeps a review of the product under the next review id. */
    synchronized com.bn.gpb.productinfo.ProductInfo.CustomerReviewV2 addReview(String ean, com.bn.gpb.productinfo.ProductInfo.CustomerReviewV2.Builder review) {
        com.bn.gpb.productinfo.ProductInfo.CustomerReviewV2 kept = review.setReviewId(nextReviewId++).build();
        reviews.computeIfAbsent(ean, e -> new ArrayList<>()).add(kept);
        return kept;
    }

    synchronized List<com.bn.gpb.productinfo.ProductInfo.CustomerReviewV2> reviews(String ean) {
        return new ArrayList<>(reviews.getOrDefault(ean, List.of()));
    }

    synchronized Account accountByEmail(String email) {
        return accountsByEmail.get(email);
    }
}

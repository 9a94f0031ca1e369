/*
 * Reads and writes name/value records of a device registry served by a content provider, with a
 * static in-memory cache in front of the reads. Getters go through queryRegistry, which caches one
 * key at a time, or all user-account rows at once for keys with the user prefix. Writes go through
 * writeValue, which clears the whole cache and then updates the matching row, or inserts one when
 * none matched. Tokens and hashes are encrypted with ValueCipher before writing and decrypted
 * after reading. ServerEnvironment builds the server URL and environment-label settings for each
 * named environment.
 */
package com.lorvoro.app;

import auth.AuthenticationManager;
import auth.UserData;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bn.nook.cloud.iface.Log;

import cipher.ValueCipher;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import debug.DebugConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public abstract class DeviceManager {
    /**
     * Writes, upserts and the user-data delete use this URI, while reads use registryUri; the two
     * differ only in the notify query parameter.
     */
    public static final Uri notifyUri = Uri.parse("content://com.lorvoro.app.lib.providers.devicemanager/registry?notify=true");
    public static final Uri registryUri = Uri.parse("content://com.lorvoro.app.lib.providers.devicemanager/registry?notify=false");
    /**
     * Rows here carry an encrypted "hash" column; getCCHashes reads them all and addTeltaVia
     * appends new ones.
     */
    public static final Uri teltaViaUri = Uri.parse("content://com.lorvoro.app.lib.providers.devicemanager/cc_hash_data_tink");
    /**
     * Maps registry names to values. It holds only non-null values, is guarded by synchronizing on
     * the map itself, and is fully cleared by every write path here.
     */
    private static final LinkedHashMap<String, String> cache = new LinkedHashMap<>();

    /**
     * The caches are cleared before the update so later reads refetch. The key is passed both as
     * the value's column and as the selection, and any exception is printed and swallowed.
     */
    public static void setRefigureField(Context ctx, String value) {
        clearCache();
        ContentValues values = new ContentValues();
        values.put("DEVICE_MANAGER_REFIGURE_FIELD", value);
        try {
            ctx.getApplicationContext().getContentResolver().update(registryUri, values, "DEVICE_MANAGER_REFIGURE_FIELD", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The env value is stored in the properties store under "env_config" only after the provider
     * update returns. If the update throws, that step is skipped and the exception is only
     * printed.
     */
    public static void setEnvironment(Context ctx, String env, boolean notify) {
        clearCache();
        ContentValues values = new ContentValues();
        values.put("DEVICE_MANAGER_SET_ENVIRONMENT", env);
        try {
            ctx.getApplicationContext().getContentResolver().update(registryUri, values, "DEVICE_MANAGER_SET_ENVIRONMENT", null);
            NookPropertiesStore.setProperty(ctx, "env_config", env);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller must hold the cache lock; its only caller, queryRegistry, does. Every row whose
     * name starts with the user prefix is put into the cache. Entries already cached are
     * overwritten but never removed.
     */
    private static void loadAccountUserData(@Nullable Context ctx) {
        if (ctx == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(registryUri, new String[]{"name", "value"}, "name like 'com.bn.authentication.acctmgr.user%'", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameCol = cursor.getColumnIndex("name");
                int valueCol = cursor.getColumnIndex("value");
                do {
                    cache.put(cursor.getString(nameCol), cursor.getString(valueCol));
                }
                while (cursor.moveToNext());
            }
        } catch (SQLiteException sqe) {
            Log.d("DeviceUtils", "Unable to query device manager for queryAccountUserData()." , sqe);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Reads straight from the given database's registry table, bypassing both the provider and the
     * cache. A missing row or any exception (which is logged) gives null.
     */
    public static String readRegistryRecord(SQLiteDatabase db, String key){
        String value = null;
        try {
            Cursor cursor = db.query("registry", new String[]{"value"}, "name=?", new String[]{key}, null, null, null);
            if(cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        value = cursor.getString(cursor.getColumnIndex("value"));
                    }
                }finally {
                    cursor.close();
                }
            }
        }catch(Exception e){
            Log.e("DeviceUtils" , "readRegistryRecord error: " + e );
        }
        return value;
    }

    /**
     * Returns true only when the provider reports at least one deleted user row. The cache is
     * cleared even when nothing was deleted.
     */
    public static boolean clearAccountUserData(Context ctx) {
        synchronized (cache){
            cache.clear();
        }
        if (ctx.getContentResolver().delete(notifyUri, "name like 'com.bn.authentication.acctmgr.user%'", null) > 0) {
            return true;
        }
        return false;
    }

    public static void clearSessionExpiry(Context ctx) {
        // The expiry is overwritten with an empty string rather than deleted, so getSessionExpiry
        // then returns "", the same as when no row exists.
        setValue(ctx, "com.bn.authentication.acctmgr.device.session.expiry", "");
    }

    /**
     * Adds a hash only if its plaintext is not already stored; a null context or null hash does
     * nothing.
     */
    public static void addTeltaVia(Context context, String hash) {
        if (context == null || hash == null) {
            return;
        }
        // Duplicates are checked against the decrypted values that getCCHashes returns, so a
        // stored hash is matched by its plaintext.
        Vector<String> currentHashes = getCCHashes(context);
        if (!currentHashes.contains(hash)) {
            ContentValues cv = new ContentValues();
            cv.put("hash", ValueCipher.encrypt(context, hash));
            Uri uri = context.getContentResolver().insert(teltaViaUri, cv);
            if (uri == null) {
                Log.d("DeviceUtils", "setTeltaVia: URI is NULL");
            } else {
                if (DebugConfig.enabled) {
                    Log.d("DeviceUtils", "setTeltaVia: Inserted: " + uri.toString());
                }
            }
        }
    }

    public static void setAkamaiEnv(Context context, String platform) {
        setValue(context, "com.bn.device.cloud.akamai_env", platform);
    }

    /**
     * Public entry for plain, unencrypted writes; writeValue does the work.
     */
    public static void setValue(Context context, String key, String value) {
        writeValue(context, key, value);
    }

    /**
     * A null context or key does nothing, while a null value is written as a null column value.
     */
    private static void writeValue(@Nullable Context ctx, @Nullable String key, @Nullable String value) {
        if (ctx == null || key == null) {
            return;
        }
        // The whole cache is dropped rather than a single key, so every later read refetches from
        // the provider.
        synchronized (cache) {
            cache.clear();
        }
        ContentValues cv = new ContentValues();
        cv.put("name", key);
        cv.put("value", value);

        try {
            ContentResolver cr = ctx.getContentResolver();
            // Upsert: if the update matches no row (returns 0), the same name/value pair is
            // inserted. For example, the first setServerUrl on an empty registry inserts, and
            // later calls update.
            if (cr.update(notifyUri, cv, "name=?", new String[]{key}) == 0) {
                cr.insert(notifyUri, cv);
            }
        } catch (SQLiteFullException e) {
            Log.e("DeviceUtils", " Exception updating device manager db : Name: " + key + " value: " + value, e);
        }
    }

    /**
     * The token is encrypted before storage; getAuthToken reverses this on read.
     */
    public static void setAuthToken(Context ctx, String authtoken) {
        authtoken = ValueCipher.encrypt(ctx, authtoken);
        setValue(ctx, "com.bn.authentication.acctmgr.device.authtoken_tink", authtoken);
    }

    public static void setInstoreServerUrl(Context ctx, String url) {
        setValue(ctx, "com.bn.device.gpb.instore_server_url", url);
    }

    public static void setServerUrl(Context ctx, String url) {
        setValue(ctx, "com.bn.device.gpb.server_url", url);
    }

    /**
     * The stored value is the hex form of the SHA-1 digest of the input's UTF-8 bytes, encrypted.
     * A null input throws NullPointerException. If SHA-1 is unavailable, the exception is printed
     * and nothing is written.
     */
    public static void setPrivateKeyHash(Context ctx, String inputString) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(inputString.getBytes(StandardCharsets.UTF_8));
            String newKey = NookSystemUtils.toHexString(digest.digest());
            inputString = ValueCipher.encrypt(ctx, newKey);
            writeValue(ctx, "com.bn.device.system.private_key_hash_tink", inputString);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static void setPurchaseAllowType(Context ctx, String shopallowed) {
        setValue(ctx, "com.bn.device.cloud.purchase_allow_type", shopallowed);
    }

    public static void setReadoutsBaseUrl(Context ctx, String url) {
        setValue(ctx, "com.bn.device.cloud.readouts.base.url", url);
    }

    public static void setReadoutsContentUrl(Context ctx, String url) {
        setValue(ctx, "com.bn.device.cloud.readouts.content.url", url);
    }

    public static void setReadoutsImageUrl(Context ctx, String url) {
        setValue(ctx, "com.bn.device.cloud.readouts.image.url", url);
    }

    public static void setReadoutsManifestUrl(Context ctx, String url) {
        setValue(ctx, "com.bn.device.cloud.readouts.manifest.url", url);
    }

    public static void setShopBaseUrl(Context ctx, String url) {
        setValue(ctx, "com.bn.device.cloud.shop.base.url", url);
    }

    /**
     * The key carries the user prefix, so reads of it go through the bulk user-row load in
     * queryRegistry.
     */
    public static void setUserAuthToken(Context ctx, String authtoken) {
        authtoken = ValueCipher.encrypt(ctx, authtoken);
        setValue(ctx, "com.bn.authentication.acctmgr.user.authtoken_tink", authtoken);
    }

    /**
     * Also clears the properties store's cache, so both stores are reread after this call.
     */
    public static void clearCache() {
        NookPropertiesStore.clearCache();
        synchronized (cache) {
            cache.clear();
        }
    }

    /**
     * A null data argument makes the method fetch the device's user data. An account id of -1 is
     * treated as unset and replaced by the deferred account id.
     */
    public static long getAccountId(Context ctx, UserData data) {
        if(data == null){
            data = AuthenticationManager.create(ctx).getDevice();
        }
        long accountId = data.getAccountId();
        if(accountId == -1L){
            accountId = DeferredConfig.getDeferredAccountId(ctx);
        }
        return accountId;
    }

    public static String getAndroidId(Context ctx) {
        return queryRegistry(ctx, "com.bn.device.system.android_id");
    }

    public static String getSessionExpiry(Context ctx) {
        return queryValue(ctx, "com.bn.authentication.acctmgr.device.session.expiry");
    }

    /**
     * Reads a single value directly from the device manager without using the cache.
     */
    private static String queryValue(Context ctx, String keyValue) {
        // Starts as "", so a missing row and a query failure both return an empty string rather
        // than null.
        String result = "";
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(registryUri, new String[]{"value"}, "name=?", new String[]{keyValue}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            }
        } catch (SQLiteException sqe) {
            Log.d("DeviceUtils", "Unable to query device manager. key: " + keyValue , sqe);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    public static String getSessionKey(Context ctx) {
        return queryValue(ctx, "com.bn.authentication.acctmgr.device.sessionkey");
    }

    /**
     * Returns an empty vector for a null context or any failure, which is logged. Rows whose
     * decrypted hash is empty are skipped.
     */
    public static Vector<String> getCCHashes(Context context) {
        Vector<String> result = new Vector<>();
        if (context == null) {
            return result;
        }
        ContentResolver cr = context.getContentResolver();
        try {
            Cursor c = cr.query(teltaViaUri, null, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        do {
                            int index = c.getColumnIndex("hash");
                            String hash = c.getString(index);
                            hash = ValueCipher.decrypt(context, hash);
                            if (!TextUtils.isEmpty(hash)) {
                                result.add(hash);
                            }
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Exception e) {
            Log.d("DeviceUtils", "getCCHashes: " + e);
        }
        return result;
    }


    public static String getAkamaiEnv(Context ctx) {
        return queryRegistry(ctx, "com.bn.device.cloud.akamai_env");
    }

    /**
     * Same fallback pattern as getAccountId, except that a null customer id, not -1, triggers the
     * deferred value.
     */
    public static String getCustomerId(Context ctx, UserData data) {
        if(data == null){
            data = AuthenticationManager.create(ctx).getDevice();
        }
        String customerId = data.getCustomerId();
        if(customerId == null){
            customerId = DeferredConfig.getDeferredCustomerId(ctx);
        }
        return customerId;
    }

    /**
     * Goes through the cache, so a value written outside this class stays stale until a write or
     * clearCache here.
     */
    public static String getValue(Context ctx, String key) {
        return queryRegistry(ctx, key);
    }

    public static String getServerUrl(Context ctx) {
        return queryRegistry(ctx, "com.bn.device.gpb.server_url");
    }

    /**
     * Reads the encrypted row through the cache and decrypts it; the stored form comes from
     * setAuthToken.
     */
    public static String getAuthToken(Context ctx) {
        return ValueCipher.decrypt(ctx, getValue(ctx, "com.bn.authentication.acctmgr.device.authtoken_tink"));
    }

    public static int getPurchaseAllowType(Context ctx) {
        String value = queryRegistry(ctx, "com.bn.device.cloud.purchase_allow_type");
        // A missing or empty value gives 1; "3" gives 3. Non-numeric text throws
        // NumberFormatException.
        return !TextUtils.isEmpty(value) ? Integer.valueOf(value).intValue() : 1;
    }

    public static String getInstoreServerUrl(Context ctx) {
        return queryRegistry(ctx, "com.bn.device.gpb.instore_server_url");
    }

    public static String getModel(Context ctx) {
        return queryRegistry(ctx, "com.bn.device.system.model");
    }

    /**
     * Decrypts the stored hash when present and otherwise returns a fixed built-in string.
     * hasPrivateKeyHash tells the two cases apart.
     */
    public static String getPrivateKeyHash(Context ctx) {
        String encrypted = queryRegistry(ctx, "com.bn.device.system.private_key_hash_tink");
        if (encrypted != null) {
            return ValueCipher.decrypt(ctx, encrypted);
        }
        return "YWFqYWxqYXNkMDJxNWhoamhxNDZoa2xobEFTSERHQTg3MDEyNzIzMjEzMzAzNDQ";
    }

    public static String getProductDeviceId(Context ctx) {
        return queryRegistry(ctx, "com.bn.authentication.acctmgr.device.product_deviceid");
    }

    /** A registry that holds no source id leaves it to the device's profile. */
    public static String getSourceId(Context ctx) {
        String sourceId = queryRegistry(ctx, "SOURCE_ID");
        return sourceId != null ? sourceId : DeviceUtils.getCurrentDevice().getSourceId(ctx);
    }

    public static String getCustomerVendor(Context ctx) {
        return queryRegistry(ctx, "persist.nook.cust.vendor");
    }

    public static String getSerialNumber(Context ctx) {
        return queryRegistry(ctx, "com.bn.device.system.serial_number");
    }

    /**
     * A missing value gives "" instead of null.
     */
    public static String getShopBaseUrl(Context ctx) {
        String url = queryRegistry(ctx, "com.bn.device.cloud.shop.base.url");
        if (url == null) {
            url = "";
        }
        return url;
    }

    /**
     * Uses the user-prefixed key, so the first read loads every user row into the cache.
     */
    public static String getUserAuthToken(Context ctx) {
        return ValueCipher.decrypt(ctx, getValue(ctx, "com.bn.authentication.acctmgr.user.authtoken_tink"));
    }

    public static String getUuid(Context ctx) {
        return queryRegistry(ctx, "com.bn.device.system.uuid");
    }

    /**
     * Returns null for a null context or key. Otherwise the cached value is returned, or the value
     * fetched on a cache miss. The whole lookup holds the cache lock.
     */
    private static String queryRegistry(@Nullable Context ctx,@Nullable String key) {
        if(ctx == null || key == null ){
            return null;
        }
        synchronized (cache) {
            if (!cache.containsKey(key)) {
                // User-prefixed keys fill the cache with every user row in one query. If the
                // requested key is not among those rows, null is returned and the next call
                // queries again.
                if (key.startsWith("com.bn.authentication.acctmgr.user")) {
                    loadAccountUserData(ctx);
                } else {
                    Cursor cursor = null;
                    String data = null;
                    try {
                        cursor = ctx.getContentResolver().query(registryUri, new String[]{"value"}, "name=?", new String[]{key}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            data = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                        }
                    } catch (SQLiteException sqe) {
                        Log.d("DeviceUtils", "Unable to query device manager. key: " + key, sqe);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Only non-null results are cached, so a key with no row is re-queried on
                    // every call.
                    if (data != null) {
                        cache.put(key, data);
                    }
                }
            }
            return cache.get(key);
        }
    }

    /**
     * Does device contain private key hash. {@link #getPrivateKeyHash(Context)}.
     */
    public static boolean hasPrivateKeyHash(Context ctx){
        // Goes through the cache, so the answer matches what getPrivateKeyHash sees as present.
        String data = queryRegistry(ctx, "com.bn.device.system.private_key_hash_tink");
        return data != null;
    }

    /**
     * Does device contain PurchaseAllowType. {@link #getPurchaseAllowType(Context)}.
     */
    public static boolean hasPurchaseAllowType(Context ctx){
        // True only when a row exists; getPurchaseAllowType would otherwise fall back to 1.
        String data = queryRegistry(ctx, "com.bn.device.cloud.purchase_allow_type");
        return data != null;
    }

    /**
     * Each constant puts the same three registry keys into a map: server URL, in-store server URL
     * and environment label.
     */
    public enum ServerEnvironment {
        bncs{
            void fillValues(String machineName, LinkedHashMap<String, String> map){
                map.put("com.bn.device.gpb.server_url", "https://bncs.cloud.example/bncloud/serviceD?version=1");
                map.put("com.bn.device.gpb.instore_server_url", "https://bncsis.cloud.example/bncloud/serviceDI");
                map.put("com.bn.device.cloud.akamai_env", "Cloud");
            }
        },
        bncs_b{
            void fillValues(String machineName, LinkedHashMap<String, String> map){
                map.put("com.bn.device.gpb.server_url", "https://bncs-pb.cloud.example/bncloud/serviceD?version=1");
                map.put("com.bn.device.gpb.instore_server_url", "https://bncs-b.cloud.example/bncloud/serviceGI");
                map.put("com.bn.device.cloud.akamai_env", "Cloud");
            }
        },
        csdev{
            void fillValues(String machineName, LinkedHashMap<String, String> map){
                map.put("com.bn.device.gpb.server_url", "https://csdev.cloud.example/bncloud/serviceD?version=1");
                map.put("com.bn.device.gpb.instore_server_url", "https://csdevis.cloud.example/bncloud/serviceGI");
                map.put("com.bn.device.cloud.akamai_env", "Cloud-Dev");
            }
        },
        csqa{
            void fillValues(String machineName, LinkedHashMap<String, String> map){
                map.put("com.bn.device.gpb.server_url", "https://csqa.cloud.example/bncloud/serviceD?version=1");
                map.put("com.bn.device.gpb.instore_server_url", "https://bncsinstoreqa.cloud.example/bncloud/serviceGI");
                map.put("com.bn.device.cloud.akamai_env", "Cloud-QA");
            }
        },
        csqa2{
            void fillValues(String machineName, LinkedHashMap<String, String> map){
                map.put("com.bn.device.gpb.server_url", "https://csqa2.cloud.example/bncloud/serviceD?version=1");
                map.put("com.bn.device.gpb.instore_server_url", "https://bncsinstoreqa.cloud.example/bncloud/serviceGI");
                map.put("com.bn.device.cloud.akamai_env", "Cloud-QA2");
            }
        },
        special{
            void fillValues(String machineName, LinkedHashMap<String, String> map){
                map.put("com.bn.device.gpb.server_url", "{machine_name}".replace("{machine_name}", machineName));
                map.put("com.bn.device.gpb.instore_server_url", "https://csdevis.cloud.example/bncloud/serviceGI");
                map.put("com.bn.device.cloud.akamai_env", "Cloud");
            }
        },
        westbury{
            void fillValues(String machineName, LinkedHashMap<String, String> map){
                map.put("com.bn.device.gpb.server_url", "https://bncs-wb.cloud.example/bncloud/serviceD?version=1");
                map.put("com.bn.device.gpb.instore_server_url", "https://bncs-wb.cloud.example/bncloud/serviceGI");
                map.put("com.bn.device.cloud.akamai_env", "Cloud");
            }
        };

        /**
         * machineName is used only by the special constant; the others ignore it.
         */
        abstract void fillValues(String machineName, LinkedHashMap<String, String> map);

        /**
         * Builds a fresh map on each call, ordered server URL, in-store URL, environment label.
         */
        public LinkedHashMap<String, String> getValues(String machineName) {
            LinkedHashMap<String, String> result = new LinkedHashMap<>();
            fillValues(machineName, result);
            return result;
        }

        /**
         * List of environments fit for display to user.
         */
        public static List<String> getCannedListForUI() {
            // Follows declaration order and skips special: bncs, bncs_b, csdev, csqa, csqa2,
            // westbury.
            List<String> result = new ArrayList<>();
            for(ServerEnvironment env: values()){
                if(env != special){
                    result.add(env.name());
                }
            }
            return result;
        }
    }

}

/*
 * Finds dictionary definitions in a local dictionary database, reached through content provider
 * URIs that carry the database path as a dbName query parameter, and tracks which dictionary
 * product is the default. The constructor takes defaultEan from shared preferences or, failing
 * that, from the first dictionary product; addWord replaces it. formatEntry derives the database
 * path from defaultEan into the database field, checks it, and runs performLookup, which tries the
 * lowercase term and then a diacritic-stripped form, each time joining the term's own definition
 * with its root word's. A found definition goes into the lookup history when the entry has a word
 * key, and corruption errors delete the databases and remove the default dictionary through the
 * lookup manager. getDefinition and the query helpers use whatever path the most recent
 * formatEntry call stored.
 */
package app.annotations;

import nook.data.AppContext;
import nook.data.DictionaryManager;
import nook.data.EfigsInflectionsContract;
import nook.data.EfigsWordsContract;
import nook.data.LookupEntry;
import nook.data.NookMetadataContract;
import nook.data.Book;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import app.cursor.ProductQueryHelper;
import app.support.FileUtils2;
import app.annotations2.BookFiles;
import entitlement.ProductUris;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CollectionUtils;
import com.bn.nook.util.CrashTracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import debug.DebugConfig;

public class DictionaryLookupStorage implements DictionaryManager {

    private final Context context;
    private final AppContext config;

    /** A shared reference to the content provider. */
    private final ContentResolver resolver;
    
    /**
     * Null until formatEntry runs; every dbName parameter built by the query methods comes from
     * this field.
     */
    private String database;
    /**
     * Set by getDefaultEan and addWord. An empty value makes formatEntry return null before it
     * touches any database.
     */
    private String defaultEan;

	public DictionaryLookupStorage(Context context, AppContext config) {
        this.context = context;
        this.config = config;
		this.resolver = context.getContentResolver();
		// Called for its side effect of filling defaultEan. This can run a product query and write
		// the preference during construction.
		getDefaultEan();
	}

    /**
     * Example: for "Café" the first attempt looks up "café". If that yields nothing, NFD splits é
     * into e plus a combining accent, the regex drops every non-ASCII character, and "cafe" is
     * tried. Returns the definition text, or null when both attempts come back empty.
     */
    private String performLookup(final LookupEntry lookup) {
        Log.d("DictionaryLookupStorageImpl", "performLookup: doEfigsDictionaryLookup lookup.getTerm().toLowerCase() = " + lookup.getPronunciation().toLowerCase());
        String defn = lookupPlain(lookup.getPronunciation().toLowerCase());
        
        Log.d("DictionaryLookupStorageImpl", "performLookup: doEfigsDictionaryLookup defn_unnormalized = " + defn);
        if (TextUtils.isEmpty(defn)) {
            // try again with the term stripped of diacritics
            defn = lookupPlain(Normalizer.normalize(lookup.getPronunciation(), Normalizer.Form.NFD)
                    .replaceAll("[^\\p{ASCII}]", "").toLowerCase());
            if (TextUtils.isEmpty(defn))
                defn = "";
        }
		
        Log.d("DictionaryLookupStorageImpl", "performLookup: doEfigsDictionaryLookup defn = " + defn);
        if (!TextUtils.isEmpty(defn)) {
            Log.d("DictionaryLookupStorageImpl", "performLookup: doEfigsDictionaryLookup lookup.getEan() = " + lookup.getWordKey());
            // History is written only for entries with a word key, and only after a definition was
            // found.
            if (!TextUtils.isEmpty(lookup.getWordKey()))
                recordLookup(lookup);
            return defn;
        } else
        	return null;
    }

    /**
     * Logs the problem and leaves a crash breadcrumb, deletes the dictionary databases through
     * BookFiles, then removes the default dictionary through the lookup manager. The application
     * context must implement AppContext.ContextHolder, or the cast throws.
     */
    static private void reportCorruption(final Context context, final ContentResolver resolver,
    		final String database, final String defaultEan) {
    	final String msg = "Dictionary DB is corrupted:" + database;
		CrashTracker.leaveBreadcrumb(msg);
    	Log.e("DictionaryLookupStorageImpl", msg);
        BookFiles.deleteDatabases();
        ((AppContext.ContextHolder)context.getApplicationContext()).getNookCoreContext().getLookupManager().removeWord(defaultEan);
	}

	/**
	 * Looks up the term and its root independently and joins the two definitions with no
	 * separator. For example, a term with definition A whose root has definition B gives "AB".
	 * Never returns null: an unknown term with no root gives an empty string.
	 */
	private String lookupPlain(String term) {
		final String rootWord;
        String defn_term = queryDefinition(term, resolver);
        rootWord = queryRootWord(term, resolver);
        Log.d("DictionaryLookupStorageImpl", "performLookup: doEfigsDictionaryLookupPlain rootWord = " + rootWord);

        String defn_root = null;
        if (rootWord != null) {
            defn_root = queryDefinition(rootWord, resolver);
        }
        
        Log.d("DictionaryLookupStorageImpl", "performLookup: doEfigsDictionaryLookupPlain defn_term = " + defn_term);
        if (defn_term == null)
            defn_term = "";
        Log.d("DictionaryLookupStorageImpl", "performLookup: doEfigsDictionaryLookupPlain defn_root = " + defn_root);
        if (defn_root != null)
            defn_term += defn_root;
        Log.d("DictionaryLookupStorageImpl", "performLookup: doEfigsDictionaryLookupPlain defn = " + defn_term);
        return defn_term;
	}

    /**
     * Trims the term and joins the decompressed definition of every matching row with HTML double
     * line breaks. Returns null when the cursor is null, no row matches, or every definition
     * decompresses to empty text.
     */
    private String queryDefinition(final String term, final ContentResolver resolver) {
        final String query = term != null ? term.trim() : term;
        Uri contentUri = EfigsWordsContract.CONTENT_URI;
        contentUri = contentUri.buildUpon().appendQueryParameter(
                "dbName", database).build();
        
        final String[] projection = new String[1];
        projection[0] = "term";
        Cursor cursor = resolver.query(contentUri, null, projection[0] + "=?",
                new String[] { query } /* selectionArgs */, null /* sortOrder */);
        Log.d("DictionaryLookupStorageImpl", "performLookup: cursor = " + cursor);
        if (cursor == null) {
            return null;
        }
        StringBuilder resultBuilder = null;
        try {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Because the projection is null, the blob is read by its fixed column index 2,
                // which ties this code to the words table's column order.
                byte[] blob = cursor.getBlob(2);
                if (resultBuilder == null) {
                    resultBuilder =
                            new StringBuilder(uncompressDefinition(blob));
                } else {
                    resultBuilder.append("<br><br>");
                    resultBuilder.append(uncompressDefinition(blob));
                }
            } while (cursor.moveToNext());
        }
        } finally {
            // Closing in finally releases the cursor even when reading or decompressing a blob
            // throws.
            cursor.close();
        }
        Log.d("DictionaryLookupStorageImpl", "performLookup: result = " + resultBuilder);
        if (resultBuilder != null && resultBuilder.length() > 0) {
            return resultBuilder.toString();
        } else {
            return null;
        }
    }
    
    /**
     * Prefers the stored preference. When that is missing or empty, takes the first dictionary
     * product in ean order and commits it, so later calls and other processes reuse the same
     * choice.
     */
    private String getDefaultEan() {
        SharedPreferences prefs = context.getSharedPreferences("dictionary_preference", android.content.Context.MODE_MULTI_PROCESS);
        defaultEan = prefs.getString("default_dictionary", null);
        if (DebugConfig.enabled)
            Log.d("DictionaryLookupStorageImpl", "getDefaultEan: mDefaultDictionaryEan = " + defaultEan);
        if (TextUtils.isEmpty(defaultEan)) {
            if (DebugConfig.enabled)
                Log.d("DictionaryLookupStorageImpl", "getDefaultEan: Empty default dictionary ean. Query from PeldaVexProvider...");
            Cursor cursor = queryDictionaryCursor(resolver);
            if (cursor != null && cursor.getCount() > 0) {
                // just take the first one
                cursor.moveToFirst();
                defaultEan = cursor.getString(cursor.getColumnIndex("ean"));
                prefs.edit().putString("default_dictionary", defaultEan).commit();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultEan;
	}
    
	/**
	 * Returns column 2 of the first inflections row whose inflected form equals the term, or null
	 * when there is none. Unlike queryDefinition, this does not trim the term.
	 */
	private String queryRootWord(final String term,
			final ContentResolver resolver) {
        Uri contentUri = EfigsInflectionsContract.CONTENT_URI;
        contentUri = contentUri.buildUpon().appendQueryParameter(
                "dbName", database).build();
        final String[] projection = new String[1];
        projection[0] = "inflected";
        final Cursor cursor =
                resolver.query(contentUri, null, projection[0] + "=?",
                        new String[] { term }, null /* sortOrder */);
        String rootWord = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                rootWord = cursor.getString(2);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return rootWord;
	}

    protected static Cursor queryDictionaryCursor(final ContentResolver resolver) {
    	// Lists every dictionary product, since a null ean drops the ean filter.
    	return queryDictionaryProducts(resolver, null);
    	}

    protected static Cursor queryDictionaryProducts(final ContentResolver resolver, final String ean) {
    	Cursor cursor = null;
        // Arguments and clause are paired. An empty ean gives "dc_item_type=?" with {"DICT"}; any
        // other ean adds " AND ean=?" and passes the ean as the second argument.
        final String[] selectArgs = TextUtils.isEmpty(ean) ? new String[]{"DICT"} : new String[]{"DICT", ean};
        final String[] projection = CollectionUtils.concat(ProductQueryHelper.DEFAULT_PROJECTION,
                new String[]{"content_url"});
        final String where = 
        		(TextUtils.isEmpty(ean) ?
        				"dc_item_type=?" :
        				("dc_item_type=?" + " AND ean=?"));
		cursor = resolver.query(
					ProductUris.PRODUCTS_URI,
					projection,
                    		where,
                    		selectArgs,
                    		"ean ASC");
        if (cursor == null) {
            Log.w("DictionaryLookupStorageImpl",
                    "queryMediaProviderDB: null cursor");
        }
        // The raw cursor is wrapped in a ProductCursor with the same projection, even after the
        // warning for a null query result.
        return new ProductCursor(cursor, projection);
    }


    /** Writes the given word into history. */
    private void recordLookup(final LookupEntry word) {
    	// Empty or whitespace-only words are skipped. The history is keyed by getDefaultEan(),
    	// which rereads the preference, so the entry is filed under the current default
    	// dictionary.
    	if (TextUtils.isEmpty(word.getPronunciation()))
    		return;
    	if (word.getPronunciation().trim().length() == 0)
    		return;
    	config.getLookupHistoryStore().addLookup(getDefaultEan(), word);
    }

    /**
     * Gunzips the blob in memory and decodes the bytes with the platform default charset. On an
     * IOException it returns whatever was decoded so far instead of failing.
     */
    private String uncompressDefinition(final byte[] compressed) {

        final ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
        GZIPInputStream gzip_stream = null;

        try {
            gzip_stream = new GZIPInputStream(new ByteArrayInputStream(compressed));
            FileUtils2.copyStream(gzip_stream, output_stream);
            output_stream.flush();
        } catch (IOException e) {
            Log.e("DictionaryLookupStorageImpl", "uncompressGZipBlob", e);
            // The finally block still closes both streams before this partial result is returned.
            return output_stream.toString();
        } finally {
            try {
                if (gzip_stream != null) {
                    gzip_stream.close();
                }
                output_stream.close();
            } catch (IOException e) {
                Log.e("DictionaryLookupStorageImpl", "uncompressGZipBlob", e);
            }
        }

        return output_stream.toString();
	}

	/**
	 * A null entry throws IllegalArgumentException. Otherwise the result is null when no default
	 * dictionary is set, its database path is empty or invalid, the term is empty, no definition
	 * is found, or the database was reported as corrupt.
	 */
	@Override
	public String formatEntry(final LookupEntry word) {
        if (null == word) {
			throw new IllegalArgumentException("Null lookup object");
        }

        final String term = word.getPronunciation();
		if (DebugConfig.enabled)
			Log.d("DictionaryLookupStorageImpl", "performLookup: " + term);

        if (TextUtils.isEmpty(defaultEan)) {
        	Log.w("DictionaryLookupStorageImpl", "Could not find default DB in ROM - " + Locale.getDefault());
            return null;
        }

        // Refreshed on every call, because the query helpers read the path from this field and
        // addWord may have changed the default since the last call.
        database = BookFiles.getDatabasePath(defaultEan);
        if (DebugConfig.enabled)
            Log.d("DictionaryLookupStorageImpl", "performLookup: database: " + database);
        if (TextUtils.isEmpty(database) || !BookFiles.isDatabaseValid(database))
        	return null;
        if (TextUtils.isEmpty(term))
        	return null;
        
        String result = null;
        try {
            result = performLookup(word);
        } catch (SQLiteDatabaseCorruptException e) {
        	reportCorruption(context, resolver, database, defaultEan);
        } catch (SQLiteDiskIOException e) {
        	reportCorruption(context, resolver, database, defaultEan);
        } catch (SQLiteException e) {
        	if (e.getMessage().contains("no such table")) {
        		reportCorruption(context, resolver, database, defaultEan);
        	} else
        		throw e;
        }
        return result;
	}

	@Override
	public boolean hasWord(String ean) {
		// Checks only whether the database file for the given ean exists on disk, not whether it
		// is valid.
		File dbFile = BookFiles.getDatabaseFile(ean);
        if (DebugConfig.enabled)
            Log.d("DictionaryLookupStorageImpl", "dictionaryExists: " + dbFile.getAbsolutePath() + ", exists " + dbFile.exists());
        return dbFile.exists();
    }

	// Get the page style CSS from dictionary DB
    @Override
	public String getDefinition(String term) {
		// Reads the first column of the metadata row whose term matches and swaps one font family
		// name for another. Returns null when no such row exists. The query uses the database path
		// set by the last formatEntry.
		String css = null;
		Uri contentUri = NookMetadataContract.CONTENT_URI;
		contentUri = contentUri.buildUpon()
				.appendQueryParameter("dbName", database).build();

		final String[] projection = new String[1];
		projection[0] = "term";
		final Cursor cursor = resolver.query(contentUri, null, projection[0] + "=?",
				new String[] { term }, null);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				css = cursor.getString(0).replace("Ascender Sans", "Lato");
			} else
				Log.w("DictionaryLookupStorageImpl", "Could not get CSS from DB - returning default");
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return css;
	}

    @Override
	public void addWord(final String ean) {
        // Stores the new default with a synchronous commit and updates the field; the database
        // path follows only on the next formatEntry.
        context.getSharedPreferences("dictionary_preference", android.content.Context.MODE_MULTI_PROCESS)
                .edit().putString("default_dictionary", ean).commit();
        defaultEan = ean;
	}

	@Override
	public void removeWord(final String word) {
        // Hands the argument and the context straight to ProductUtils.unlockProduct.
        ProductUtils.unlockProduct(context, word);
    }

	@Override
	public Book getBook() {
		// With an empty defaultEan the query drops the ean filter, so the first dictionary product
		// in ean order is returned. With no rows the result is null.
		String ean = defaultEan;
		final Cursor cursor = queryDictionaryProducts(resolver, ean);
		final ParcelableProduct product;
		if (cursor != null && cursor.getCount() > 0) {
            // just take the first one
            cursor.moveToFirst();
            product = ProductUtils.parcelableProductAt(cursor, cursor.getPosition());
        } else {
        	product = null;
        }
		if (cursor != null) {
            cursor.close();
        }
		return product;
	}
}

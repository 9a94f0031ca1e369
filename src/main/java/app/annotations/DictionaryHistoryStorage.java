/*
 * Keeps a per-profile history of dictionary lookups in a content provider and rebuilds it as
 * HistoryEntry objects. addLookup works as an upsert: it first updates any row of the current
 * profile with the same looked-up word, and inserts only when no row changed. It writes nothing
 * when the profile id is 0. Writes store the entry's word key in the ean column and the subdomain
 * argument in dict_ean, whereas getLookupHistory and removeLookup filter the ean column by the
 * subdomain argument. insertLookup pairs getters with columns the same way HistoryEntry reads them
 * back, so each value returns through the getter it was written from.
 */
package app.annotations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.entitlements.ProfileManager;

import com.bn.nook.cloud.iface.Log;

import nook.data.DictionaryLookupHistoryContract;
import nook.data.LookupHistoryStore;

import debug.DebugConfig;

import java.util.Vector;

/**
 * Content provider-based storage for dictionary lookup history.
 *
 */
public class DictionaryHistoryStorage implements LookupHistoryStore {

    /** The application context where the content provider can be resolved. */
    private final Context context;

    public DictionaryHistoryStorage(Context context) {
        this.context = context;
    }


    /**
     * The profile id is read without a try block, so exceptions from ProfileManager or from the
     * provider calls below reach the caller of addLookup.
     */
    private void insertLookup(final ContentResolver resolver, final String subdomain, final nook.data.LookupEntry entry) {
        final long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        // A profile id of 0 is treated as no valid profile: the error is logged and nothing is
        // written.
        if (profileId == 0) {
            Log.e("DictionaryHistoryStorageImpl", "addLookup: Invalid profile ID - returning");
            return;
        }
        
        if (DebugConfig.enabled)
            Log.d("DictionaryHistoryStorageImpl", "addLookup: " + entry);
        final ContentValues values = new ContentValues();
        // Optional text columns are only put when non-empty. In the update path an absent column
        // keeps whatever the existing row already holds, so a blank title never erases a stored
        // one.
        if (!TextUtils.isEmpty(entry.getWordKey()))
            values.put("ean", entry.getWordKey());
        if (!TextUtils.isEmpty(entry.getTitle()))
            values.put("book_title", entry.getTitle());
        // Column pairing: getFlags to bookdna, getTimestamp to lastupdated, getLanguage to
        // rmsdk_start_loc, getSource to rmsdk_end_loc, getCount to pagenumber, getPronunciation to
        // lookupword, and getDefinition to lookup_context. HistoryEntry reads them back through
        // the same getters.
        values.put("bookdna", entry.getFlags());
        values.put("lastupdated", entry.getTimestamp());
        if (!TextUtils.isEmpty(entry.getLanguage()))
            values.put("rmsdk_start_loc", entry.getLanguage());
        if (!TextUtils.isEmpty(entry.getSource()))
            values.put("rmsdk_end_loc", entry.getSource());
        values.put("pagenumber", entry.getCount());
        values.put("lookupword", entry.getPronunciation());
        if (!TextUtils.isEmpty(entry.getDefinition()))
            values.put("lookup_context", entry.getDefinition());
        if (!TextUtils.isEmpty(subdomain))
            values.put("dict_ean", subdomain);
        values.put("profileId", profileId);
        // The match is on word and profile only, not on book or dictionary. Looking up "run" from
        // two different books leaves one row, whose book, page and time come from the later
        // lookup.
        int rows = resolver.update(DictionaryLookupHistoryContract.CONTENT_URI, values,
                "lookupword=? AND profileId=?",
                new String[] { entry.getPronunciation(), String.valueOf(profileId) });
        if (DebugConfig.enabled)
            Log.d("DictionaryHistoryStorageImpl", "addLookup: rows = " + rows);
        // Zero updated rows means the word is new for this profile, so it is inserted instead.
        if (rows == 0) {
            resolver.insert(DictionaryLookupHistoryContract.CONTENT_URI, values);
        }
    }

    /**
     * Returns a cursor over this profile's rows whose ean equals subdomain, ordered by word
     * ignoring case. Returns null if the query or the profile lookup throws. The caller must close
     * it.
     */
    private Cursor queryLookups(final ContentResolver resolver, final String subdomain) {
        Cursor cursor = null;
        try {
            String[] selectArgs = new String[2];
            selectArgs[0] = subdomain;
            long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
            selectArgs[1] = Long.toString(profileId);
            cursor = resolver.query(
                    DictionaryLookupHistoryContract.CONTENT_URI,
                    null, // all columns 
                    SELECT_DICT_HISTORY_BY_EAN,
                    selectArgs, 
                    "lookupword COLLATE NOCASE ASC");
        } catch (Exception e) {
            Log.e("DictionaryHistoryStorageImpl", "loadLookups", e);
        }
        return cursor;
    }
    
    /**
     * A null entry widens the delete to every history row with this ean for the profile; otherwise
     * only rows for the entry's word are removed. The profile lookup is outside the try, so its
     * exceptions propagate, while delete failures are only logged.
     */
    private void deleteLookups(final ContentResolver resolver, final String subdomain, final nook.data.LookupEntry entry) {
        final long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        final String where = "ean=? AND profileId=?"
                + ((entry == null) ?
                		"" :
                			" AND lookupword=?");
        final String[] whereArgs = (entry == null)
                ? new String[] { subdomain, String.valueOf(profileId) }
                : new String[] { subdomain, String.valueOf(profileId), entry.getPronunciation() };
        try {
        	resolver.delete(DictionaryLookupHistoryContract.CONTENT_URI, where, whereArgs);
        } catch (final Exception e) {
            Log.e("DictionaryHistoryStorageImpl", "removeLookups", e);
        }
        
	}

	private static final String SELECT_DICT_HISTORY_BY_EAN = "ean=? AND profileId=?";

	@Override
	public Vector<nook.data.LookupEntry> getLookupHistory(String subdomain) {
		// Always returns a Vector, empty when the query failed or matched nothing, so callers need
		// no null check.
		final Vector<nook.data.LookupEntry> lookups = new Vector<nook.data.LookupEntry>();
		final Cursor cursor = queryLookups(context.getContentResolver(), subdomain);
        if (null != cursor && cursor.getCount() > 0) {
            // prepopulate the list with the results of the database query
            cursor.moveToFirst();
            do {
                final int eanIdx = 
                        cursor.getColumnIndex("ean");
                final String ean = cursor.getString(eanIdx);
                final int titleIdx = 
                        cursor.getColumnIndex("book_title");
                final String title = cursor.getString(titleIdx);
                final int rmsdkStartIdx = 
                        cursor.getColumnIndex("rmsdk_start_loc");
                final String startLoc = cursor.getString(rmsdkStartIdx);
                final int rmsdkEndIdx = 
                        cursor.getColumnIndex("rmsdk_end_loc");
                final String endLoc = cursor.getString(rmsdkEndIdx);
                final int termIdx = 
                        cursor.getColumnIndex("lookupword");
                // Every returned row needs a non-null lookupword, because the HistoryEntry
                // constructor trims it.
                final String term = cursor.getString(termIdx);
                final int wordContextIdx = 
                        cursor.getColumnIndex("lookup_context");
                final String wordContext = cursor.getString(wordContextIdx);
                final int pageNumberIdx = 
                        cursor.getColumnIndex("pagenumber");
                // Read as an int, matching the int that insertLookup writes from getCount.
                final int pageNumber = cursor.getInt(pageNumberIdx);
                final int dnaIdx =
                        cursor.getColumnIndex("bookdna");
                final int bookDna = cursor.getInt(dnaIdx);
                final int timeIdx = 
                        cursor.getColumnIndex("lastupdated");
                final long time = cursor.getLong(timeIdx);
                lookups.add(new HistoryEntry(ean, title, startLoc, endLoc, term, wordContext,
                        pageNumber, bookDna, time));
            } while (cursor.moveToNext());
        }
        if (null != cursor)
            cursor.close();
        // The logged text comes from Vector.toString, which calls HistoryEntry.toString on each
        // element.
        if (DebugConfig.enabled)
            Log.d("DictionaryHistoryStorageImpl", "load: " + lookups);
        return lookups;
	}

	@Override
	public void addLookup(String subdomain, nook.data.LookupEntry entry) {
		insertLookup(context.getContentResolver(), subdomain, entry);
    }

	@Override
	public void removeLookup(String subdomain, nook.data.LookupEntry entry) {
		deleteLookups(context.getContentResolver(), subdomain, entry);
	}
	
    /**
     * Immutable snapshot of one history row, exposed through the LookupEntry getters. The getter
     * names differ from the column names: for example, getPronunciation returns the looked-up word
     * and getCount returns the page number.
     */
    private class HistoryEntry implements nook.data.LookupEntry {

        private final String ean;
        private final String bookTitle;
        private final String rmsdkStartLoc;
        private final String rmsdkEndLoc;
        private final String lookupWord;
        private final String lookupContext;
        private final int pageNumber;
        private final int bookDna;
        private final long lastUpdated;

        public HistoryEntry(final String ean, final String bookTitle, 
                final String rmsdkStartLoc, final String rmsdkEndLoc,
                final String lookupWord, final String lookupContext,
                final int pageNumber, final int bookDna, final long time) {
            this.ean = ean;
            this.bookTitle = bookTitle;
            this.rmsdkStartLoc = rmsdkStartLoc;
            this.rmsdkEndLoc = rmsdkEndLoc;
            // Stored trimmed, so getPronunciation can differ from the column value when that value
            // had surrounding whitespace. A later addLookup or removeLookup with this entry
            // matches on the trimmed word.
            this.lookupWord = lookupWord.trim();
            this.lookupContext = lookupContext;
            this.pageNumber = pageNumber;
            this.bookDna = bookDna;
            this.lastUpdated = time;
        }

        @Override
        public long getTimestamp() {
            return lastUpdated;
        }

        @Override
        public int getCount() {
            return pageNumber;
        }

        @Override
        public String getWordKey() {
            return ean;
        }

        @Override
        public String getLanguage() {
            return rmsdkStartLoc;
        }

        @Override
        public String getDefinition() {
            return lookupContext;
        }

        @Override
        public String getTitle() {
            return bookTitle;
        }

        @Override
        public String getPronunciation() {
            return lookupWord;
        }

        @Override
        public String getSource() {
            return rmsdkEndLoc;
        }

        @Override
        public int getFlags() {
            return bookDna;
        }
        
        @Override
        public String toString() {
        	 // Used by the debug logs in insertLookup and getLookupHistory. Fields are joined in
        	 // constructor order, and null values print as "null".
        	 return "mEan=" + ean + 
                     ", mTitle=" + bookTitle +
                     "mStartLoc=" + rmsdkStartLoc + 
                     ", mEndLoc=" + rmsdkEndLoc + 
                     ", mTerm=" + lookupWord +
                     ", mWordContext=" + lookupContext +
                     ", mPageNumber=" + pageNumber +
                     ", mBookDna=" + bookDna +
                     ", mTime=" + lastUpdated;
        }       
    }
}

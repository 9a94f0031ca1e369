/*
 * Builds and runs the library's SQL queries and shelf edits through the nookdata content provider.
 * A query starts in prepareQuery, where each QueryFilter writes clauses, bound values, extra
 * columns or switches into a fresh Query. buildSql then turns that Query, a MediaType and a
 * SortOrder into SQL whose bound values line up with its placeholders. run sends it and wraps the
 * rows in a LimitedCursor, gathering them into stacks when asked. The profile given to setProfile
 * is shared state: it limits queries that name no profile of their own and picks the owner of new
 * shelves. Shelf methods write through the provider's shelf and shelf_item paths and notify
 * observers, and open and getChangeCount keep a counter of the provider's change notifications.
 */
package com.lorvoro.library.common.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.cursor.StackCursor;
import app.entitlements.ProfileManager;

import com.bn.gpb.sync.SyncGPB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Locale;

/**
 * The library's queries over the products database. Every query is sent as SQL through the nookdata
 * provider's raw_query path (raw_query_nocache when the dao is made without the cursor cache), with
 * its values as selection arguments. Rows come from the library_items view (alias l) joined with the
 * profile's entitlements (alias e).
 */
public class LibraryDao {
    /**
     * Every URI built here starts from this authority: the raw query paths, the shelf and docs
     * paths, and the root that the change observer watches.
     */
    public static final String AUTHORITY = "com.lorvoro.app.lib.providers.nookdata";
    /**
     * Codes compared with l.product_type. The filters treat any code from TYPE_SIDELOADED up as a
     * sideloaded file, through the test product_type>=4096.
     */
    static final int TYPE_BOOK = 1;
    static final int TYPE_MAGAZINE = 2;
    static final int TYPE_NEWSPAPER = 3;
    static final int TYPE_APP = 4;
    static final int TYPE_VIDEO = 5;
    static final int TYPE_TV = 6;
    static final int TYPE_CATALOG = 7;
    static final int TYPE_AUDIOBOOK = 8;
    static final int TYPE_COMICS = 9;
    static final int TYPE_SIDELOADED = 4096;
    /** The sideloaded files' types below TYPE_SIDELOADED (the library lists them under Docs with 4096 and 4097). */
    static final String SIDELOADED_DOC_TYPES = "1500,1501,1800";
    /**
     * A type-1 item whose format_code is in this list counts as a comic. For example, product_type
     * 1 with format 'K2' matches MediaType.COMICS, and BOOKS leaves it out.
     */
    static final String COMIC_FORMATS = "('K1','K2','K3','Q5','Q6','Q7','Q8','Q9','QX')";
    /**
     * The supported store types as SQL text; the filters below write the same codes inline and add
     * SIDELOADED_DOC_TYPES and product_type>=4096.
     */
    static final String SUPPORTED_TYPES = "(1,2,3,4,7,8,9)";
    /** The stack a row belongs to: 2 a subscription's issues, 1 a series, 0 none (3 is a shelf). */
    static final String STACK_TYPE = "(CASE WHEN l.product_type IN (2,3) AND l.subscription_ean IS NOT NULL THEN 2 "
            + "WHEN l.seriesId IS NOT NULL AND l.seriesId<>'' THEN 1 ELSE 0 END)";
    /**
     * The stack kind queryShelves hands to its StackCursor, beyond the 0 to 2 that STACK_TYPE
     * computes per row.
     */
    static final int STACK_TYPE_SHELF = 3;
    /** The locker status of an archived and of a deleted item, as the sync stores them. */
    static final int LOCKER_ARCHIVED = SyncGPB.DisplaytStatus.ARCHIVED_VALUE;
    static final int LOCKER_DELETED = SyncGPB.DisplaytStatus.DELETED_VALUE;
    /**
     * The key of a row's stack, following the same cases as STACK_TYPE: the subscription EAN, else
     * a non-empty seriesId, else the item's own EAN. An unstacked item therefore forms a stack of
     * one. For example, a book with seriesId 'S7' gets type 1 and selector 'S7', while one with
     * seriesId '' gets type 0 and its own ean.
     */
    static final String STACK_SELECTOR = "(CASE WHEN l.product_type IN (2,3) AND l.subscription_ean IS NOT NULL THEN l.subscription_ean "
            + "WHEN l.seriesId IS NOT NULL AND l.seriesId<>'' THEN l.seriesId ELSE l.ean END)";

    private final Context context;
    private final ContentResolver resolver;
    /**
     * Chooses the provider path: raw_query when true, raw_query_nocache when false. count() does
     * not read it and goes through the nocache path.
     */
    private final boolean cached;
    /**
     * Queries read this only while profileSet is true. clearProfile leaves the value in place, so
     * getProfileId and getCurrentProfile keep returning the last one set.
     */
    private long profileId;
    private long userId;
    private int profileType;
    private boolean profileSet;
    /**
     * Guarded by this dao's monitor; the observer's onChange and refreshProducts both increment it
     * while holding that lock.
     */
    private int changeCount;
    /**
     * Non-null only between open and release. release drops it, so a later open registers a fresh
     * observer.
     */
    private ContentObserver observer;

    /**
     * Runs no query; the change observer is registered lazily, by open or by getChangeCount.
     */
    public LibraryDao(Context context, boolean cached) {
        this.context = context;
        this.resolver = context.getContentResolver();
        this.cached = cached;
    }

    /** What a query is made of; each filter adds to it. */
    public static class Query {
        /**
         * Each entry is already wrapped in parentheses by where(). buildSql joins them with AND
         * after putting the MediaType clause first.
         */
        final List<String> where = new ArrayList<>();
        /**
         * Holds the bound values in the order their placeholders appear in the final SQL. buildSql
         * puts the join's profile value at the front, because that placeholder comes before the
         * WHERE clause.
         */
        final List<String> args = new ArrayList<>();
        /**
         * Extra select expressions, appended after the projection and the stack columns.
         */
        final List<String> columns = new ArrayList<>();
        /**
         * When set, replaces the default l.* plus entitlement columns; the last filter to set it
         * wins.
         */
        String projection;
        /**
         * Makes the entitlement join a LEFT OUTER JOIN. Library rows with no matching entitlement
         * then still come back, with null e.* columns.
         */
        boolean outerProfile;
        /**
         * Asks for stack columns and StackCursor grouping, as StackFilter.WITH_STACKS does.
         */
        boolean groupStacks;
        /**
         * With stacks on, keeps the stack columns but adds a constant stackItemCount of 1 and
         * skips the StackCursor, so rows stay one per item.
         */
        boolean noGroupBy;
        /**
         * The profile named by a ProfileFilter; null means none. buildSql then falls back to the
         * dao's profile if useDaoProfile is set.
         */
        Long profileId;
        boolean useDaoProfile;
        long daoProfileId;
        /**
         * Zero or less adds no LIMIT to the SQL.
         */
        int limit;
        /**
         * Read only when run gets no SortOrder. The filter that sets it must also add any values
         * for its placeholders to args.
         */
        String orderBy;

        /**
         * The parentheses keep a clause containing OR from mixing with the AND that joins clauses:
         * "l.product_type=9 OR l.format_code IN (...)" stays one condition. A null or empty clause
         * adds neither the clause nor its values, which is how the filters without a clause do
         * nothing here.
         */
        void where(String clause, Object... values) {
            if (!TextUtils.isEmpty(clause)) {
                where.add("(" + clause + ")");
                for (Object v : values) {
                    // String.valueOf turns each value into text. A null value is bound as the
                    // string "null", not SQL NULL, and a profile id 7 is bound as "7".
                    args.add(String.valueOf(v));
                }
            }
        }
    }

    /** A part of a library query: a where clause, extra columns, or a switch of the query's form. */
    public interface QueryFilter {
        /**
         * Filters run in the order passed to prepareQuery. Each appends its values to args as it
         * runs, so that order decides where the values sit.
         */
        void apply(Query query);
    }

    /**
     * Adds no methods. It and Filter only narrow QueryFilter for signatures such as queryDtoKeys.
     */
    public interface LibraryFilter extends QueryFilter {
    }

    public interface Filter extends LibraryFilter {
    }

    /**
     * Each constant either carries a where clause or, with a null clause, changes the query's form
     * in apply. The null-clause constants that apply does not name
     * (ALL_PLUS_SHOP_AND_LIBRARY_AND_ARCHIVED, FULL_COLUMN, SHOW_EVERYTHING_ELSE,
     * WITH_SUBSCRIPTION_PARENTS) reach query.where(null) and change nothing.
     */
    public enum EntitlementFilter implements Filter {
        /**
         * Matches downloaded non-app items whose storage_location is exactly 0. Unlike
         * IN_DEVICE_INTERNAL, a null storage_location does not match.
         */
        ADOPTIVE_SDCARD_MOVABLE("l._data IS NOT NULL AND l.storage_location=0 AND l.product_type<>4"),
        /**
         * The same condition as HIDE_UNSUPPORTED and MediaType.ALL: the supported store types, the
         * sideloaded doc types and any type from 4096 up.
         */
        ALL_PLUS_SHOP_AND_LIBRARY("l.product_type IN (1,2,3,4,7,8,9," + SIDELOADED_DOC_TYPES + ") OR l.product_type>=4096"),
        ALL_PLUS_SHOP_AND_LIBRARY_AND_ARCHIVED(null),
        APP("l.product_type=4"),
        ARCHIVED_ONLY("l.locker_status=" + LOCKER_ARCHIVED),
        /**
         * Matches items not yet on the device that can be downloaded. Under an outer join, a
         * missing entitlement reads as skipAutoDownload 0 and so does not block the item.
         */
        AUTO_DOWNLOAD_ITEM("l._data IS NULL AND l.isDownloadable=1 AND IFNULL(e.skipAutoDownload,0)=0"),
        DTO_KEY_ONLY(null),
        FILE_NOT_DOWNLOADED("l._data IS NULL"),
        /**
         * The subquery finds the latest access date of the row's profile; every row with that date
         * matches, so ties all come back. Under an outer join with no entitlement, e.profileId is
         * null and the row does not match.
         */
        FIND_MOST_RECENTLY_ACCESSED_DATE("e.last_accessed_date=(SELECT MAX(last_accessed_date) FROM entitlements WHERE profileId=e.profileId)"),
        FULL_COLUMN(null),
        FULL_DOWNLOADED_BOOK("l._data IS NOT NULL AND IFNULL(l.isPartDownloaded,0)=0"),
        /** The device's guides, which the guide download keeps as User_Guide.epub and Quick_Start.epub. */
        USER_GUIDE("l._data LIKE '%/User_Guide.epub' OR l._data LIKE '%/Quick_Start.epub'"),
        FULL_OR_PARTS_DOWNLOADED_BOOK("l._data IS NOT NULL OR l.isPartDownloaded=1"),
        HIDE_SAMPLE("IFNULL(l.isSample,0)=0"),
        /**
         * Leaves out items on any shelf of any profile, since the subquery has no shelf or profile
         * condition.
         */
        HIDE_SHELVES_ITEM("l.ean NOT IN (SELECT library_item_id FROM shelf_item)"),
        HIDE_UNSUPPORTED("l.product_type IN (1,2,3,4,7,8,9," + SIDELOADED_DOC_TYPES + ") OR l.product_type>=4096"),
        IN_CLOUD("l._data IS NULL"),
        IN_DEVICE("l._data IS NOT NULL"),
        /**
         * IFNULL counts a null storage_location as 0, the device's own storage.
         */
        IN_DEVICE_INTERNAL("l._data IS NOT NULL AND IFNULL(l.storage_location,0)=0"),
        /**
         * Store products that are not samples; a null isSample counts as not a sample.
         */
        MANAGE_ARCHIVE("l.product_type<4096 AND IFNULL(l.isSample,0)=0"),
        NOT_APP("l.product_type<>4"),
        /**
         * IFNULL reads a null locker status as 0, so rows with no status pass both NOT_DELETED and
         * UNARCHIVED_ONLY.
         */
        NOT_DELETED("IFNULL(l.locker_status,0)<>" + LOCKER_DELETED),
        NOT_PREORDER_ITEM("IFNULL(l.isComingSoon,0)=0"),
        NOT_SIDELOADED("l.product_type<4096"),
        NO_AUDIOBOOKS("l.product_type<>8"),
        NO_GROUP_BY(null),
        ONLY_SIDELOADED("l.product_type>=4096"),
        OUTER_PROFILE(null),
        /**
         * Only entitlements opened at least once; a null date fails the test.
         */
        RECENT_DRAWER("e.last_accessed_date>0"),
        SDCARD_MOVABLE("l._data IS NOT NULL AND l.product_type<>4"),
        SHOW_EVERYTHING_ELSE(null),
        SHOW_READ("IFNULL(e.markasread,0)=1"),
        /**
         * A null markasread counts as unread here and fails SHOW_READ.
         */
        SHOW_UNREAD("IFNULL(e.markasread,0)=0"),
        STACKS_ONLY(null),
        SUGGESTION_PROJECTION(null),
        UNARCHIVED_ONLY("IFNULL(l.locker_status,0)<>" + LOCKER_ARCHIVED),
        USER_REMOVABLE("l._data IS NOT NULL"),
        /**
         * Leaves out hidden rows only; it puts no limit on product type.
         */
        VISIBLE_AND_UNSUPPORTED("IFNULL(l.isHidden,0)=0"),
        WITH_SUBSCRIPTION_PARENTS(null);

        private final String clause;

        EntitlementFilter(String clause) {
            this.clause = clause;
        }

        /**
         * Both projection constants replace the whole select list, dropping the default
         * entitlement columns. When stacks are on, buildSql adds the grouping columns back itself.
         */
        @Override
        public void apply(Query query) {
            switch (this) {
                case DTO_KEY_ONLY:
                    query.projection = "l.ean, l.product_type, l._data, l.luid, l.locker_status, l.isSample";
                    break;
                case SUGGESTION_PROJECTION:
                    query.projection = "l._id AS _id, l.title AS suggest_text_1, l.authors AS suggest_text_2, "
                            + "l.ean AS suggest_intent_data, l.local_thumb_image AS suggest_icon_1, l.ean AS suggest_shortcut_id";
                    break;
                case OUTER_PROFILE:
                    query.outerProfile = true;
                    break;
                case NO_GROUP_BY:
                    query.noGroupBy = true;
                    break;
                case STACKS_ONLY:
                    query.groupStacks = true;
                    break;
                default:
                    // The clause constants add their clause with no bound values. The null-clause
                    // constants not named above land here too and add nothing.
                    query.where(clause);
            }
        }
    }

    /** A where clause and/or extra columns: {@code new SelectColumns(where, column...)}. */
    public static class SelectColumns implements Filter {
        private final String clause;
        private final String[] columns;
        private final Object[] values;

        /**
         * Binds no values, so its clause must contain no ? placeholders; the package constructor
         * carries values for clauses that do.
         */
        public SelectColumns(String clause, String... columns) {
            this(clause, columns, new Object[0]);
        }

        SelectColumns(String clause, String[] columns, Object[] values) {
            this.clause = clause;
            // A null column array becomes empty, so apply can loop over it without a check.
            this.columns = columns == null ? new String[0] : columns;
            this.values = values;
        }

        @Override
        public void apply(Query query) {
            // Values are bound only with a non-empty clause. A null clause with columns only adds
            // columns, which is how productProjection works.
            query.where(clause, values);
            for (String column : columns) {
                // Null or empty entries are skipped rather than producing a bare ", " in the
                // select list.
                if (!TextUtils.isEmpty(column)) {
                    query.columns.add(column);
                }
            }
        }
    }

    /**
     * This and the five classes after it, like ProfileIdFilter below, add nothing to SelectColumns
     * and behave exactly as it does.
     */
    public static class WhereClause extends SelectColumns {
        public WhereClause(String clause, String... columns) {
            super(clause, columns);
        }
    }

    public static class ColumnFilter extends SelectColumns {
        public ColumnFilter(String clause, String... columns) {
            super(clause, columns);
        }
    }

    public static class ExpressionFilter extends SelectColumns {
        public ExpressionFilter(String clause, String... columns) {
            super(clause, columns);
        }
    }

    public static class ExtraColumns extends SelectColumns {
        public ExtraColumns(String clause, String... columns) {
            super(clause, columns);
        }
    }

    public static class CustomSelectFilter extends SelectColumns {
        public CustomSelectFilter(String clause, String... columns) {
            super(clause, columns);
        }
    }

    public static class ProductQuery extends SelectColumns {
        public ProductQuery(String clause, String... columns) {
            super(clause, columns);
        }
    }

    /** Limits the rows to one profile's entitlements. */
    public static class ProfileFilter implements Filter {
        private final long profileId;

        public ProfileFilter(long profileId) {
            this.profileId = profileId;
        }

        /**
         * Overrides the dao's own profile for this query, and the last ProfileFilter applied wins.
         * buildSql puts the id in the join's ON condition, not in the WHERE.
         */
        @Override
        public void apply(Query query) {
            query.profileId = profileId;
        }
    }

    public static class ProfileIdFilter extends ProfileFilter {
        public ProfileIdFilter(long profileId) {
            super(profileId);
        }
    }

    /**
     * Each constant's clause goes first in the WHERE. EVERYTHING has none and adds no condition.
     */
    public enum MediaType {
        ALL("l.product_type IN (1,2,3,4,7,8,9," + SIDELOADED_DOC_TYPES + ") OR l.product_type>=4096"),
        EVERYTHING(null),
        PRODUCTS("l.product_type<4096"),
        BOOKS("l.product_type=1 AND IFNULL(l.format_code,'') NOT IN " + COMIC_FORMATS),
        AUDIOBOOKS("l.product_type=8"),
        MAGAZINES("l.product_type=2"),
        NEWSPAPERS("l.product_type=3"),
        ISSUES("l.product_type IN (2,3)"),
        COMICS("l.product_type=9 OR l.format_code IN " + COMIC_FORMATS),
        /**
         * ageRangeMax from 1 to 12; a null or 0 value fails.
         */
        KIDS("l.ageRangeMax>0 AND l.ageRangeMax<=12"),
        CATALOGS("l.product_type=7"),
        QUICKREADS("l.productSubTypeCode IN ('B7','BA')"),
        FILES("l.product_type IN (" + SIDELOADED_DOC_TYPES + ") OR l.product_type>=4096"),
        /**
         * Same clause as FILES.
         */
        DOCS("l.product_type IN (" + SIDELOADED_DOC_TYPES + ") OR l.product_type>=4096"),
        ARCHIVED("l.locker_status=" + LOCKER_ARCHIVED),
        MY_SHELVES("l.ean IN (SELECT library_item_id FROM shelf_item)"),
        SHELF_ITEM_SET("l.ean IN (SELECT library_item_id FROM shelf_item)"),
        /**
         * A store type outside the supported list and below 4096: TYPE_VIDEO 5 and TYPE_TV 6
         * match, for example.
         */
        UNSUPPORTED("l.product_type NOT IN (1,2,3,4,7,8,9," + SIDELOADED_DOC_TYPES + ") AND l.product_type<4096"),
        /** The home screen's recent items apart from periodical issues, with and without files. */
        ACTIVE_SHELF_NOT_ISSUES("l.product_type NOT IN (2,3)"),
        ACTIVE_SHELF_NOT_ISSUES_NO_SIDELOAD("l.product_type NOT IN (2,3) AND l.product_type<4096"),
        ACTIVE_SHELF_ISSUES("l.product_type IN (2,3)");

        private final String clause;
        /**
         * Shared by all constants and all daos; it is read and cleared only inside blocks
         * synchronized on the list itself.
         */
        private static final List<String> criteria = new ArrayList<>();

        MediaType(String clause) {
            this.clause = clause;
        }

        /**
         * Null for EVERYTHING.
         */
        public String getClause() {
            return clause;
        }

        /** Periodicals: their issues stack under their subscription. */
        public boolean isGroupedBySubscription() {
            return this == MAGAZINES || this == NEWSPAPERS || this == ISSUES;
        }

        /** Lists of titles (not periodicals or shelves) group under their initials. */
        public boolean isGroupedByTitleInitials() {
            // BOOKS and EVERYTHING give true; MAGAZINES, ISSUES, MY_SHELVES and SHELF_ITEM_SET
            // give false.
            return !isGroupedBySubscription() && this != MY_SHELVES && this != SHELF_ITEM_SET;
        }

        /** Forgets the criteria the queries of this run have noted; they are built afresh. */
        public static void cleanCriteriaLists() {
            synchronized (criteria) {
                criteria.clear();
            }
        }
    }

    public enum SortOrder {
        MOST_RECENT("e.last_accessed_date DESC, l.date_added DESC"),
        /**
         * SQLite's two-argument MAX takes the later of the access and add dates for each row, with
         * nulls counted as 0. An item never accessed but added at 500 sorts as 500.
         */
        ACTIVE_SHELF_MOST_RECENT_OR_NEW("MAX(IFNULL(e.last_accessed_date,0), IFNULL(l.date_added,0)) DESC"),
        RECENT_PURCHASED("l.date_added DESC"),
        TITLE("l.title COLLATE NOCASE ASC"),
        TITLE_A_Z("l.title COLLATE NOCASE ASC"),
        TITLE_Z_A("l.title COLLATE NOCASE DESC"),
        AUTHOR("l.mainAuthorLastName COLLATE NOCASE ASC, l.mainAuthorFirstName COLLATE NOCASE ASC, l.title COLLATE NOCASE ASC"),
        AUTHOR_A_Z("l.mainAuthorLastName COLLATE NOCASE ASC, l.mainAuthorFirstName COLLATE NOCASE ASC"),
        AUTHOR_Z_A("l.mainAuthorLastName COLLATE NOCASE DESC, l.mainAuthorFirstName COLLATE NOCASE DESC"),
        /**
         * Has no table alias, so it only fits a query whose result has a shelf_name column.
         */
        SHELF_NAME("shelf_name COLLATE NOCASE ASC"),
        SHELF_NAME_Z_A("shelf_name COLLATE NOCASE DESC"),
        CATEGORY("l.category COLLATE NOCASE ASC, l.title COLLATE NOCASE ASC"),
        FILE_SIZE("l._size DESC"),
        DATE_PUBLISHED("l.date_published DESC"),
        DATE_PUBLISHED_OLDEST_NEWEST("l.date_published ASC"),
        SERIES_FIRST_LAST("l.seriesNumber ASC"),
        SERIES_LAST_FIRST("l.seriesNumber DESC"),
        /**
         * queryStackItems treats CUSTOM as the shelf's own order; everywhere else its text sorts
         * by date added, newest first.
         */
        CUSTOM("l.date_added DESC");

        private final String orderBy;

        SortOrder(String orderBy) {
            this.orderBy = orderBy;
        }

        public String getOrderBy() {
            return orderBy;
        }
    }

    /**
     * WITH_STACKS makes run gather rows by stackSelector, as the STACKS_ONLY filter does.
     */
    public enum StackFilter {
        WITH_STACKS,
        WITHOUT_STACKS
    }

    /** Rows by whether they show on the home screen. */
    public enum HomeFilter implements Filter {
        IS_SHOW_ON_HOME("IFNULL(e.isHideOnHome,0)=0"),
        WITH_HOME_ITEMS(null);

        private final String clause;

        HomeFilter(String clause) {
            this.clause = clause;
        }

        @Override
        public void apply(Query query) {
            // IS_SHOW_ON_HOME drops hidden rows. WITH_HOME_ITEMS keeps them and adds a column that
            // tells which are hidden, with null read as 0.
            if (clause != null) {
                query.where(clause);
            } else {
                query.columns.add("IFNULL(e.isHideOnHome,0) AS isHideOnHome");
            }
        }
    }

    /** Rows by where their file is kept: 0 the device's own storage, 1 the SD card. */
    public enum StorageLocation implements Filter {
        /**
         * IFNULL counts a missing storage location as the device's own storage.
         */
        IN_LOCAL_STORAGE("l._data IS NOT NULL AND IFNULL(l.storage_location,0)=0"),
        IN_SDACARD("l._data IS NOT NULL AND l.storage_location=1"),
        REMOVABLE("l._data IS NOT NULL");

        private final String clause;

        StorageLocation(String clause) {
            this.clause = clause;
        }

        @Override
        public void apply(Query query) {
            query.where(clause);
        }
    }

    /**
     * prepareQuery copies the profile into each Query, so only queries prepared after this call
     * use it.
     */
    public void setProfile(long profileId, int profileType) {
        this.profileId = profileId;
        this.profileType = profileType;
        this.profileSet = true;
    }

    /**
     * Later queries cover all profiles' entitlements unless a ProfileFilter names one, and
     * createShelf falls back to ProfileManager's current profile.
     */
    public void clearProfile() {
        this.profileSet = false;
    }

    public long getCurrentProfile() {
        return profileId;
    }

    public long getProfileId() {
        return profileId;
    }

    public long getUserId() {
        return userId;
    }

    /** Starts counting the changes of the library's data; see {@link #getChangeCount()}. */
    public synchronized void open() {
        // A second open finds the observer in place and registers nothing, so one registration
        // stands until release.
        if (observer == null) {
            // The handler delivers onChange on the main thread. The lock inside keeps the
            // increment consistent with readers on other threads.
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    synchronized (LibraryDao.this) {
                        changeCount++;
                    }
                }
            };
            // With notifyForDescendants true, a change to any URI under the authority counts,
            // whether library_items or shelf/12.
            resolver.registerContentObserver(Uri.parse("content://" + AUTHORITY), true, observer);
        }
    }

    /** The provider owns the database; this only stops counting changes. */
    public synchronized void release() {
        // Calling release twice does nothing the second time, since the observer is then null.
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
    }

    public void close() {
        release();
    }

    /** How often the library's data changed since this dao began counting. */
    public synchronized int getChangeCount() {
        // Calling open here means the first call starts counting and returns the count held so
        // far, which is 0 unless refreshProducts ran. Later calls also see the notifications
        // delivered since.
        open();
        return changeCount;
    }

    public int getVersion() {
        return getChangeCount();
    }

    /**
     * The whole SQL is URI-encoded into a single path segment; the bound values travel separately
     * as selection arguments.
     */
    static Uri rawQueryUri(String sql, boolean cached) {
        return Uri.parse("content://" + AUTHORITY + "/" + (cached ? "raw_query" : "raw_query_nocache") + "/" + Uri.encode(sql));
    }

    static Cursor rawQuery(ContentResolver resolver, boolean cached, String sql, List<String> args) {
        // Projection, selection and sort are null: the provider gets the query from the URI and
        // the values from the argument array.
        return resolver.query(rawQueryUri(sql, cached), null, null, args.toArray(new String[0]), null);
    }

    /**
     * Turns values into strings as Query.where does and goes through raw_query_nocache, since it
     * passes false for cached.
     */
    static int count(ContentResolver resolver, String sql, Object... values) {
        List<String> args = new ArrayList<>();
        for (Object v : values) {
            args.add(String.valueOf(v));
        }
        Cursor c = rawQuery(resolver, false, sql, args);
        if (c == null) {
            return 0;
        }
        try {
            // A null cursor and an empty result both give 0, so a failed query reads as a count of
            // zero.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Builds the query's SQL: the media type, the filters, the stacks and the order. */
    static String buildSql(Query q, MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter) {
        StringBuilder sql = new StringBuilder("SELECT ");
        // The default columns rename the entitlement fields so they read under plain names next to
        // l.*.
        sql.append(q.projection != null ? q.projection
                : "l.*, e.profileId AS profileId, e.last_accessed_date AS last_accessed_date, e.markasread AS markasread, "
                + "e.isHideOnHome AS isHideOnHome, e.isEntitled AS isEntitled");
        // Stacks are on when the StackFilter asks for them or a STACKS_ONLY filter ran.
        boolean stacks = stackFilter == StackFilter.WITH_STACKS || q.groupStacks;
        if (stacks) {
            // Each row's stack; run() gathers the rows of a stack into a StackCursor.
            sql.append(", ").append(STACK_TYPE).append(" AS stackType, ")
                    .append(STACK_SELECTOR).append(" AS stackSelector");
            // l.* already holds the grouping columns, so they are added only when a projection
            // such as DTO_KEY_ONLY replaced it.
            if (q.noGroupBy) {
                sql.append(", 1 AS stackItemCount");
            } else if (q.projection != null) {
                // the columns the StackCursor groups by
                sql.append(", l.seriesId, l.seriesTitle, l.publisher, l.downloadRestrictionCause, ")
                        .append("l.mainAuthorFirstName, l.mainAuthorLastName");
            }
        }
        for (String column : q.columns) {
            sql.append(", ").append(column);
        }
        // The join precedes the WHERE, so its profile placeholder is the first in the SQL and its
        // value is put at the front of args at the end.
        sql.append(" FROM library_items l ").append(q.outerProfile ? "LEFT OUTER JOIN" : "JOIN")
                .append(" entitlements e ON e.ean=l.ean");
        List<String> joinArgs = new ArrayList<>();
        // A ProfileFilter's profile wins; otherwise the dao's profile applies if one was set when
        // the query was prepared. This writes into q, and the args are prepended below, so a Query
        // goes through buildSql once: a second pass would bind the profile twice.
        if (q.profileId == null && q.useDaoProfile) {
            q.profileId = q.daoProfileId;
        }
        if (q.profileId != null) {
            sql.append(" AND e.profileId=?");
            joinArgs.add(String.valueOf(q.profileId));
        }
        // A copy, so adding the media type leaves q.where as the filters built it.
        List<String> where = new ArrayList<>(q.where);
        // The media type comes first: BOOKS with SHOW_UNREAD gives "WHERE (l.product_type=1 AND
        // ...) AND (IFNULL(e.markasread,0)=0)". Media clauses have no placeholders, so args need
        // no shift.
        if (mediaType != null && mediaType.clause != null) {
            where.add(0, "(" + mediaType.clause + ")");
        }
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(TextUtils.join(" AND ", where));
        }
        // A SortOrder takes precedence over q.orderBy. A filter that sets orderBy with a bound
        // value therefore goes with a null SortOrder, so the value has its placeholder.
        if (sortOrder != null) {
            sql.append(" ORDER BY ").append(sortOrder.orderBy);
        } else if (q.orderBy != null) {
            sql.append(" ORDER BY ").append(q.orderBy);
        }
        // With stacks, LIMIT counts item rows before they are gathered, so a limit of 10 can give
        // fewer than 10 stacks.
        if (q.limit > 0) {
            sql.append(" LIMIT ").append(q.limit);
        }
        // For example, ProfileFilter(7) with whereEquals("ean", "X") gives "... AND e.profileId=?
        // WHERE (l.ean=?)" with args ["7", "X"].
        q.args.addAll(0, joinArgs);
        return sql.toString();
    }

    Query prepareQuery(int limit, QueryFilter... filters) {
        Query q = new Query();
        q.limit = limit;
        // The dao profile is copied now, so a later setProfile does not change a query already
        // prepared.
        q.useDaoProfile = profileSet;
        q.daoProfileId = profileId;
        if (filters != null) {
            for (QueryFilter f : filters) {
                // Null entries are skipped. This lets callers pass optional filters as null, as
                // with() and queryStackItems do.
                if (f != null) {
                    f.apply(q);
                }
            }
        }
        return q;
    }

    LimitedCursor run(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, int limit, QueryFilter... filters) {
        Query q = prepareQuery(limit, filters);
        String sql = buildSql(q, mediaType, sortOrder, stackFilter);
        Cursor c = rawQuery(resolver, cached, sql, q.args);
        // A null cursor from the provider becomes a null result, which callers check.
        if (c == null) {
            return null;
        }
        // NO_GROUP_BY wins: rows stay flat even when stacks were asked for.
        if ((stackFilter == StackFilter.WITH_STACKS || q.groupStacks) && !q.noGroupBy) {
            // Rows are grouped on stackSelector with kind 0 given to the StackCursor.
            // StackKindCursor then makes "stackType" read each row's own kind from the SQL.
            c = new StackKindCursor(StackCursor.createStackCursor(c, 0, StackCursor.DistinctMode.DISTINCT, sortOrder,
                    false, "stackSelector"));
        }
        // The limit goes to the LimitedCursor as well as into the SQL LIMIT.
        LimitedCursor result = new LimitedCursor(c, c.getColumnNames());
        result.setLimit(limit);
        return result;
    }

    /**
     * A StackCursor's rows, each telling its own stack's kind (the query's stackType column), not
     * the one kind the StackCursor gives all its rows.
     */
    private static final class StackKindCursor extends CursorWrapper {
        private final int kindColumn;

        StackKindCursor(Cursor stacks) {
            super(stacks);
            // The cast needs createStackCursor to return a CursorWrapper. The stackType column
            // exists because run builds this wrapper only when stacks are on, which is when
            // buildSql selects it.
            kindColumn = ((CursorWrapper) stacks).getWrappedCursor().getColumnIndexOrThrow("stackType");
        }

        @Override
        public int getColumnIndex(String columnName) {
            // Only "stackType" is redirected; every other name resolves through the StackCursor.
            return "stackType".equals(columnName) ? kindColumn : super.getColumnIndex(columnName);
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) {
            return "stackType".equals(columnName) ? kindColumn : super.getColumnIndexOrThrow(columnName);
        }
    }

    /**
     * The provider paths for insert, update, delete and notifications, unlike the raw query paths.
     */
    static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    /**
     * n=3 gives "?,?,?" and n=0 gives "". Callers handle empty lists themselves, as inValues and
     * notEntitledTo do.
     */
    static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /** {@code column IN (?,...)} over the given values. */
    static SelectColumns inValues(String column, boolean in, Collection<?> values) {
        // For an empty or null list, in=true gives the clause "0", which matches no row. in=false
        // gives a null clause, which adds nothing, so every row passes.
        if (values == null || values.isEmpty()) {
            return new SelectColumns(in ? "0" : null, new String[0], new Object[0]);
        }
        // ("l.ean", true, [A, B]) gives "l.ean IN (?,?)", with A and B bound in the collection's
        // iteration order.
        return new SelectColumns(column + (in ? " IN (" : " NOT IN (") + placeholders(values.size()) + ")",
                new String[0], values.toArray());
    }

    public static QueryFilter whereEquals(String column, String value) {
        // The column name goes into the SQL as text with an "l." prefix; only the value is bound.
        // equalTo, filterByColumn and buildEanSelection build the same clause.
        return new SelectColumns("l." + column + "=?", new String[0], new Object[]{value});
    }

    public static QueryFilter equalTo(String column, String value) {
        return whereEquals(column, value);
    }

    public static LibraryFilter filterByColumn(String column, String value) {
        return new SelectColumns("l." + column + "=?", new String[0], new Object[]{value});
    }

    public static QueryFilter buildEanSelection(String column, String value) {
        return new SelectColumns("l." + column + "=?", new String[0], new Object[]{value});
    }

    /** Matches the pattern (see {@link #toSearchPattern}) in the title, authors or series. */
    public static QueryFilter buildSearchFilter(String searchText, String pattern) {
        // One pattern is bound to all three placeholders, and backslash is the LIKE escape
        // character for each.
        return new SelectColumns("l.title LIKE ? ESCAPE '\\' OR l.authors LIKE ? ESCAPE '\\' OR l.seriesTitle LIKE ? ESCAPE '\\'",
                new String[0], new Object[]{pattern, pattern, pattern});
    }

    public String toSearchPattern(String searchText) {
        String term = searchText == null ? "" : searchText.trim();
        // Backslashes are doubled first, so the backslashes added before % and _ are not doubled
        // again. " 50%_off " trims to "50%_off" and becomes "%50\%\_off%", which matches that
        // literal text anywhere. A null or blank term gives "%%", matching any non-null value.
        return "%" + term.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    /** The product columns, with any extra ones. */
    public static QueryFilter productProjection(String[] extraColumns) {
        // A null clause, so only the columns are added.
        return new SelectColumns(null, extraColumns);
    }

    // ---- queries of products

    public LimitedCursor queryProducts(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, QueryFilter... filters) {
        return run(mediaType, sortOrder, stackFilter, 0, filters);
    }

    public LimitedCursor queryProducts(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, int limit, QueryFilter... filters) {
        return run(mediaType, sortOrder, stackFilter, limit, filters);
    }

    /** The products with the given EANs (all of them when the list is null). */
    public LimitedCursor queryProducts(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, int limit, List<String> eans, QueryFilter... filters) {
        // A null list adds no EAN condition, but an empty list gives the "0" clause and so no
        // rows.
        return run(mediaType, sortOrder, stackFilter, limit, with(filters, eans == null ? null : inValues("l.ean", true, eans)));
    }

    public LimitedCursor query(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, int limit, List<String> eans, QueryFilter... filters) {
        return queryProducts(mediaType, sortOrder, stackFilter, limit, eans, filters);
    }

    public LimitedCursor queryProducts(MediaType mediaType, SortOrder sortOrder, QueryFilter... filters) {
        return run(mediaType, sortOrder, StackFilter.WITHOUT_STACKS, 0, filters);
    }

    public LimitedCursor query(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, QueryFilter... filters) {
        return run(mediaType, sortOrder, stackFilter, 0, filters);
    }

    /**
     * The items of one stack, in {@code sortOrder}: a subscription's issues (type 2), a series (1), or
     * an author's or publisher's items (the other types).
     */
    public LimitedCursor queryStackDetails(MediaType mediaType, SortOrder parentSortOrder, SortOrder secondSortOrder, int stackType,
                                           String stackSelector, SortOrder sortOrder, boolean publisherStack,
                                           String authorFirstName, String authorLastName, QueryFilter... filters) {
        SelectColumns stack;
        if (stackType == 2) {
            // IFNULL lets an item with no subscription_ean match on its own EAN, the selector
            // STACK_SELECTOR gives such a row.
            stack = new SelectColumns("IFNULL(l.subscription_ean,l.ean)=?", new String[0], new Object[]{stackSelector});
        } else if (stackType == 1) {
            stack = new SelectColumns("l.seriesId=?", new String[0], new Object[]{stackSelector});
        } else if (publisherStack) {
            stack = new SelectColumns("l.publisher=?", new String[0], new Object[]{stackSelector});
        } else {
            // Nulls become empty strings on both sides, so an item with no author names matches
            // null names.
            stack = new SelectColumns("IFNULL(l.mainAuthorFirstName,'')=? AND IFNULL(l.mainAuthorLastName,'')=?", new String[0],
                    new Object[]{authorFirstName == null ? "" : authorFirstName, authorLastName == null ? "" : authorLastName});
        }
        // A null sortOrder falls back to parentSortOrder; the stack clause goes after the caller's
        // filters.
        return run(mediaType, sortOrder != null ? sortOrder : parentSortOrder, StackFilter.WITHOUT_STACKS, 0, with(filters, stack));
    }

    /**
     * The profile's shelves, one row each (stack type 3): a StackCursor over the shelves' items in
     * shelf order, each shelf's row holding its items (as the keys the library lists read them).
     */
    public LimitedCursor queryShelves(MediaType mediaType, SortOrder sortOrder, SortOrder secondSortOrder, QueryFilter... filters) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT s._id AS shelf_id, s.shelf_name AS shelf_name, s.shelf_name AS title, ")
                .append("s.shelf_position AS shelf_position, si.library_item_id AS library_item_id, l.ean AS ean, ")
                .append("l.product_type AS product_type, l._data AS _data, l.luid AS luid, l.locker_status AS locker_status, ")
                .append("l.isSample AS isSample, l.category_hint AS category_hint, l.seriesId AS seriesId, ")
                .append("l.seriesTitle AS seriesTitle, l.publisher AS publisher, l.downloadRestrictionCause AS downloadRestrictionCause, ")
                .append("l.mainAuthorFirstName AS mainAuthorFirstName, l.mainAuthorLastName AS mainAuthorLastName ");
        // Only the filters' extra columns are taken; their where clauses and values are not added
        // to this SQL.
        for (String column : prepareQuery(0, filters).columns) {
            sql.append(", ").append(column).append(' ');
        }
        // The LEFT JOINs keep a shelf with no items as one row whose item columns are null.
        sql.append("FROM shelf s LEFT JOIN shelf_item si ON si.shelf_id=s._id LEFT JOIN library_items l ON l.ean=si.library_item_id");
        // Without a profile set, the shelves of every profile come back.
        if (profileSet) {
            sql.append(" WHERE s.profileId=?");
            args.add(String.valueOf(profileId));
        }
        // SHELF_NAME gives "s.shelf_name COLLATE NOCASE ASC, s._id, si.shelf_item_position". s._id
        // keeps two shelves of the same name apart so each shelf's rows stay together, and
        // shelf_item_position keeps the items in shelf order.
        sql.append(" ORDER BY ").append(sortOrder == SortOrder.SHELF_NAME_Z_A ? "s.shelf_name COLLATE NOCASE DESC"
                : sortOrder == SortOrder.SHELF_NAME || sortOrder == SortOrder.TITLE ? "s.shelf_name COLLATE NOCASE ASC"
                : "s.shelf_position ASC, s.shelf_date_modified DESC").append(", s._id, si.shelf_item_position");
        Cursor c = rawQuery(resolver, cached, sql.toString(), args);
        if (c == null) {
            return null;
        }
        // Rows are grouped on shelf_id with NOT_DISTINCT and kind 3, one stack per shelf.
        Cursor stacks = StackCursor.createStackCursor(c, STACK_TYPE_SHELF, StackCursor.DistinctMode.NOT_DISTINCT, sortOrder,
                false, "shelf_id");
        return new LimitedCursor(stacks, stacks.getColumnNames());
    }

    /** The library rows on a shelf, in the shelf's order or in {@code sortOrder}. */
    public LimitedCursor queryStackItems(String shelfId, SortOrder sortOrder, SortOrder secondSortOrder) {
        SelectColumns onShelf = new SelectColumns("l.ean IN (SELECT library_item_id FROM shelf_item WHERE shelf_id=?)",
                new String[0], new Object[]{shelfId});
        QueryFilter shelfOrder = new QueryFilter() {
            @Override
            public void apply(Query query) {
                // MIN gives one position even when the item is on the shelf more than once.
                query.orderBy = "(SELECT MIN(shelf_item_position) FROM shelf_item WHERE shelf_id=? AND library_item_id=l.ean)";
                // This value follows onShelf's value in args, matching the SQL, where ORDER BY
                // comes after WHERE. A where filter with values placed after this one would shift
                // them.
                query.args.add(shelfId);
            }
        };
        // Null or CUSTOM keeps the shelf's order. Any other SortOrder replaces it, and shelfOrder
        // is then passed as null and skipped.
        boolean custom = sortOrder == null || sortOrder == SortOrder.CUSTOM;
        return run(MediaType.EVERYTHING, custom ? null : sortOrder,
                StackFilter.WITHOUT_STACKS, 0, onShelf, custom ? shelfOrder : null);
    }

    /** The items of one stack (by its selector) among a shelf's items. */
    public LimitedCursor queryShelfItems(MediaType mediaType, SortOrder sortOrder, String shelfId, String stackSelector) {
        // The values follow the placeholder order: shelfId for the subquery, then stackSelector
        // for the STACK_SELECTOR comparison.
        SelectColumns onShelf = new SelectColumns("l.ean IN (SELECT library_item_id FROM shelf_item WHERE shelf_id=?) AND "
                + STACK_SELECTOR + "=?", new String[0], new Object[]{shelfId, stackSelector});
        return run(mediaType, sortOrder, StackFilter.WITHOUT_STACKS, 0, onShelf);
    }

    public LimitedCursor query(MediaType mediaType, SortOrder sortOrder, QueryFilter... filters) {
        return run(mediaType, sortOrder, StackFilter.WITHOUT_STACKS, 0, filters);
    }

    public LimitedCursor queryProductsExcluding(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, int limit, List<String> excludedEans, QueryFilter... filters) {
        // An empty or null exclusion list adds no clause, so nothing is excluded.
        return run(mediaType, sortOrder, stackFilter, limit, with(filters, inValues("l.ean", false, excludedEans)));
    }

    /** The products of one stack: {@code stackType} and {@code stackSelector} as the stack rows give them. */
    public LimitedCursor queryProducts(MediaType mediaType, int stackType, String stackSelector, SortOrder sortOrder,
                                       boolean subscription, String authorFirstName, String authorLastName) {
        // Deleted items are left out of the stack's products in every case.
        return run(mediaType, sortOrder, StackFilter.WITHOUT_STACKS, 0,
                stackOf(stackType, stackSelector, subscription, authorFirstName, authorLastName), EntitlementFilter.NOT_DELETED);
    }

    private static SelectColumns stackOf(int stackType, String stackSelector, boolean subscription,
                                         String authorFirstName, String authorLastName) {
        // The subscription flag wins over stackType, and type 1 is a series. Any other type, the
        // shelf kind 3 included, is read as an author stack.
        if (subscription || stackType == 2) {
            return new SelectColumns("IFNULL(l.subscription_ean,l.ean)=?", new String[0], new Object[]{stackSelector});
        } else if (stackType == 1) {
            return new SelectColumns("l.seriesId=?", new String[0], new Object[]{stackSelector});
        }
        return new SelectColumns("IFNULL(l.mainAuthorFirstName,'')=? AND IFNULL(l.mainAuthorLastName,'')=?", new String[0],
                new Object[]{authorFirstName == null ? "" : authorFirstName, authorLastName == null ? "" : authorLastName});
    }

    /**
     * The keys of the products of one stack (its kind and selector, as the stack's product gives
     * them; a periodical stacks by subscription, an author stack by the author's names), or of all
     * products when there is no selector.
     */
    public LimitedCursor queryDtoKeys(MediaType mediaType, SortOrder sortOrder, SortOrder groupSortOrder, boolean showProfileAssign,
                                      int productKind, String subProductEan, SortOrder limitSortOrder, StackFilter stackFilter,
                                      int limit, boolean isPeriodical, String authorFirstName, String authorLastName,
                                      EntitlementFilter deleted, ExtraColumns extras, LibraryFilter filter, EntitlementFilter keyColumns) {
        // A null or empty subProductEan means no stack condition, and run skips the null filter.
        SelectColumns stack = TextUtils.isEmpty(subProductEan) ? null
                : stackOf(productKind, subProductEan, isPeriodical, authorFirstName, authorLastName);
        // sortOrder first, else limitSortOrder.
        return run(mediaType, sortOrder != null ? sortOrder : limitSortOrder, stackFilter, limit,
                stack, deleted, extras, filter, keyColumns);
    }

    /** True when the library already holds a product of this title and author. */
    public boolean isContentAlreadyPurchased(String title, String author) {
        // Limit 1 stops at the first match. OUTER_PROFILE lets a product with no matching
        // entitlement row still count. Title and author are compared with "=", and a null binds as
        // the text "null".
        LimitedCursor cursor = run(MediaType.PRODUCTS, null, StackFilter.WITHOUT_STACKS, 1,
                new SelectColumns("l.title=? AND l.authors=?", new String[0], new Object[]{title, author}),
                EntitlementFilter.OUTER_PROFILE);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Forgets the criteria noted for the product queries, so the next ones read the products afresh. */
    public synchronized void refreshProducts() {
        MediaType.cleanCriteriaLists();
        // Bumping the counter lets callers that compare getChangeCount values see a refresh even
        // without a provider notification.
        changeCount++;
    }

    public LimitedCursor queryLibrary(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, QueryFilter... filters) {
        return run(mediaType, sortOrder, stackFilter, 0, filters);
    }

    public LimitedCursor queryLibraryItems(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, QueryFilter... filters) {
        return run(mediaType, sortOrder, stackFilter, 0, filters);
    }

    public LimitedCursor queryLibraryItems(MediaType mediaType, SortOrder sortOrder, QueryFilter... filters) {
        // MY_SHELVES goes to the shelf query, which returns one row per shelf rather than per
        // item.
        if (mediaType == MediaType.MY_SHELVES) {
            return queryShelves(mediaType, sortOrder, null, filters);
        }
        return run(mediaType, sortOrder, StackFilter.WITHOUT_STACKS, 0, filters);
    }

    public LimitedCursor queryLibraryStacks(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, QueryFilter... filters) {
        return run(mediaType, sortOrder, stackFilter, 0, filters);
    }

    public LimitedCursor queryStacks(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, QueryFilter... filters) {
        return run(mediaType, sortOrder, stackFilter, 0, filters);
    }

    /** The rows in the order that the sort order gives. */
    public LimitedCursor querySorted(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, QueryFilter... filters) {
        return run(mediaType, sortOrder, stackFilter, 0, filters);
    }

    /** An item by its EAN, or by its library item id (its content:// URI, l._id) as a library search result names it. */
    public LimitedCursor queryByEan(String ean) {
        // One value is bound to both placeholders, so "123" matches an EAN of 123 or an _id of
        // 123.
        return run(MediaType.EVERYTHING, null, StackFilter.WITHOUT_STACKS, 0,
                new SelectColumns("l.ean=? OR l._id=?", new String[0], new Object[]{ean, ean}), EntitlementFilter.OUTER_PROFILE);
    }

    public LimitedCursor queryProduct(String ean, QueryFilter... filters) {
        // The EAN clause goes after the caller's filters.
        return run(MediaType.EVERYTHING, null, StackFilter.WITHOUT_STACKS, 0, with(filters, whereEquals("ean", ean)));
    }

    /** Products that name this one as their parent, sample or fulfilment. */
    public LimitedCursor queryRelatedProducts(String ean, SortOrder sortOrder) {
        // Three placeholders take the same EAN.
        return run(MediaType.EVERYTHING, sortOrder, StackFilter.WITHOUT_STACKS, 0,
                new SelectColumns("l.productEAN=? OR l.fulfillmentEAN=? OR l.subscription_ean=?", new String[0], new Object[]{ean, ean, ean}),
                EntitlementFilter.OUTER_PROFILE);
    }

    /** The issues of one subscription; {@code notDeleted} 1 leaves out deleted ones. */
    public LimitedCursor querySubscriptionIssues(MediaType mediaType, int notDeleted, String subscriptionEan, SortOrder sortOrder, int limit) {
        return run(mediaType, sortOrder, StackFilter.WITHOUT_STACKS, limit,
                new SelectColumns("l.subscription_ean=?", new String[0], new Object[]{subscriptionEan}),
                notDeleted == 1 ? EntitlementFilter.NOT_DELETED : null);
    }

    /** Downloaded items of the profile; {@code internalOnly} keeps those on the device's own storage. */
    public LimitedCursor queryItems(MediaType mediaType, SortOrder sortOrder, QueryFilter filter, boolean internalOnly) {
        return run(mediaType, sortOrder, StackFilter.WITHOUT_STACKS, 0, filter,
                internalOnly ? EntitlementFilter.IN_DEVICE_INTERNAL : EntitlementFilter.IN_DEVICE);
    }

    public LimitedCursor queryDownloadedItems(MediaType mediaType, SortOrder sortOrder, ProfileManager.ProfileInfo profile, boolean internalOnly) {
        // The ProfileFilter overrides whatever profile the dao is set to, and NOT_APP also drops
        // apps.
        return run(mediaType, sortOrder, StackFilter.WITHOUT_STACKS, 0, new ProfileFilter(profile.getProfileId()),
                internalOnly ? EntitlementFilter.IN_DEVICE_INTERNAL : EntitlementFilter.IN_DEVICE, EntitlementFilter.NOT_APP);
    }

    /** Products that none of the given profiles is entitled to. */
    public LimitedCursor queryUnentitledItems(Set<Long> profileIds) {
        // The outer join keeps products that have no entitlement row at all; notEntitledTo does
        // the actual test.
        return run(MediaType.PRODUCTS, SortOrder.TITLE, StackFilter.WITHOUT_STACKS, 0, EntitlementFilter.OUTER_PROFILE,
                notEntitledTo(profileIds));
    }

    static SelectColumns notEntitledTo(Set<Long> profileIds) {
        // A null set is read as empty.
        List<Object> ids = new ArrayList<>(profileIds == null ? new HashSet<Long>() : profileIds);
        // With no ids the list is "IN (NULL)", which no row matches, so NOT IN the empty result
        // keeps every product. "ean IS NOT NULL" matters because in SQL, NOT IN against a list
        // holding NULL is never true, which would drop every row.
        return new SelectColumns("l.ean NOT IN (SELECT ean FROM entitlements WHERE ean IS NOT NULL AND profileId IN ("
                + (ids.isEmpty() ? "NULL" : placeholders(ids.size())) + "))", new String[0], ids.toArray());
    }

    public int countNotInLibrary(Set<Long> profileIds) {
        Query q = prepareQuery(0, notEntitledTo(profileIds));
        // notEntitledTo always yields a clause, so the AND before it is never left dangling. Only
        // store products below 4096 are counted, with no join on the entitlements table.
        return count(resolver, "SELECT COUNT(*) FROM library_items l WHERE l.product_type<4096 AND " + TextUtils.join(" AND ", q.where),
                q.args.toArray());
    }

    public int getInvisibleCount(Set<Long> profileIds) {
        return countNotInLibrary(profileIds);
    }

    // ---- search

    public LimitedCursor search(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, String term, QueryFilter... filters) {
        return searchWithLimit(mediaType, sortOrder, stackFilter, term, 0, filters);
    }

    public LimitedCursor searchWithLimit(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, String term, int limit, QueryFilter... filters) {
        // The search clause goes after the caller's filters.
        return run(mediaType, sortOrder, stackFilter, limit, with(filters, buildSearchFilter(term, toSearchPattern(term))));
    }

    public LimitedCursor searchByColumn(MediaType mediaType, SortOrder sortOrder, StackFilter stackFilter, String term, int limit, String column, QueryFilter... filters) {
        // The column name goes in as text with the l. prefix; only the pattern is bound.
        SelectColumns match = new SelectColumns("l." + column + " LIKE ? ESCAPE '\\'", new String[0], new Object[]{toSearchPattern(term)});
        return run(mediaType, sortOrder, stackFilter, limit, with(filters, match));
    }

    static QueryFilter[] with(QueryFilter[] filters, QueryFilter extra) {
        List<QueryFilter> all = new ArrayList<>();
        if (filters != null) {
            all.addAll(Arrays.asList(filters));
        }
        // extra is appended even when null, and prepareQuery skips nulls. with(null, f) gives [f].
        all.add(extra);
        return all.toArray(new QueryFilter[0]);
    }

    // ---- shelves

    public String createShelf(String name, boolean notify) {
        ContentValues values = new ContentValues();
        // Each shelf gets a fresh random luid.
        values.put("luid", UUID.randomUUID().toString());
        values.put("shelf_name", name);
        values.put("shelf_date_added", System.currentTimeMillis());
        values.put("shelf_date_modified", System.currentTimeMillis());
        // A shelf is its profile's: the one this DAO is set to, else the current one.
        values.put("profileId", profileSet ? profileId : ProfileManager.getCurrentProfileInfo2(resolver).getProfileId());
        Uri row = resolver.insert(uri("shelf/client"), values);
        if (notify) {
            notifyShelvesChanged();
        }
        // The last path segment of the row URI the provider returns, or null when it returns none.
        return row == null ? null : row.getLastPathSegment();
    }

    public String getShelfName(String shelfId) {
        // Null when the cursor is null or no shelf has the id.
        Cursor c = resolver.query(uri("shelf"), new String[]{"shelf_name"}, "_id=?", new String[]{shelfId}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public boolean renameEntry(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put("shelf_name", newName);
        values.put("shelf_date_modified", System.currentTimeMillis());
        // Matches by name, not id, so every shelf named oldName in any profile is renamed. Returns
        // true when at least one row changed.
        return resolver.update(uri("shelf"), values, "shelf_name=?", new String[]{oldName}) > 0;
    }

    public void updateShelfPosition(String shelfId, int position) {
        ContentValues values = new ContentValues();
        values.put("shelf_position", position);
        // Sends no notification; callers notify when they are done.
        resolver.update(uri("shelf"), values, "_id=?", new String[]{shelfId});
    }

    public void updateShelfItemPosition(String shelfId, String ean, int position) {
        ContentValues values = new ContentValues();
        values.put("shelf_item_position", position);
        resolver.update(uri("shelf_item"), values, "shelf_id=? AND library_item_id=?", new String[]{shelfId, ean});
    }

    /** Marks the shelf changed once its items are written, and tells the shelf's observers. */
    public void commitShelf(String shelfId) {
        // The date is written before observers are told, so a listener that reads the shelf again
        // sees the new date.
        updateShelf(shelfId);
        notifyShelfChanged(shelfId);
    }

    public void updateShelf(String shelfId) {
        ContentValues values = new ContentValues();
        values.put("shelf_date_modified", System.currentTimeMillis());
        resolver.update(uri("shelf"), values, "_id=?", new String[]{shelfId});
    }

    public boolean insertShelfItem(String shelfId, String ean, boolean notify) {
        ContentValues values = new ContentValues();
        values.put("luid", UUID.randomUUID().toString());
        values.put("shelf_id", shelfId);
        values.put("library_item_id", ean);
        values.put("shelf_item_date_added", System.currentTimeMillis());
        values.put("shelf_item_date_modified", System.currentTimeMillis());
        Uri row;
        try {
            // An SQLException from the insert is caught and reported as false, the same as a null
            // row URI.
            row = resolver.insert(uri("shelf_item/client"), values);
        } catch (android.database.SQLException alreadyThere) {
            row = null;
        }
        if (notify) {
            // Observers are told whether or not the insert succeeded.
            notifyShelfChanged(shelfId);
        }
        return row != null;
    }

    public void insertShelfItems(String shelfId, Set<String> eans, boolean notify) {
        for (String ean : eans) {
            // An item that could not be inserted gets its modified date refreshed instead.
            // Per-item notify is off, so observers hear once at the end.
            if (!insertShelfItem(shelfId, ean, false)) {
                updateShelfItem(shelfId, ean, false);
            }
        }
        if (notify) {
            notifyShelfChanged(shelfId);
        }
    }

    public void updateShelfItem(String shelfId, String ean, boolean notify) {
        ContentValues values = new ContentValues();
        values.put("shelf_item_date_modified", System.currentTimeMillis());
        resolver.update(uri("shelf_item"), values, "shelf_id=? AND library_item_id=?", new String[]{shelfId, ean});
        if (notify) {
            notifyShelfChanged(shelfId);
        }
    }

    public boolean removeShelfItem(String shelfId, String ean, boolean notify) {
        // Observers are told whether or not a row went; the result is true when at least one row
        // was deleted.
        int n = resolver.delete(uri("shelf_item"), "shelf_id=? AND library_item_id=?", new String[]{shelfId, ean});
        if (notify) {
            notifyShelfChanged(shelfId);
        }
        return n > 0;
    }

    public void deleteShelfItems(String shelfId, Set<String> eans, boolean notify) {
        for (String ean : eans) {
            // Per-item notify is off, so at most one notification follows the loop.
            removeShelfItem(shelfId, ean, false);
        }
        if (notify) {
            notifyShelfChanged(shelfId);
        }
    }

    /** Keeps on the shelf only the given EANs. */
    public void updateDeletedShelfItems(String shelfId, Set<String> keptEans, boolean notify) {
        // Keeping {A, B} deletes with "shelf_id=? AND (library_item_id NOT IN (?,?))" and args
        // shelfId, A, B. An empty or null set gives no clause, so every item on the shelf is
        // deleted.
        SelectColumns notKept = inValues("library_item_id", false, keptEans);
        Query q = prepareQuery(0, notKept);
        List<String> args = new ArrayList<>();
        // shelfId goes first because its placeholder leads the selection.
        args.add(shelfId);
        args.addAll(q.args);
        resolver.delete(uri("shelf_item"), "shelf_id=?" + (q.where.isEmpty() ? "" : " AND " + TextUtils.join(" AND ", q.where)),
                args.toArray(new String[0]));
        if (notify) {
            notifyShelfChanged(shelfId);
        }
    }

    public Cursor queryShelfItems(String shelfId) {
        // Rows come back sorted by shelf_item_position.
        return resolver.query(uri("shelf_item"), null, "shelf_id=?", new String[]{shelfId}, "shelf_item_position");
    }

    /** The EANs on the shelf, in column 0. */
    public Cursor queryShelfItemEans(String shelfId) {
        return resolver.query(uri("shelf_item"), new String[]{"library_item_id"}, "shelf_id=?", new String[]{shelfId}, null);
    }

    public int countShelfItems(int shelfId, long profileId) {
        // The join counts only the shelf items the profile holds an entitlement for.
        return count(resolver, "SELECT COUNT(*) FROM shelf_item si JOIN entitlements e ON e.ean=si.library_item_id "
                + "WHERE si.shelf_id=? AND e.profileId=?", shelfId, profileId);
    }

    public void notifyShelfChanged(String shelfId) {
        // Both the item table and this shelf's own URI are notified, so observers of either one
        // hear of the change.
        resolver.notifyChange(uri("shelf_item"), null);
        resolver.notifyChange(uri("shelf/" + shelfId), null);
    }

    public void notifyShelvesChanged() {
        resolver.notifyChange(uri("shelf"), null);
    }

    public void notifyLibraryChanged() {
        resolver.notifyChange(uri("library_items"), null);
    }

    /** Takes products that are no longer in the library off every shelf. */
    public void removeDeletedProductsFromShelves() {
        // The subquery drops null EANs, since NOT IN a list holding NULL matches nothing.
        resolver.delete(uri("shelf_item"), "library_item_id NOT IN (SELECT ean FROM library_items WHERE ean IS NOT NULL)", null);
    }

    public static void refreshShelves(Context context) {
        // A temporary dao with no profile and no cache does the deletion; the shelf notification
        // is sent separately.
        new LibraryDao(context, false).removeDeletedProductsFromShelves();
        context.getContentResolver().notifyChange(uri("shelf"), null);
    }

    public static void removeFromShelves(Context context, long profileId, Collection<String> eans, boolean notify) {
        ContentResolver cr = context.getContentResolver();
        for (String ean : eans) {
            // Limited to this profile's shelves, so the same EAN stays on other profiles' shelves.
            cr.delete(uri("shelf_item"), "library_item_id=? AND shelf_id IN (SELECT _id FROM shelf WHERE profileId=?)",
                    new String[]{ean, String.valueOf(profileId)});
        }
        if (notify) {
            cr.notifyChange(uri("shelf"), null);
        }
    }

    public static void removeFromShelvesForProfiles(Context context, Set<Long> profileIds, String ean, boolean notify) {
        for (Long profileId : profileIds) {
            // Notify is off for each profile, so at most one shelf notification is sent, after the
            // loop.
            removeFromShelves(context, profileId, java.util.Collections.singletonList(ean), false);
        }
        if (notify) {
            context.getContentResolver().notifyChange(uri("shelf"), null);
        }
    }

    // ---- sideloaded entries and removal

    /**
     * The id of the profile's shelf of that name, which the new shelf's name check (CheckPathTask,
     * its only caller) asks to find a name already taken; null when the profile has none.
     */
    public String getEanByPath(String path) {
        // Uses the same profile fallback as createShelf.
        long profile = profileSet ? profileId : ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        Cursor c = resolver.query(uri("shelf"), new String[]{"_id"}, "shelf_name=? AND profileId=?",
                new String[]{path, String.valueOf(profile)}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public boolean deleteEntry(String path) {
        // Removes the docs entry by file path; true when a row went.
        return resolver.delete(uri("docs"), "_data=?", new String[]{path}) > 0;
    }

    /** Removes the product's rows: its sideloaded entries, its shelf items and its entitlements. */
    public void removeByEan(String ean) {
        // Deletes from docs, shelf_item and entitlements in that order, and sends no notification.
        resolver.delete(uri("docs"), "ean=?", new String[]{ean});
        resolver.delete(uri("shelf_item"), "library_item_id=?", new String[]{ean});
        resolver.delete(uri("entitlements"), "ean=?", new String[]{ean});
    }

    public static Cursor querySideloadedItems(ContentResolver cr) {
        return cr.query(uri("docs"), null, null, null, null);
    }

    /** Removes the sideloaded entries whose files are gone. */
    public static void removeDeletedItems(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(uri("docs"), new String[]{"_id", "_data"}, null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                // Entries with a null path are kept. A file missing on disk has its entry deleted
                // by _id.
                if (path != null && !new java.io.File(path).exists()) {
                    cr.delete(uri("docs"), "_id=?", new String[]{c.getString(0)});
                }
            }
        } finally {
            c.close();
        }
    }

    /** The number of the profile's shelves: with one, a book may be assigned to a shelf. */
    public static int removeForProfile(ContentResolver cr, long profileId) {
        // Deletes nothing; the number comes straight from countCustomShelves.
        return countCustomShelves(cr, profileId);
    }

    public void createIndexes() {
        // Runs a COUNT over library_items through the nocache path and drops the result.
        count(resolver, "SELECT COUNT(*) FROM library_items");
    }

    public void finishIndexing() {
        // Observers of library_items are told the indexing finished.
        notifyLibraryChanged();
    }

    /** Fills the provider's cursor cache with the library view before the counts. */
    public static void prepare(ContentResolver cr) {
        count(cr, "SELECT COUNT(*) FROM library_items");
    }

    // ---- counts

    public static int countProducts(ContentResolver cr) {
        // Every product row, across all profiles.
        return count(cr, "SELECT COUNT(*) FROM products");
    }

    public static int countNotEntitled(ContentResolver cr) {
        // Null EANs are kept out of the subquery, since NOT IN a list holding NULL would match
        // nothing.
        return count(cr, "SELECT COUNT(*) FROM products WHERE ean NOT IN (SELECT ean FROM entitlements WHERE ean IS NOT NULL)");
    }

    public static int countPurchasedItems(ContentResolver cr, long profileId) {
        // Store products below 4096 that are not samples, for the given profile.
        return count(cr, "SELECT COUNT(*) FROM library_items l JOIN entitlements e ON e.ean=l.ean "
                + "WHERE e.profileId=? AND l.product_type<4096 AND IFNULL(l.isSample,0)=0", profileId);
    }

    public static int countSampleItems(ContentResolver cr, long profileId) {
        return count(cr, "SELECT COUNT(*) FROM library_items l JOIN entitlements e ON e.ean=l.ean "
                + "WHERE e.profileId=? AND l.isSample=1", profileId);
    }

    public static int countReading(ContentResolver cr, long profileId) {
        // Entitlements opened at least once and not marked read.
        return count(cr, "SELECT COUNT(*) FROM library_items l JOIN entitlements e ON e.ean=l.ean "
                + "WHERE e.profileId=? AND e.last_accessed_date>0 AND IFNULL(e.markasread,0)=0", profileId);
    }

    public static int countUnarchivedEReaderItems(ContentResolver cr, long profileId) {
        // Leaves out types 4, 5, 6 and 8 (apps, video, TV, audiobooks by the TYPE_ constants) and
        // archived items; a null status counts as not archived.
        return count(cr, "SELECT COUNT(*) FROM library_items l JOIN entitlements e ON e.ean=l.ean "
                + "WHERE e.profileId=? AND l.product_type NOT IN (4,5,6,8) AND IFNULL(l.locker_status,0)<>" + LOCKER_ARCHIVED, profileId);
    }

    public static int countUnarchivedAudiobooks(ContentResolver cr, long profileId) {
        return count(cr, "SELECT COUNT(*) FROM library_items l JOIN entitlements e ON e.ean=l.ean "
                + "WHERE e.profileId=? AND l.product_type=8 AND IFNULL(l.locker_status,0)<>" + LOCKER_ARCHIVED, profileId);
    }

    /** Sideloaded items of the profile; {@code visibleOnly} leaves out hidden ones. */
    public static int countSideloadedItems(ContentResolver cr, long profileId, boolean visibleOnly) {
        // Docs entries join entitlements on the file path. visibleOnly adds the hidden test, with
        // null read as visible.
        return count(cr, "SELECT COUNT(*) FROM docs d JOIN entitlements e ON e.sideload_path=d._data WHERE e.profileId=?"
                + (visibleOnly ? " AND IFNULL(d.isHidden,0)=0" : ""), profileId);
    }

    public static int countSideloadedProducts(ContentResolver cr, long profileId, boolean visibleOnly) {
        return countSideloadedItems(cr, profileId, visibleOnly);
    }

    public static int countCustomShelves(ContentResolver cr, long profileId) {
        // Shelves owned by the profile, whatever their contents.
        return count(cr, "SELECT COUNT(*) FROM shelf WHERE profileId=?", profileId);
    }

    /** Products that only this profile is entitled to; {@code withSideloaded} counts sideloaded ones too. */
    public static int getNonSharedCount(ContentResolver cr, long profileId, boolean withSideloaded) {
        // If EAN X is held by profiles 1 and 2, it is not counted for profile 1; an EAN held only
        // by 1 is counted. Without withSideloaded, entitlements with a sideload_path are left out.
        return count(cr, "SELECT COUNT(*) FROM entitlements e WHERE e.profileId=?"
                + (withSideloaded ? "" : " AND e.sideload_path IS NULL")
                + " AND NOT EXISTS (SELECT 1 FROM entitlements o WHERE o.ean=e.ean AND o.profileId<>e.profileId)", profileId);
    }

    /** Products that more than one profile is entitled to. */
    public static int getSharedCount(ContentResolver cr) {
        // Groups entitlements by EAN and keeps groups with more than one distinct profile. X held
        // by profiles 1 and 2 counts once.
        return count(cr, "SELECT COUNT(*) FROM (SELECT ean FROM entitlements WHERE ean IS NOT NULL GROUP BY ean HAVING COUNT(DISTINCT profileId)>1)");
    }
}

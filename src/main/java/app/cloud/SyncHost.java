/*
 * Defines what a sync adapter asks of the engine that hosts it: login, network and category state,
 * profile and LUID/GUID lookups, entitlement writes, error reporting, and the Context and
 * ContentResolver that BaseSyncAdapter forwards to. Two nested holders carry data across this
 * boundary. DownloadInfo collects a download's fields through its constructor and setters, and
 * EntitlementInfo is a serializable entitlement record. The int constants repeat SyncGPB category
 * numbers for methods that take a plain int, and the default methods only forward to another
 * method of the interface.
 */
package app.cloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.sync.SyncGPB;
import com.google.protobuf.ByteString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface SyncHost
{
	/**
	 * Every field is public and mutable. The constructor sets only id and downloadUrls, so size,
	 * flags, productType and status stay 0, and version, data, contentType and checksum stay null
	 * until a setter runs.
	 */
	public class DownloadInfo {
		public long size;
		public String version;
		public String id;
		public List downloadUrls;
		public ByteString data;
		public String contentType;
		public String checksum;
		public int status;
        public int flags;
        public int productType;

		public DownloadInfo(String id, List<GpbCommons.DownloadURLV1> downloadUrls) {
			this.id = id;
			this.downloadUrls = downloadUrls;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		/**
		 * Sets the payload, its type, checksum and status in one call, so these four fields are
		 * filled together.
		 */
		public void setContent(ByteString data, String contentType, String checksum, int status) {
			this.data = data;
			this.contentType = contentType;
			this.checksum = checksum;
			this.status = status;
		}

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }
    }

    /**
     * As a member of an interface, this class is implicitly public and static, so it is created
     * without a host instance.
     */
    class EntitlementInfo implements Serializable
    {
        /**
         * Sets m_lastAccessedSecs to 0. An object built here therefore equals one built with the
         * five-argument constructor and lastAccessedSecs 0, when the other four fields match.
         */
        public EntitlementInfo(long deliveryId, String ean, long profileId, int productType) {
            m_deliveryId = deliveryId;
            m_ean = ean;
            m_profileId = profileId;
            m_productType = productType;
            m_lastAccessedSecs = 0;
         }
        
        public EntitlementInfo(long deliveryId, String ean, long profileId, int productType, long lastAccessedSecs) {
            m_deliveryId = deliveryId;
            m_ean = ean;
            m_profileId = profileId;
            m_productType = productType;
            m_lastAccessedSecs=lastAccessedSecs;
        }

        /**
         * All five fields must match. m_ean is dereferenced directly, so a null ean on this object
         * throws NullPointerException instead of returning false.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            EntitlementInfo that = (EntitlementInfo) o;

            if (m_deliveryId != that.m_deliveryId) {
                return false;
            }
            if (m_productType != that.m_productType) {
                return false;
            }
            if (m_profileId != that.m_profileId) {
                return false;
            }
            if (!m_ean.equals(that.m_ean)) {
                return false;
            }
            if (m_lastAccessedSecs != that.m_lastAccessedSecs) {
                return false;
            }

            return true;
        }

        /**
         * Folds each long into an int as high word XOR low word. A deliveryId of 5 contributes 5.
         * m_lastAccessedSecs is left out, so entries that differ only in that field are unequal
         * but hash alike, which still keeps the equals/hashCode contract.
         */
        @Override
        public int hashCode() {
            int result = (int) (m_deliveryId ^ (m_deliveryId >>> 32));
            result = 31 * result + m_ean.hashCode();
            result = 31 * result + (int) (m_profileId ^ (m_profileId >>> 32));
            result = 31 * result + m_productType;
            return result;
        }

        @Override
        public String toString() {
            return "EntitlementInfo{" +
            		"m_deliveryId=" + m_deliveryId +
            		", m_ean='" + m_ean + '\'' +
            		", m_profileId=" + m_profileId +
            		", m_productType=" + m_productType +
            		", m_lastAccessedSecs=" + m_lastAccessedSecs + '}';
        }

        public long m_deliveryId;
        public String m_ean;
        public long m_profileId;
        public int m_productType;
        public long m_lastAccessedSecs;
        
    }

	/**
	 * Each constant holds the protobuf enum's getNumber() value. It can be passed where a category
	 * is an int, as in isCategoryEnabled(int).
	 */
	public static final int libraryObjectType = SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber();
	public static final int annotationType = SyncGPB.SyncCategoryType.ANNOTATION.getNumber();
	public static final int bookmarkType = SyncGPB.SyncCategoryType.BOOKMARK.getNumber();
	public static final int readPositionType = SyncGPB.SyncCategoryType.READPOSITION.getNumber();
	public static final int abcType = SyncGPB.SyncCategoryType.ABC.getNumber();
	public static final int recommendFromFriendType = SyncGPB.SyncCategoryType.RECOMMENDFROMFRIEND.getNumber();
	public static final int userProfilesType = SyncGPB.SyncCategoryType.USERPROFILES.getNumber();
	public static final int entitlementType = SyncGPB.SyncCategoryType.ENTITLEMENT.getNumber();
	public static final int videoLibraryType = SyncGPB.SyncCategoryType.VIDEOLIBRARY.getNumber();
    public static final int deviceContentType = SyncGPB.SyncCategoryType.DEVICECONTENT.getNumber();
    /** The category of an app-initiated sync: all categories. */
    public static final int DEFAULT = -1;

	boolean isLoggedIn();
	boolean isSyncing();
	boolean isOnline();
	boolean isNetworkAvailable();
	boolean isCategoryEnabled(int type);
	/** Marks the category as changed in this sync's result; the same call as isCategoryEnabled. */
	default boolean setCategorySynced(int type) {
		return isCategoryEnabled(type);
	}
	boolean isInitialSync();
	boolean isInitialVideoSync();

	long getProfileId();
	boolean hasProfile(long id);
	/** A profile that came in with this sync; the same call as hasProfile. */
	default boolean isNewProfile(long id) {
		return hasProfile(id);
	}
	/** The primary profile's id; the same call as getProfileId. */
	default long getPrimaryProfileId() {
		return getProfileId();
	}
	Map<Long, Boolean> getProfileSyncStates(long keepProfile);
	void clearProfile(long id);
	void resetProfile(long id);
	String getAnalytics(String ean);

	boolean isDeleted(String guid);
	int getMediaDrmId(String ean);
	String lookupLuid(String guid, long profile);
	String getLuidForProfile(long id, long version);
	String getGuidOf(String luid);
	String getLauncherType(String ean);
	boolean applyUpdates(HashMap<Long, ArrayList<EntitlementInfo>> entitlements, boolean forceParse);
	/** Creates the sync records that go with new entitlements; the same call as applyUpdates. */
	default void addEntitlements(HashMap<Long, ArrayList<EntitlementInfo>> entitlements, boolean createVideoPositions) {
		applyUpdates(entitlements, createVideoPositions);
	}
	void applyEntitlements(ArrayList<EntitlementInfo> entitlements, boolean safe, boolean toggleSync);
	boolean setEntitlementState(String ean, long id, int state);
	void recordSync(SyncGPB.SyncCategoryType type, String ean, String timestamp, long collectionVersion);

	/**
	 * BaseSyncAdapter.getSyncSettings returns this value unchanged.
	 */
	CloudServiceHandler getSyncSettings();
	void queueAction(String guid, long id, int action, boolean doSyncAdapterCallback, boolean sendSyncBroadcast);
	/**
	 * BaseSyncAdapter.reportLuidError depends on this result. If it is false, a LIBRARYOBJECT
	 * error is reported again as VIDEOLIBRARY, and an ENTITLEMENT error is reported again as
	 * VIDEOENTITLEMENT.
	 */
	boolean reportLuidError(String luid, SyncGPB.SyncCategoryType category, SyncGPB.SyncAction action);
	BaseSyncAdapter getAdapter(SyncGPB.SyncCategoryType type);

	Context getContext();
	/**
	 * BaseSyncAdapter uses this resolver for acks, inserts and duplicate removal.
	 * removeDuplicateRows returns 0 when this call gives null.
	 */
	ContentResolver getResolver();
	/**
	 * BaseSyncAdapter's insertVideoPositions does not use this method. It inserts rows one at a
	 * time through the resolver.
	 */
	int bulkInsert(ContentValues[] values);
}

package helpers;

import android.content.Context;
import android.database.Cursor;

import app.cloud.SyncHost;
import app.entitlements.ProfileManager;

import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LibraryDao.EntitlementFilter;
import com.lorvoro.library.common.dao.LibraryDao.MediaType;
import com.lorvoro.library.common.dao.LibraryDao.QueryFilter;
import com.lorvoro.library.common.dao.LibraryDao.StackFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Works out which library products a profile is to be entitled to or lose, as the profile
 * permissions screen saves its reading permissions: the products are read through the library DAO.
 */
public class EntitlementHelper {
    private final Context context;
    private final LibraryDao libraryDao;

    public EntitlementHelper(Context context, LibraryDao libraryDao) {
        this.context = context;
        this.libraryDao = libraryDao;
    }

    /** Those of the given EANs whose products are of one of the media types. */
    public Set<String> getEansToUnentitle(List<MediaType> mediaTypes, Set<String> eans) {
        Set<String> result = new HashSet<>();
        if (eans.isEmpty()) {
            return result;
        }
        for (MediaType mediaType : mediaTypes) {
            Cursor cursor = libraryDao.queryProducts(mediaType, null, StackFilter.WITHOUT_STACKS, 0, new ArrayList<>(eans));
            try {
                while (cursor != null && cursor.moveToNext()) {
                    result.add(cursor.getString(cursor.getColumnIndexOrThrow("ean")));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /** The profile's entitlements to the library products with the given EANs. */
    public Set<SyncHost.EntitlementInfo> getEntitlementsForEans(ProfileManager.ProfileInfo profile, Set<String> eans) {
        Set<SyncHost.EntitlementInfo> result = new HashSet<>();
        if (!eans.isEmpty()) {
            addEntitlements(result, profile, libraryDao.queryProducts(MediaType.EVERYTHING, null, StackFilter.WITHOUT_STACKS, 0, new ArrayList<>(eans)));
        }
        return result;
    }

    /** The profile's entitlements to the library products of the media types, the excluded EANs left out. */
    public Set<SyncHost.EntitlementInfo> getEntitlementsForMediaTypes(ProfileManager.ProfileInfo profile, List<MediaType> mediaTypes,
                                                                      List<EntitlementFilter> filters, Set<String> excludedEans) {
        Set<SyncHost.EntitlementInfo> result = new HashSet<>();
        QueryFilter[] queryFilters = filters.toArray(new QueryFilter[0]);
        for (MediaType mediaType : mediaTypes) {
            addEntitlements(result, profile, libraryDao.queryProductsExcluding(mediaType, null, StackFilter.WITHOUT_STACKS, 0,
                    new ArrayList<>(excludedEans), queryFilters));
        }
        return result;
    }

    private static void addEntitlements(Set<SyncHost.EntitlementInfo> result, ProfileManager.ProfileInfo profile, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            int ean = cursor.getColumnIndexOrThrow("ean");
            int productType = cursor.getColumnIndexOrThrow("product_type");
            int deliveryId = cursor.getColumnIndexOrThrow("locker_delivery_id");
            while (cursor.moveToNext()) {
                result.add(new SyncHost.EntitlementInfo(cursor.getLong(deliveryId), cursor.getString(ean),
                        profile.profileId, cursor.getInt(productType)));
            }
        } finally {
            cursor.close();
        }
    }
}

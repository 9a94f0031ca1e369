/*
 * Gathers static helpers for cloud sync and for turning product protobuf data into
 * content-provider column values. Each category sync helper marks its category on the shared
 * synced-analytics data and then asks CloudHandler to sync that category. The download helpers
 * chain through syncProductWithOptions to CloudHandler.downloadBook. Contributor handling works as
 * a pipeline: filter by role, sort by display order, format each name, join with commas and 'and',
 * then drop repeated names with dedupeContributorNames before putAuthorValues or putNarratorValues
 * write the columns. getDownloadUrl builds the URL that CloudServiceHandler checks before it
 * starts a download.
 */
package app.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.productinfo.ProductInfo;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.app.NookPropertiesStore;
import com.lorvoro.usage.AnalyticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import app.resources5.StringResources;

public abstract class CloudUtils {

    public static void syncUserProfilesCategory(Context context) {
        Log.d("CloudUtils", "syncUserProfilesCategory: sending ACTION_BN_DO_SYNC");
        syncUserProfilesWithFlag(context, false);
    }

    /**
     * Triggers the user-profiles sync only when isInitialSync is false; when it is true, the call
     * only logs and sets no analytics flag.
     */
    public static void syncUserProfilesWithFlag(Context context, boolean isInitialSync) {
        Log.d("CloudUtils", "syncUserProfilesCategory: sending ACTION_BN_DO_SYNC  isInitialSync = " + isInitialSync);
        if (!isInitialSync) {
            AnalyticsManager.getSyncedData().userprofileCategory = true;
            CloudHandler.triggerAppSync(context, SyncHost.userProfilesType);
            return;
        }
        Log.d("CloudUtils", " Not Syncing user profiles category since initial sync is not completed");
    }

    /**
     * This and the next two insert methods only log and pass their arguments unchanged to the
     * matching CloudHandler call.
     */
    public static void insertAllEntitlements(Context context, long profileId, boolean isRetailRestore, boolean doFullSync) {
        Log.d("CloudUtils", "Inserting all entitlements for entitleAllProfileId = " + profileId);
        CloudHandler.addEntitlements(context, profileId, isRetailRestore, doFullSync);
    }

    public static void insertEntitlements(Context context, String ean, long deliveryId, boolean isRetailRestore, boolean doFullSync) {
        Log.d("CloudUtils", "Inserting entitlements... " + ean);
        CloudHandler.manageEntitlements(context, ean, deliveryId, isRetailRestore, doFullSync);
    }

    public static void insertEntitlementList(Context context, ArrayList<SyncHost.EntitlementInfo> list, boolean isRetailRestore, boolean doFullSync) {
        Log.d("CloudUtils", "Inserting entitlements... " + list);
        CloudHandler.addEntitlementList(context, list, isRetailRestore, doFullSync);
    }

    /** True when the device's environment setting names the store environment. */
    public static boolean isStoreEnvironment(Context context) {
        return "store".equals(NookPropertiesStore.getProperty(context, "env_config"));
    }

    public static void sendHeartBeat(Context context) {
        Log.d("CloudUtils", "doHeartBeat");
        CloudHandler.sendHeartBeat(context);
    }

    /**
     * The role match is exact and case-sensitive against 'Narrated by'. Every other role,
     * including an empty one, counts as non-narrator, and input order is kept.
     */
    public static List<ProductInfo.ContributorV1> getNonNarratorContributors(List<ProductInfo.ContributorV1> contributors) {
        List<ProductInfo.ContributorV1> nonNarratorContributors = new ArrayList();
        for (ProductInfo.ContributorV1 con : contributors) {
            if (!con.getRole().equals("Narrated by")) {
                nonNarratorContributors.add(con);
            }
        }
        return nonNarratorContributors;
    }

    /**
     * Uses the same exact test as getNonNarratorContributors, so the two together split a list
     * with no overlap and no contributor lost.
     */
    public static List<ProductInfo.ContributorV1> getNarratorContributors(List<ProductInfo.ContributorV1> contributors) {
        List<ProductInfo.ContributorV1> narratorContributors = new ArrayList();
        for (ProductInfo.ContributorV1 con : contributors) {
            if (con.getRole().equals("Narrated by")) {
                narratorContributors.add(con);
            }
        }
        return narratorContributors;
    }

    /**
     * Each non-empty first or middle name gets one trailing space before the last name is added.
     * First 'F', middle 'M' and last 'L' give 'F M L'; empty first and middle names give just 'L';
     * first 'F' with an empty middle and last name gives 'F ' with a trailing space.
     */
    public static String formatContributorName(ProductInfo.ContributorV1 contributor) {
        String contributorName = "";
        String firstName = contributor.getFirstName();
        String middleName = contributor.getMiddleName();
        String lastName = contributor.getLastName();
        if (firstName.length() > 0) {
            firstName = firstName + ' ';
        }
        if (middleName.length() > 0) {
            middleName = middleName + ' ';
            firstName = firstName + middleName;
        }
        return contributorName + (firstName + lastName);
    }

    /**
     * The separator depends on position: entries before the last two are followed by ', ', the
     * second-to-last by ' and ', and the last by nothing. A, B, C gives 'A, B and C'; two names
     * give 'A and B'; one gives just the name; an empty list gives ''.
     */
    public static String joinContributorNames(List<ProductInfo.ContributorV1> contributors) {
        String displayName = "";
        int size = contributors.size();
        for (int i = 0; i < size; i++) {
            displayName = displayName + formatContributorName((ProductInfo.ContributorV1) contributors.get(i));
            if (size > 1) {
                if (i < size - 2) {
                    displayName = displayName + ", ";
                } else if (i < size - 1) {
                    displayName = displayName + " and ";
                }
            }
        }
        return displayName;
    }

    /**
     * Authors are all non-narrator contributors, or every contributor when all of them are
     * narrators. They are sorted by ascending displayOrder, so the first becomes the main author,
     * whose trimmed first, middle and last names get their own columns.
     */
    public static void putAuthorValues(com.bn.gpb.productinfo.v2.ProductInfo.LibraryProductV2 productV2, ContentValues values) {
        if (productV2.getContributorsCount() > 0 && productV2.getContributorsList().toString() != null && ((ProductInfo.ContributorV1) productV2.getContributorsList().get(0)).getLastName() != null) {
            List contributors = productV2.getContributorsList();
            List<ProductInfo.ContributorV1> authorContributors = getNonNarratorContributors(contributors);
            if (authorContributors.size() == 0) {
                // Copies into a new ArrayList, as getNonNarratorContributors also returns one, so
                // the sort below always works on a list owned here rather than the product's own
                // list.
                authorContributors = new ArrayList(contributors);
            }
            Collections.sort(authorContributors, new Comparator<ProductInfo.ContributorV1>() {
                public int compare(ProductInfo.ContributorV1 lhs, ProductInfo.ContributorV1 rhs) {
                    return lhs.getDisplayOrder() - rhs.getDisplayOrder();
                }
            });
            if (authorContributors.size() > 0) {
                ProductInfo.ContributorV1 contributor = (ProductInfo.ContributorV1) authorContributors.get(0);
                // The names are joined and then deduplicated, so a contributor listed twice
                // appears once, while the main author fields still come from the first sorted
                // entry.
                String authorName = dedupeContributorNames(joinContributorNames(authorContributors));
                values.put("authors", authorName);
                Log.d("CloudUtils", "getItemValues: (constrained column) AUTHOR = " + authorName);
                String mainAuthorFirstName = contributor.getFirstName();
                if (mainAuthorFirstName != null) {
                    mainAuthorFirstName = mainAuthorFirstName.trim();
                }
                values.put("mainAuthorFirstName", mainAuthorFirstName);
                Log.d("CloudUtils", "getItemValues: (constrained column) MAIN_AUTHOR_FIRST_NAME = " + mainAuthorFirstName);
                String mainAuthorMiddleName = contributor.getMiddleName();
                if (mainAuthorMiddleName != null) {
                    mainAuthorMiddleName = mainAuthorMiddleName.trim();
                }
                values.put("mainAuthorMiddleName", mainAuthorMiddleName);
                String mainAuthorLastName = contributor.getLastName();
                if (mainAuthorLastName != null) {
                    mainAuthorLastName = mainAuthorLastName.trim();
                }
                values.put("mainAuthorLastName", mainAuthorLastName);
                Log.d("CloudUtils", "getItemValues: (constrained column) MAIN_AUTHOR_LAST_NAME = " + mainAuthorLastName);
                return;
            }
            Log.d("CloudUtils", "getAuthorValues: (constrained column) AUTHOR is missing !!!!!!!!!!!!!!!");
            values.put("authors", "");
            Log.d("CloudUtils", "getAuthorValues: (constrained column) MAIN_AUTHOR_LAST_NAME is missing !!!!!!!!!!!!!!!");
            values.put("mainAuthorLastName", "");
            return;
        }
        // With no contributors, only authors and mainAuthorLastName are written, both as empty
        // strings; the first and middle name columns are left out of values.
        Log.d("CloudUtils", "getAuthorValues: (constrained column) AUTHOR is missing !!!!!!!!!!!!!!!");
        values.put("authors", "");
        Log.d("CloudUtils", "getAuthorValues: (constrained column) MAIN_AUTHOR_LAST_NAME is missing !!!!!!!!!!!!!!!");
        values.put("mainAuthorLastName", "");
    }

    /**
     * Copies the contributors and sorts them by displayOrder. A contributor is dropped if its role
     * equals msDetailsExcludeRole or 'Narrated by', or if its 'first last' text already occurs in
     * the string built so far. Authors appear as the bare name; other roles go through the
     * contributor_name_and_role string resource. Each entry is followed by ', '.
     */
    public static String buildContributorSummary(Context context, ProductModel product, String msDetailsExcludeRole) {
        List<ProductInfo.ContributorV1> summaryContributors = new ArrayList(product.getContributors());
        Collections.sort(summaryContributors, (lhs, rhs) -> compareDisplayOrder(lhs, rhs));
        StringBuilder stringBuilder = new StringBuilder();
        for (ProductInfo.ContributorV1 contributor : summaryContributors) {
            String fullName = contributor.getFirstName() + " " + contributor.getLastName();
            // The duplicate test is substring containment, so 'Ann Bo' is skipped once 'Jo Ann Bo'
            // is present. Middle names are ignored, and msDetailsExcludeRole must not be null
            // because equals is called on it.
            if (!msDetailsExcludeRole.equals(contributor.getRole()) && !"Narrated by".equals(contributor.getRole()) && !stringBuilder.toString().contains(fullName)) {
                if ("Author".equals(contributor.getRole())) {
                    stringBuilder.append(fullName);
                    stringBuilder.append(", ");
                } else {
                    stringBuilder.append(context.getString(StringResources.contributor_name_and_role, new Object[]{fullName, contributor.getRole()}));
                    stringBuilder.append(", ");
                }
            }
        }
        // Drop the trailing ", " separator when anything was appended
        return dedupeContributorNames(stringBuilder.length() >= 2 ? stringBuilder.substring(0, stringBuilder.length() - 2) : "");
    }

    /**
     * Takes the first non-empty URL under key BASE_URL and the first non-empty URL under EPUB,
     * wherever they sit in the list, and returns them joined; other entries are only logged.
     * BASE_URL 'base/' with EPUB 'book.epub' gives 'base/book.epub'. A missing key adds '', and
     * key matching is case-sensitive.
     */
    public static String getDownloadUrl(List<GpbCommons.DownloadURLV1> urlList) {
        String baseUrl = "";
        String ePubUrl = "";
        for (GpbCommons.DownloadURLV1 downloadUrl : urlList) {
            if (baseUrl.length() == 0 && downloadUrl.getKey().equals("BASE_URL")) {
                baseUrl = downloadUrl.getUrl();
                Log.d("CloudUtils", "baseUrl = " + baseUrl);
            } else if (ePubUrl.length() == 0 && downloadUrl.getKey().equals("EPUB")) {
                ePubUrl = downloadUrl.getUrl();
                Log.d("CloudUtils", "ePubUrl = " + ePubUrl);
            } else {
                Log.d("CloudUtils", "Infourl = " + downloadUrl.getUrl());
            }
        }
        return baseUrl + ePubUrl;
    }

    /**
     * A null pair writes nothing. Each image column is written only when that image is present,
     * and the local cover path comes from the large image URL alone.
     */
    public static void putImageValues(ProductInfo.ImagePairV1 imagePair, ContentValues values) {
        if (imagePair != null) {
            if (imagePair.hasLargeImage()) {
                String coverImage = imagePair.getLargeImage().getUrl();
                if (coverImage != null) {
                    values.put("cover_image", coverImage);
                    String localCoverPath = getLocalCoverPath(coverImage);
                    if (localCoverPath != null) {
                        values.put("local_cover_image", localCoverPath);
                    }
                }
            }
            if (imagePair.hasSmallImage()) {
                String thumbImage = imagePair.getSmallImage().getUrl();
                if (thumbImage != null) {
                    values.put("thumb_image", thumbImage);
                }
            }
        }
    }

    public static String getLocalCoverPath(String cloudCoverUrl) {
        if (cloudCoverUrl == null) {
            return null;
        }
        return "file://" + NookApplication.getContext().getFilesDir().getPath() + "/" + Integer.toHexString(cloudCoverUrl.hashCode()) + ".cache";
    }

    /**
     * Splits on ', ' or on ' and' followed by whitespace, keeps the first copy of each piece in
     * order through LinkedHashSet, and rejoins with the separators of joinContributorNames. 'A, B
     * and A' becomes 'A and B', and '' stays ''. A single name that itself contains ', ' or ' and
     * ' is split into separate pieces.
     */
    public static String dedupeContributorNames(String names) {
        String[] nameArray = names.split("(,) | (and\\s+)");
        LinkedHashSet<String> uniqueNames = new LinkedHashSet(Arrays.asList(nameArray));
        List<String> uniqueNameList = new ArrayList(uniqueNames);
        StringBuilder deDupedNames = new StringBuilder();
        int nameCount = uniqueNameList.size();
        for (int i = 0; i < nameCount; i++) {
            deDupedNames.append((String) uniqueNameList.get(i));
            if (nameCount > 1) {
                if (i < nameCount - 2) {
                    deDupedNames.append(", ");
                } else if (i < nameCount - 1) {
                    deDupedNames.append(" and ");
                }
            }
        }
        return deDupedNames.toString();
    }

    /**
     * Uses only contributors with role 'Narrated by', with no fallback to other roles; the first
     * by displayOrder supplies the trimmed main narrator name columns. When there are none,
     * narrators and mainNarratorLastName are written as empty strings and the first and middle
     * name columns are left out.
     */
    public static void putNarratorValues(com.bn.gpb.productinfo.v2.ProductInfo.LibraryProductV2 productV2, ContentValues values) {
        if (productV2.getContributorsCount() <= 0 || productV2.getContributorsList().toString() == null || ((ProductInfo.ContributorV1) productV2.getContributorsList().get(0)).getLastName() == null) {
            Log.d("CloudUtils", "getAuthorValues: (constrained column) NARRATORS is missing !!!!!!!!!!!!!!!");
            values.put("narrators", "");
            Log.d("CloudUtils", "getAuthorValues: (constrained column) MAIN_NARRATOR_LAST_NAME is missing !!!!!!!!!!!!!!!");
            values.put("mainNarratorLastName", "");
            return;
        }
        List<ProductInfo.ContributorV1> narratorContributors = getNarratorContributors(productV2.getContributorsList());
        Collections.sort(narratorContributors, new Comparator<ProductInfo.ContributorV1>() {
            public int compare(ProductInfo.ContributorV1 lhs, ProductInfo.ContributorV1 rhs) {
                return lhs.getDisplayOrder() - rhs.getDisplayOrder();
            }
        });
        if (narratorContributors.size() > 0) {
            ProductInfo.ContributorV1 contributor = (ProductInfo.ContributorV1) narratorContributors.get(0);
            String narratorName = dedupeContributorNames(joinContributorNames(narratorContributors));
            values.put("narrators", narratorName);
            Log.d("CloudUtils", "getItemValues: (constrained column) NARRATORS = " + narratorName);
            String mainNarratorFirstName = contributor.getFirstName();
            if (mainNarratorFirstName != null) {
                mainNarratorFirstName = mainNarratorFirstName.trim();
            }
            values.put("mainNarratorFirstName", mainNarratorFirstName);
            Log.d("CloudUtils", "getItemValues: (constrained column) MAIN_NARRATOR_FIRST_NAME = " + mainNarratorFirstName);
            String mainNarratorMiddleName = contributor.getMiddleName();
            if (mainNarratorMiddleName != null) {
                mainNarratorMiddleName = mainNarratorMiddleName.trim();
            }
            values.put("mainNarratorMiddleName", mainNarratorMiddleName);
            String mainNarratorLastName = contributor.getLastName();
            if (mainNarratorLastName != null) {
                mainNarratorLastName = mainNarratorLastName.trim();
            }
            values.put("mainNarratorLastName", mainNarratorLastName);
            return;
        }
        Log.d("CloudUtils", "getAuthorValues: (constrained column) NARRATORS is missing !!!!!!!!!!!!!!!");
        values.put("narrators", "");
        Log.d("CloudUtils", "getAuthorValues: (constrained column) MAIN_NARRATOR_LAST_NAME is missing !!!!!!!!!!!!!!!");
        values.put("mainNarratorLastName", "");
    }

    public static boolean isErrorStatus(String status) {
        // Compares against the exact string form of each listed negative code, so '-1' is true
        // while ' -1', '1' and null are false.
        return status != null && (status.equals(String.valueOf(-1)) || status.equals(String.valueOf(-131)) || status.equals(String.valueOf(-119)) || status.equals(String.valueOf(-111)) || status.equals(String.valueOf(-201)) || status.equals(String.valueOf(-117)) || status.equals(String.valueOf(-113)) || status.equals(String.valueOf(-132)) || status.equals(String.valueOf(-101)) || status.equals(String.valueOf(-114)) || status.equals(String.valueOf(-122)));
    }

    public static boolean isValidProductCode(String productCode) {
        // Pattern.matches needs the whole string to match, so only two ASCII letters followed by
        // four digits pass: 'ab1234' is valid, but 'AB12345' and 'A12345' are not.
        return !TextUtils.isEmpty(productCode) && Pattern.matches("^[A-Za-z]{2}[0-9]{4}", productCode);
    }

    /**
     * Orders by ascending displayOrder; buildContributorSummary uses it for its sort.
     */
    private static int compareDisplayOrder(ProductInfo.ContributorV1 left, ProductInfo.ContributorV1 right) {
        return left.getDisplayOrder() - right.getDisplayOrder();
    }

    public static void syncProduct(Context context, String ean) {
        // Calls CloudHandler.continueDownload, unlike the three methods below, which all end in
        // CloudHandler.downloadBook.
        CloudHandler.continueDownload(context, ean);
    }

    /**
     * Fills in defaults down the chain: not a redownload, then a null download reason.
     */
    public static void syncProductType(Context context, String ean, int productType) {
        syncProductWithFlag(context, ean, productType, false);
    }

    public static void syncProductWithFlag(Context context, String ean, int productType, boolean isRedownload) {
        syncProductWithOptions(context, ean, productType, isRedownload, null);
    }

    public static void syncProductWithOptions(Context context, String ean, int productType, boolean isRedownload, String downloadReason) {
        CloudHandler.downloadBook(context, ean, productType, isRedownload, downloadReason);
    }

    /**
     * Each of the three category syncs below marks its category in the shared synced-analytics
     * data first, then triggers a sync of the matching SyncHost category type.
     */
    public static void syncDeviceContent(Context context) {
        Log.d("CloudUtils", "syncDeviceContentCategory: sending ACTION_BN_DO_SYNC");
        AnalyticsManager.getSyncedData().deviceContentCategory = true;
        CloudHandler.triggerAppSync(context, SyncHost.deviceContentType);
    }

    public static void syncEntitlements(Context context) {
        Log.d("CloudUtils", "syncEntitlementsCategory: sending ACTION_BN_DO_SYNC");
        AnalyticsManager.getSyncedData().entitlementCategory = true;
        CloudHandler.triggerAppSync(context, SyncHost.entitlementType);
    }

    public static void syncLibrary(Context context) {
        Log.d("CloudUtils", "syncLibraryCategory: sending ACTION_BN_DO_SYNC");
        AnalyticsManager.getSyncedData().libraryObjectCategory = true;
        CloudHandler.triggerAppSync(context, SyncHost.libraryObjectType);
    }
}

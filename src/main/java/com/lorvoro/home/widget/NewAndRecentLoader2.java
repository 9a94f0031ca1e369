package com.lorvoro.home.widget;

import android.content.ContentResolver;
import android.content.Context;

import app.entitlements.ProfileManager;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.FormatUtils;
import com.bn.nook.util.ReadingStatusStore;
import com.lorvoro.app.AppUtils;
import com.lorvoro.library.common.dao.LibraryDao;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class NewAndRecentLoader2 extends NewAndRecentLoader{
    
    /**
     * -1 means no limit. setMaxItems ignores values of 0 or less, so once a limit is set it cannot
     * be cleared.
     */
    private int maxItems = -1;
 
    public NewAndRecentLoader2(Context context, LibraryDao libraryDao, ContentResolver resolver) {
        super(context, libraryDao, resolver); 
    }
    
    /*
    * Items that are in neither the client nor the local library are treated as missing
    * and are not displayed, so they don't occupy space in the columns.
    * Retry maximum 12 times to load items without missing ones.
    */
    
    private List<String> findMissingEans(Context context, ArrayList<ProductModel> productModels) {
        long profileid = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
        ArrayList<String> missingEans = new ArrayList<String>(); //missing EANs for a screen
        int count = 0; //to decide when to stop when we have enough
        for (ProductModel pm : productModels) {
            try {
                if (!ReadingStatusStore.isBookInClientLibrary(context, profileid, pm.getPath()) && 
                        !ReadingStatusStore.isBookInLocalLibrary(context, profileid, pm.getPath())) {
                    //don't show the missing items
                    missingEans.add(pm.getPath());
                }
            } catch (Exception sqle) {
                //ignore failures
            }
            //We don't want to continue if we gather enough items
            count++;
            // The scan stops early only when the first maxItems items have no missing entries.
            // After any miss, or with no limit, the whole list is checked.
            if (count == maxItems && missingEans.size() == 0) {
                break;
            }
        }
        return missingEans;
    }

    @Override
    public ArrayList<ProductModel> loadRecentOrNewItems(Context context, 
            TreeSet<String> purchaseUris, boolean includeNew, boolean calibreBooks, 
            boolean purchasedResources, boolean calibreResources, 
            boolean planItems, boolean subscriptionUris, 
            int remainingBooks, int remainingMagazines, int remainingNewspapers, int remainingCc,
            boolean addPlaceHolder, boolean mergeRecent, LibraryDao.QueryFilter... otherFilters ) {
        
        ArrayList<ProductModel> productList = null;
        int duplicates = 0;
        
        // Each pass reloads with the missing EANs excluded. The NOT IN filters pile up across
        // passes, so the load can fill the freed slots.
        do {
            
            productList = super.loadRecentOrNewItems(context, purchaseUris, includeNew, calibreBooks, purchasedResources, 
                    calibreResources,planItems, subscriptionUris, remainingBooks, remainingMagazines, 
                    remainingNewspapers, remainingCc,addPlaceHolder, mergeRecent, otherFilters);

            //
            //Filter missing items and increase retry number count
            //
            List<String> missingEans = this.findMissingEans(context, productList);
            if (missingEans == null || missingEans.size() == 0) {
                //no missing items, no need to filter
                break;
            } else {
                duplicates++;
                // Passes 1 to 11 add a filter and retry. On pass 12, the missing items are dropped
                // from that list, which is trimmed to maxItems and returned.
                if (duplicates < 12) {
                    //append a filter to exclude the missing items
                    otherFilters = AppUtils.appendElement(otherFilters, 
                            new LibraryDao.WhereClause("l.ean NOT IN (" + FormatUtils.joinSqlEscaped(missingEans)+ ")"));
                } else {
                    ArrayList<ProductModel> renewList = new ArrayList<ProductModel> ();
                    for (ProductModel pm : productList) {
                        if (!missingEans.contains(pm.getPath())) {
                            //append exist product
                            renewList.add(pm);
                        } 
                    }
                    Log.d("NewAndRecentLoader", "loadRecentOrNewItems will over 12 Times in do-while loop...");
                    if(maxItems > 0 && renewList.size() >= maxItems) {
                        renewList = new ArrayList<ProductModel> (renewList.subList(0, maxItems));
                    }
                    return renewList;
                }
            }
        } while (productList != null && true);
        
        
        
        //filter if we get too many items 
        if(maxItems > 0 && productList != null && productList.size() >= maxItems) {
            productList = new ArrayList<ProductModel> (productList.subList(0, maxItems));
        }
        return productList;
    }
    
    public void setMaxItems(int maxItems) {
        if (maxItems <= 0) {
            return;
        }
        this.maxItems = maxItems;
    }

}

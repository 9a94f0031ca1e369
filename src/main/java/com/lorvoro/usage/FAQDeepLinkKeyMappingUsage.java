/*
 * Holds a lazily created, process-wide map from FAQ deep link keys to fragment strings such as
 * "#2,1". The map starts empty, so setFAQURLMapping must run before lookups return anything.
 * clearInstance discards the instance, and the next getInstance starts again from an empty map.
 */
package com.lorvoro.usage;

import com.bn.nook.app.NookApplication;

import java.util.HashMap;

public class FAQDeepLinkKeyMappingUsage {

    // Maps FAQ deep link keys to their section anchors.
    private HashMap<String, String> mUrlMappingValues = new HashMap<String, String>();

    /**
     * Public and mutable, so it can also be read or replaced directly, bypassing getInstance.
     */
    public static FAQDeepLinkKeyMappingUsage faqDeepLinkKeyMappingUsage = null;

    public static FAQDeepLinkKeyMappingUsage getInstance() {

        if(faqDeepLinkKeyMappingUsage == null){
            faqDeepLinkKeyMappingUsage = new FAQDeepLinkKeyMappingUsage();
        }

        return faqDeepLinkKeyMappingUsage;
    }

    public static void clearInstance(){
        if(faqDeepLinkKeyMappingUsage != null){
            faqDeepLinkKeyMappingUsage = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Delegates to Object.equals, so two instances are equal only if they are the same object.
        return super.equals(obj);
    }

    /**
     * Returns null for any key not loaded by setFAQURLMapping, and for every key before that
     * method has run.
     */
    public String getFAQURLMapping(String key) {
        return mUrlMappingValues.get(key);
    }

    /**
     * Calling it again rewrites the same keys; the profile and settings entries depend on
     * NookApplication.hasFeature(65), which is checked at the time of the call.
     */
    public void setFAQURLMapping(){

        //Getting around --> url
        mUrlMappingValues.put("getting_around", "#0,0");
        mUrlMappingValues.put("quick_scroll", "#0,1");
        mUrlMappingValues.put("refresh_ontent", "#0,2");
        mUrlMappingValues.put("book_options", "#0,3");
        mUrlMappingValues.put("price_alerts", "#0,4");
        mUrlMappingValues.put("library_organization", "#0,5");
        mUrlMappingValues.put("what's_new_in_version_5.2", "#1,7");

        //Managing your Library --> url
        mUrlMappingValues.put("how_do_i_quickly_access_the_book_i'm_reading_now", "#2,0");
        mUrlMappingValues.put("how_do_i_access_my_archived_items", "#2,1");
        mUrlMappingValues.put("how_do_i_create_shelves_for_my_Library", "#2,2");

        //Nook profiles
        mUrlMappingValues.put("what_are_the_nook_profiles", NookApplication.hasFeature(65)?"#8,0":"#6,0");
        mUrlMappingValues.put("how_do_i_create_new_nook_profiles_for_my_account",NookApplication.hasFeature(65)?"#8,1":"#6,1");
        mUrlMappingValues.put("how_do_i_assign_a_specific_book_newspaper_magazine_or_comic_to_a_profile",NookApplication.hasFeature(65)?"#8,2":"#6,2");

        //Settings and Preferences
        mUrlMappingValues.put("how_do_i_locate_Settings", NookApplication.hasFeature(65)?"#9,0":"#7,0");
        mUrlMappingValues.put("how_can_i_install_and_access_a_dictionary_to_look_up_terms_while_reading", NookApplication.hasFeature(65)?"#9,1":"#7,1");
        mUrlMappingValues.put("how_can_i_manage_the_notifications_nook_sends", NookApplication.hasFeature(65)?"#9,2":"#7,2");
    }
}

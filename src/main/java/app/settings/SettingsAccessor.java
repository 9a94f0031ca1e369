/*
 * Typed get and set helpers over the CONFIGS_URI settings in ConfigSettings, converting int, long
 * and boolean values to and from their string form. A profile id above zero is passed on as its
 * decimal string, and zero or below means no profile; calls without a profile use 0 and a null
 * ean. Every write goes through putSetting, which asks hasSetting and then inserts or updates.
 */
package app.settings;

import android.content.Context;

public abstract class SettingsAccessor {
    
    /**
     * For example, profileId 42 matches rows with profileid "42". With 0 the profile id becomes
     * null, and if an ean is also given, hasSetting returns false.
     */
    public static boolean hasSettingForProfile(Context ctx, String key, long profileId, String ean)
    {
        String userId = profileId > 0 ? Long.toString(profileId) : null;
        return ConfigSettings.hasSetting(ctx.getContentResolver(), key,
                    userId,
                    ean
               );
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored text
     * reads as false rather than as defaultValue.
     */
    public static boolean getBooleanSetting(Context ctx, String key, boolean defaultValue) 
    {	
    	String value = ConfigSettings.getSetting(ctx.getContentResolver(), key);
        
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }
    
    /**
     * A stored value that is not a decimal int makes Integer.parseInt throw NumberFormatException
     * to the caller.
     */
    public static int getIntegerSetting(Context ctx, String key, int defaultValue) 
    {	
    	String value = ConfigSettings.getSetting(ctx.getContentResolver(), key);
    	
        return value != null ? Integer.parseInt(value) : defaultValue;
    }
    
    public static int getIntegerSettingForProfile(Context ctx, String key, int defaultValue, long profileId, String ean)
    {
        String userId = profileId > 0 ? Long.toString(profileId) : null;
        String value = ConfigSettings.getSettingByKeys(ctx.getContentResolver(), key, userId, ean);
        return value != null ? Integer.parseInt(value) : defaultValue;        
    }

    public static long getLongSetting(Context ctx, String key, long defaultValue) 
    {	
    	String value = ConfigSettings.getSetting(ctx.getContentResolver(), key);
        
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public static String getStringSetting(Context ctx, String key, String defaultValue) 
    {
        
        String value = ConfigSettings.getSettingByKeys(ctx.getContentResolver(), key, null, null);
        
    	return (value != null) ? value : defaultValue;    	
    }
    
    public static String getStringSettingForProfile(Context ctx, String key, String defaultValue, long profileId, String ean) 
    {
        String userId = profileId > 0 ? Long.toString(profileId) : null;
        String value = ConfigSettings.getSettingByKeys(ctx.getContentResolver(), key, userId, ean);
        return value != null ? value : defaultValue;
    }

    public static void setIntSetting(Context ctx, String key, int value) 
    {
        putSetting(ctx, key, Integer.toString(value), 0, null);
    }

    public static void setIntSettingForProfile(Context ctx, String key, int value, long profileId, String ean) 
    {
        putSetting(ctx, key, Integer.toString(value), profileId, ean);
    }

    public static void setLongSetting(Context ctx, String key, long value) 
    {
        putSetting(ctx, key, Long.toString(value), 0, null);
    }

    public static void setStringSetting(Context ctx, String key, String value) 
    {
        putSetting(ctx, key, value, 0, null);
    }
    
    public static void setBooleanSetting(Context ctx, String key, boolean value) 
    {
    	putSetting(ctx, key, Boolean.toString(value), 0, null);
    }
        
    /**
     * Upserts a key scoped by profile and ean. When profileId is not positive but an ean is given,
     * hasSetting reports no row, so each call inserts a new row with a null profile id and that
     * ean.
     */
    public static void putSetting(Context ctx, String key, String value, long profileId, String ean)
    {
        String userId = profileId > 0 ? Long.toString(profileId) : null;
        if (!hasSettingForProfile(ctx, key, profileId, ean)) {
            ConfigSettings.insertSetting(ctx.getContentResolver(), key, value, userId, ean);
        }
        else {
            ConfigSettings.updateSetting(ctx.getContentResolver(), key, value, userId, ean);
        }
    }
}

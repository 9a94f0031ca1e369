/*
 * Reads DMSettings.plist from the assets and copies each recognized value into the matching
 * SettingKeys constant, whose current value and default both become the plist value. The static
 * getters then read those constants, so loaded settings are global and outlive the loader
 * instance. Nested dictionaries are walked recursively, and each level's dotted path from "Root"
 * tells apart keys that share a name.
 */
package com.telsator.net;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.True;
import com.telsator.ReaderPresenter;
import com.telsator.bitmap.ExternalResourceManager;
import com.telsator.reader.FlipViewer;
import com.telsator.util.ScreenOrientation;

import java.util.ArrayList;
import java.util.Map;

public class DMSettingsLoader {

    /** A log tag used when outputting logging statements to logcat. */
    private static final String LOG_TAG = "b";
    
    /**
     * Loads the settings from DMSettings.plist.
     */
    public DMSettingsLoader( ExternalResourceManager resourceManager ) {
        // Without a readable plist nothing is applied, and each key keeps whatever value it
        // already had.
        final PList plist = ReaderPresenter.readPlist( resourceManager, "file:///android_asset/DMSettings.plist" );
        if( plist != null ) {
            final Dict rootDict = (Dict) plist.getRootElement();
            loadConfigMap( rootDict.getConfigMap(), "Root" );
        } else {
            FlipViewer.logDebug( LOG_TAG, "No (valid) DMSettings.plist found." );
        }
    }
    
    /**
     * Each getter casts the stored value directly, so it must match the plist type; for example,
     * getInt on a key loaded from a string entry throws ClassCastException.
     */
    public static String getString( SettingKeys key ) {
        return (String)key.value;
    }
    
    public static int getInt( SettingKeys key ) {
        return (Integer)key.value;
    }
    
    public static boolean getBoolean( SettingKeys key ) {
        return (Boolean)key.value;
    }
    
    @SuppressWarnings("unchecked")
    public static ArrayList<String> getStringList( SettingKeys key ) {
        return (ArrayList<String>)key.value;
    }

    /**
     * Matching is exact and case-sensitive: any other string gives UNSPECIFIED, and a null value
     * throws NullPointerException.
     */
    public static ScreenOrientation getOrientation( SettingKeys key ) {
    	ScreenOrientation orientation;
    	final String value = (String)key.value;
    	if( value.equals( "Landscape" ) ) {
    		orientation = ScreenOrientation.LANDSCAPE; 
    	} else
    	if( value.equals( "Portrait" ) ) {
    		orientation = ScreenOrientation.PORTRAIT; 
    	} else {
    		orientation = ScreenOrientation.UNSPECIFIED;
    	}
    	return orientation;
    }

    /**
     * Load from the config map the values corresponding to the keys in the local enum SettingKeys
     * 
     * @param sourceMap map read from plist file
     * @param mapPath   path of the map inside the plist file
     */
    private void loadConfigMap( final Map<String, PListObject> sourceMap, String mapPath ) {
        for( Map.Entry<String, PListObject> entry : sourceMap.entrySet() ) {
            final PListObject valueObj =  entry.getValue();
            // Dictionaries are recursed into rather than applied; for example, a "Reader"
            // dictionary under the root is walked with the path "Root.Reader".
            if( valueObj.getType() == PListObjectType.DICT ) {
                final Dict dictObj = ( Dict )sourceMap.get( entry.getKey() );
                final String newPath = mapPath + '.' + entry.getKey();
                loadConfigMap( dictObj.getConfigMap(), newPath );
            } else {
            
                final PListObject pListObject = sourceMap.get( entry.getKey() );
                final PListObjectType type = pListObject.getType();

                // Any type not handled below leaves this plain Object, which is still passed to
                // applyValue; a typed getter on such a key throws ClassCastException.
                Object value = new Object();
                if( type == PListObjectType.STRING ) {
                    value = ( ( com.longevitysoft.android.xml.plist.domain.String ) pListObject ).getValue();
                } else if( type == PListObjectType.INTEGER ) {
                    value = ( ( com.longevitysoft.android.xml.plist.domain.Integer ) pListObject ).getValue();
                } else if( type == PListObjectType.TRUE ) {
                    value = ( ( True ) pListObject ).getValue();
                } else if( type == PListObjectType.FALSE ) {
                    value = ( ( False ) pListObject ).getValue();
                } else if( type == PListObjectType.ARRAY ) {
                    ArrayList<String> tempArray = new ArrayList<String>();
                    value = tempArray;
                    // Arrays become lists of strings; a non-string element makes the cast throw
                    // ClassCastException, which propagates out of the constructor.
                    for( PListObject arrayElement : ( Array ) pListObject ) {
                        tempArray.add( ( ( com.longevitysoft.android.xml.plist.domain.String ) arrayElement ).getValue() );
                    }
                }
                applyValue( entry.getKey(), value, mapPath );
            }
        }
    }
    
    /**
     * Depending on the key and the class path, the appropriate key has to be set.
     * 
     * @param key       The key value to write
     * @param value     The object containing the value to write
     * @param classPath Location of the key inside the plist file
     */
    private static void applyValue(final String key, final Object value, final String classPath) {
        // Scans every constant. A plist key that matches none is ignored, and a name used in
        // several dictionaries applies only where both the name and the path match.
        for (SettingKeys settingKey : SettingKeys.values()) {
            if (settingKey.keyName.equals(key)
                    && settingKey.path.equals(classPath)) {
                settingKey.setValue( value );
                // Setting defaultValue as well makes the plist value the key's default, not only
                // its current value.
                settingKey.defaultValue = value;
            }
        }
    }
    
}

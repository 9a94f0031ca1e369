/*
 * Reads DMCustomObjects.plist from the app assets once, at construction, and answers string
 * lookups against its root dictionary. A static helper also reports whether the device has a
 * connected active network.
 */
package com.telsator.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.telsator.ReaderPresenter;
import com.telsator.bitmap.ExternalResourceManager;
import com.telsator.reader.FlipViewer;

public final class CustomObjectsReader {

    private PList plist = null;

    /**
     * Check if the network is available
     * 
     * @param c - context
     * @return true if network is available, false otherwise
     */
    public static boolean isNetworkAvailable( Context c ) {
        ConnectivityManager connMgr = (ConnectivityManager)c.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNet = connMgr.getActiveNetworkInfo();
        return activeNet != null && activeNet.isConnected(); 
    }

    /**
     * readPlist's result may be null, in which case every later lookup returns null.
     */
    public CustomObjectsReader( ExternalResourceManager resourceManager ) {
        plist = ReaderPresenter.readPlist( resourceManager, "file:///android_asset/DMCustomObjects.plist" );
    }

    /**
     * Leaves plist null, so getConfigValue always returns null.
     */
    public CustomObjectsReader() {
    }

    /**
     * Gets the config value.
     * 
     * @param key key value
     * @return the config value
     * 
     */
    public final String getConfigValue( String key ) {
        String[] params = { key };
        String result = null;
        String strFinalKey = params[0];
        PListObject pListObject = null;
        if( !"".equals( "" ) ) {
            strFinalKey = "." + strFinalKey;
        }

        FlipViewer.logDebug( "DMCustomObjects", "key = [" + strFinalKey + "]" );
        // A null plist, a null root or a missing key all leave pListObject null and the method
        // returns null; only the missing key gets its own log line.
        if( plist != null ) {
            final Dict rootDict = (Dict)plist.getRootElement();
            if( rootDict != null ) {
                pListObject = rootDict.getConfigurationObject( strFinalKey );
                if( pListObject == null ) {
                    FlipViewer.logDebug( "DMCustomObjects", "key does not exist in DMCustomObjects.plist" );
                }
            }
        }

        if( pListObject != null ) {
            // The entry must be a plist string; any other value type makes this cast throw
            // ClassCastException.
            result = ( ( com.longevitysoft.android.xml.plist.domain.String ) pListObject ).getValue();
        }
        FlipViewer.logDebug( "PListReader", "result = [" + result + "]" );
        return result;
    }

}

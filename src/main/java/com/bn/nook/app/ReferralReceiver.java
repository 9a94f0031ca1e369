/*
 * Takes the install referrer string from an incoming broadcast and extracts a utm_content value
 * from it. When one is found, the value is stored in private shared preferences and a completion
 * broadcast is sent.
 */
package com.bn.nook.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReferralReceiver extends BroadcastReceiver {

    private static final String TAG = "ReferralReceiver";

    private String parseSourceId(String referralString)
    {
       if (referralString == null) {
          return null;
       }

       // Only the second &-separated pair is examined; for example,
       // "utm_source=a&utm_content=b%20c" yields "b c", but utm_content in any other position
       // yields null.
       String[] sourcePairs = referralString.split("&");
       String sourceId = null;
       Log.d(TAG, "the retrieved sourcePair is " + sourcePairs);
       // Fewer than two pairs, or an empty second pair, leaves sourceId null.
       if (sourcePairs.length > 1 && !sourcePairs[1].isEmpty())
       {
         String sourcePair = sourcePairs[1];
         int index = sourcePair.indexOf("=");
         String key = null;
         String value = null;
         // A pair without '=' has no key to decode
         if (index >= 0)
         {
         try
         {
            // URLDecoder also turns '+' into a space, so "x+y" decodes to "x y".
            key = URLDecoder.decode(sourcePair.substring(0, index), "UTF-8");
            if(key.equals("utm_content"))
            {
                // The value is everything after the first '=', so any later '=' characters stay
                // part of it.
                value = URLDecoder.decode(sourcePair.substring(index + 1), "UTF-8");
                sourceId = value;
                Log.d(TAG, "the retrieved source id is " + sourceId);
            }
         }
         catch(UnsupportedEncodingException e)
         {
            // On this failure sourceId stays null, and nothing is stored.
            Log.e(TAG, "Exception while decoding the referral string");
         }
         }
       }
       return sourceId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"Received intent, Action = " + intent.getAction());
        Log.d(TAG,"Received INSTALL_REFERRER intent, Extra = " + intent.getStringExtra("referrer"));

        String sourceId = parseSourceId(intent.getStringExtra("referrer"));

        if(sourceId != null){
            final SharedPreferences prefs = context.getSharedPreferences("ReferralSourceIDPref",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("source_id", sourceId);
            // commit writes synchronously before the broadcast below, so receivers of
            // referrer_fetched can read source_id right away.
            editor.commit();
            // Send the intent for source_id fetch completion.
            Intent referrerIntent = new Intent("com.encore.intent.action.referrer_fetched");
            IntentUtils.sendBroadcast(context, referrerIntent);
        }
    }
}

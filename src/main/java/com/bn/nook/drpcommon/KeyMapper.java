/*
 * Turns key codes into reader actions using a keymap.json asset that maps key names to action
 * names. Each action name is resolved to its position in the drp_reader_actions string array. The
 * constructor fills both maps once. handleKeyCode then looks up a code, and performAction runs the
 * numbered action: it flips pages through the curl view or sends messages 946 and 948 to the
 * activity's handler.
 */
package com.bn.nook.drpcommon;

import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources6.ArrayResources;

/** maps keyboard/remote control keys, and keypads, to internal actions */
public class KeyMapper {

    DRPCommonActivity activity;
    /**
     * Maps a key code to an action index, both as boxed Integers; it stays empty when the asset
     * cannot be read.
     */
    HashMap keyCodeActions = new HashMap();
    /**
     * Maps an action name to its position in drp_reader_actions; a name listed twice keeps its
     * last position.
     */
    HashMap actionIndexes = new HashMap();

    KeyMapper(DRPCommonActivity sender) {
        activity = sender;
        loadKeyMap();
    }

    public boolean handleKeyCode(int keyCode) {
        if (keyCodeActions != null) {
            // The int is boxed to Integer, matching how loadKeyMap stores codes; unmapped keys
            // return false so the caller can handle them itself.
            if (keyCodeActions.containsKey(keyCode)) {
                return performAction((Integer) keyCodeActions.get(keyCode));
            }
        }
        return false;
    }
 
    /** action indexes follow the drp_reader_actions array; returns false for unknown indexes */
    public boolean performAction(int which) {
        // Every listed case returns true, no-op ones included, so those keys count as handled;
        // only indexes outside 0 to 25 give false.
        boolean result = true; 
        switch (which) {
            case 0:
                activity.getCurlView().startFlipNext();
                break;
            case 1:
                activity.getCurlView().startFlipPrevious();
                break;
            case 2:
                // When hideOverlayViews reports that nothing was hidden, message 946 is sent
                // instead.
                if (!activity.hideOverlayViews())
                    activity.getHandler().sendEmptyMessage(946);
                break;
            case 3:
                break;
            // no action for these
            case 4:
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                break;
            case 8:
                // Message 948 carries, as its obj, a string naming the clicked button.
                activity.getHandler().obtainMessage(948, "com.bn.nook.drpcommon.info_button.clicked").sendToTarget();
                break;
            case 9:
                activity.getHandler().obtainMessage(948, "com.bn.nook.drpcommon.settings_button.clicked").sendToTarget();
                break;
            case 10:
                activity.getHandler().obtainMessage(948, "com.bn.nook.drpcommon.toc_button.clicked").sendToTarget();
                break;
            case 25:
                activity.getHandler().obtainMessage(948, "com.bn.nook.drpcommon.vtoc_button.clicked").sendToTarget();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    void loadKeyMap() {
        JSONObject reader;
        try {
            String json = null;
            // The whole asset is read in one read sized by available(). If the asset fails to open
            // or parse, both maps stay empty and handleKeyCode returns false for every key.
            InputStream is = activity.getAssets().open("keymap.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            reader = new JSONObject(json);
        }
        catch(IOException ioex) {
            return;
        }
        catch(JSONException jsex) {
            return;
        }
        // Action indexes are positions in this array: the name at position 0 leads to case 0 of
        // performAction, a flip to the next page.
        String[] actions = activity.getResources().getStringArray(ArrayResources.drp_reader_actions);
        for (int i = 0; i < actions.length; i++) {
            actionIndexes.put(actions[i], i);
        }

        Iterator<String> keys = reader.keys();
        try {
            while (keys.hasNext()) {
                String keyStr = (String)keys.next();
                String action = reader.getString(keyStr);
                int keyCode = KeyEvent.keyCodeFromString(keyStr);
                // An action name missing from the array gives null here. Unboxing it throws, and
                // the catch below stops the loop; entries read before it stay mapped.
                int action2 = (Integer)actionIndexes.get(action);
                keyCodeActions.put(keyCode, action2);
            }
        } 
        catch(JSONException jsex) {
            // stop at the first unreadable entry
        } 
        catch(Exception ex) {
            // stop at the first entry with an unknown action
        }
    }

}

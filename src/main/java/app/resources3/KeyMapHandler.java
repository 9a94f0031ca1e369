/*
 * Maps hardware key codes to reader actions and runs them against a ReaderActivity. The
 * constructor loads the mapping once: keymap.json in the app assets names an action for each key,
 * and each action name is turned into its index in the reader_actions string array. handleKeyCode
 * looks up a key code and passes the index to performAction, whose switch sends handler messages,
 * add-on commands or intents to the activity. Reordering reader_actions changes which switch case
 * every mapped key reaches.
 */
package app.resources3;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.util.LookupHistoryActivity;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsUtils;
import app.reader.ReadingProgress;
import reader.theme.DebugFlags;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles key mapping for the reader.
 */
public class KeyMapHandler {

    /**
     * Activity whose assets, resources, handler, add-on manager and launch intent every action
     * uses. It must be non-null when the constructor runs loadKeymap.
     */
    ReaderActivity readerActivity;
    /**
     * Raw map from boxed key code to boxed action index. It stays empty when the keymap cannot be
     * read or parsed, so handleKeyCode then returns false for every key.
     */
    HashMap keyActions = new HashMap();
    /**
     * Raw map from action name to its position in reader_actions. For example, the name at index 5
     * maps to 5 and so reaches case 5 of performAction.
     */
    HashMap actionIds = new HashMap();

    public KeyMapHandler(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
        this.loadKeymap();
    }

    /**
     * Runs only when the product needs a base path and the current progress is a PDF. It copies
     * the epdx file path from the reader settings into the shared ReadingProgress. Case 8 calls it
     * before leaving for the details page.
     */
    private void syncProgress() {
        if (readerActivity.getParcelableProduct().needsBasePath()
                && ReadingProgress.getInstance().isPdf()) {
            String epdxFilePath = ReaderActivity.getSettings().getEpdxFilePath();
            ReadingProgress.getInstance().setBasePath(epdxFilePath);
        }
    }

    /**
     * Returns true for ids 0 to 24 and false for anything else, so a key mapped to an unhandled id
     * is reported as not handled. Ids 12 to 24 return true without doing anything.
     */
    public boolean performAction(int actionId) {

        switch (actionId) {
            case 0:
                readerActivity.sendHandlerMessage(8, 0, 0, null);
                break;
            case 1:
                readerActivity.sendHandlerMessage(18, 0, 0, null);
                break;
            case 2:
                if (readerActivity.isMinToolsMode()) {
                    readerActivity.getAddOnManager().handleCommand(7);
                } else {
                    readerActivity.getAddOnManager().handleCommand(18);
                }
                break;
            case 3:
                readerActivity.getAddOnManager().handleCommand(17);
                break;
            case 4:
                readerActivity.getAddOnManager().handleCommand(18);
                CommonLaunchUtils.shareProductQuote(
                        readerActivity, readerActivity.getParcelableProduct(),
                        AnalyticsUtils.ShareScreenType.READER);
                break;
            case 5:
                readerActivity.toggleBookmark();
                readerActivity.getAddOnManager().handleCommand(18);

                break;
            case 6:
                readerActivity.getAddOnManager().handleCommand(27);
                break;
            case 7:
                // The lookup history parameters go into a clone of the launch extras, or into a
                // fresh Bundle when the launch intent carries none, so the history screen also
                // receives the reader's launch parameters.
                Bundle extras = readerActivity.getLaunchIntent().getExtras();
                Bundle extraParameters;
                if (extras != null) {
                    extraParameters = (Bundle) extras.clone();
                } else {
                    extraParameters = new Bundle();
                }
                // add lookup history words as a parameter
                extraParameters.putParcelableArrayList("lookup_words_list",
                        ReaderHelper.getLookupWordsList(readerActivity.getLookupWordsManager()));
                extraParameters.putString("current_lookup_words_product_id",
                        ReadingProgress.getInstance().getEan());

                Intent lookupHistoryIntent = new Intent(
                        readerActivity.getApplication(),
                        LookupHistoryActivity.class);
                lookupHistoryIntent.putExtras(extraParameters);
                readerActivity.startActivity(lookupHistoryIntent);
                break;
            case 8:
                AnalyticsManager.getInstance().contentConsumedData.mDoesEnterAnotherPage = true;
                syncProgress();
                // If go to productDetailPage, need to send EAN to get
                // detail page successfully
                Intent intent = new Intent("com.lorvoro.lib.shop.action.show.details");

                String arrEAN;
                // Deferred books pass the media type in product_details_ean instead of the EAN, so
                // the details screen reads the same extra key either way.
                if (ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.DEFERRED_BOOK) {
                    // In deferred book mode, we access the detail page using
                    // mediaType
                    arrEAN = ReadingProgress.getInstance().getMediaType();
                } else {
                    arrEAN = ReadingProgress.getInstance().getEan();
                }
                intent.putExtra("product_details_ean", arrEAN);
                intent.putExtra("extra_product", readerActivity.getParcelableProduct());
                intent.putExtra("component_name", CommonLaunchUtils.describeContext(readerActivity));
                // With EpdUtils enabled, FLAG_ACTIVITY_CLEAR_TASK is added, so the task that will
                // hold the details activity is cleared before it starts. Otherwise the activity is
                // only launched as a new task.
                if (EpdUtils.isEnabled()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                readerActivity.startActivity(intent);
                if (!readerActivity.getParcelableProduct().isAudiobook()) {
                    AnalyticsManager.getInstance().contentConsumedData.incrementInfoCount();
                } else {
                    AnalyticsManager.getInstance().audioConsumedData.incrementInfoCount();
                }
                AnalyticsManager.getInstance().pdpData.mShopSection = "EB";
                break;
            case 9:
                AnalyticsManager.getInstance().contentConsumedData.mDoesEnterAnotherPage = true;
                Intent readerSettingsIntent = new Intent(
                        "com.bn.nook.reader.intent.action.readersettings");
                // putExtras runs before the two putExtra calls, so those two values replace any
                // same-named keys from the launch extras.
                Bundle launchExtras = readerActivity.getLaunchIntent().getExtras();
                if (launchExtras != null) {
                    readerSettingsIntent.putExtras(launchExtras);
                }
                readerSettingsIntent.putExtra("launch_from_library",
                        readerActivity.isFormatting());
                readerSettingsIntent.putExtra("need_launch_reader", true);
                readerActivity.startActivity(readerSettingsIntent);
                break;
            case 10:
                readerActivity.getAddOnManager().handleCommand(18);
                IntentUtils.startIntent(readerActivity,
                        new Intent("com.bn.nook.reader.action.contents"));
                break;
            case 11:
                IntentUtils.startIntent(readerActivity,
                        new Intent("com.bn.nook.reader.action.testsettings"));
                break;
            case 12:
                break;
            case 13:
                break;
            case 14:
                break;
            case 15:
                break;
            case 16:
                break;
            case 17:
                break;
            case 18:
                break;
            case 19:
                break;
            case 20:
                break;
            case 21:
                break;
            case 22:
                break;
            case 23:
                break;
            case 24:
                break;
            default:
                return false;
        }
        return true;

    }

    void loadKeymap() {
        JSONObject jsonObject = null;
        try {

            InputStream is = readerActivity.getAssets().open("keymap.json");
            int size = is.available();
            byte[] buff = new byte[size];
            is.read(buff);
            is.close();
            String jsonKeymap = new String(buff, "UTF-8");
            jsonObject = new JSONObject(jsonKeymap);
            // actionIds is filled only after the JSON parses, so an IOException or JSONException
            // returns early with both maps empty.
            String[] actionKeys = readerActivity.getResources().getStringArray(ArrayResources.reader_actions);
            for (int i = 0; i < actionKeys.length; i++) {
                actionIds.put(actionKeys[i], i);
            }

        } catch (JSONException e) {
            return;
        } catch (IOException e) {
            return;
        }
        Iterator keys = jsonObject.keys();
        try {
            while (keys.hasNext()) {
                String keyname = (String) keys.next();
                String action = jsonObject.getString(keyname);
                // keyCodeFromString turns a name such as KEYCODE_PAGE_DOWN into
                // KeyEvent.KEYCODE_PAGE_DOWN. An unrecognised name yields KEYCODE_UNKNOWN, so two
                // unrecognised names share that key and the later put wins.
                int keycode = KeyEvent.keyCodeFromString(keyname);
                Integer actionId = (Integer) actionIds.get(action);
                // unboxing ends the loop at an action missing from reader_actions
                keyActions.put(keycode, actionId.intValue());
            }
        } catch (JSONException e) {
        } catch (Exception e) {
        }
    }

    public boolean handleKeyCode(int keyCode) {
        // The int key code is boxed to match the Integer keys stored by loadKeymap. containsKey
        // runs before get, so an unmapped key returns false rather than unboxing null.
        if (keyActions != null && keyActions.containsKey(keyCode)) {
            return performAction((Integer) keyActions.get(keyCode));
        }
        return false;
    }
}

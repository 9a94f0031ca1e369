/*
 * Serves a fixed set of named actions for a book-reading front end through invoke, which matches
 * the action string and returns a Boolean, an Android Message or a JSON object, and throws for any
 * other name. Locale data combines the device locale tag with localized strings and a root path.
 * That path depends on whether another app package can be opened and on the storage mode passed
 * earlier to setStorageMode. Audio play and stop share one AudioPlayer fetched lazily from
 * AudioPlayer.getInstance.
 */
package modules;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import app.error.CodedException;
import app.resources.StringResources;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.CommonLaunchUtils;

import audio.AudioPlayer;
import packages.AppPackages;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookModule {
    private Context context;
    /**
     * Read by buildLocaleJson only when the other package's context was found; null, empty or
     * unmarked values select that package's internal files directory.
     */
    private String storageMode;
    /**
     * Null until playAudio or stopAudio first runs, so release does nothing for a module that
     * never touched audio.
     */
    private AudioPlayer audioPlayer;

    public BookModule(Context context) {
        this.context = context;
    }

    /**
     * Produces {"locale": tag, "strings": {...}}, with every string taken from this app's
     * resources except the literal for "menu_readtome" and the computed "android_root_path".
     */
    private JSONObject buildLocaleJson() throws JSONException {
        JSONObject container = new JSONObject();
        JSONObject strings = new JSONObject();
        Context nookAppContext = null;
        try {
            // If the other package is not installed the exception is only logged and
            // nookAppContext stays null, which selects the resource fallback below.
            nookAppContext = context.createPackageContext(AppPackages.NOOK_APP,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("BookModule", "getLocale", e);
        }
        Log.d("BookModule", "getLocale: nookAppContext = " + nookAppContext);
        // getLocaleTag uses Locale.toString, so a US English device yields a tag such as "en_US".
        container.put("locale", getLocaleTag());
        strings.put("loading", context.getString(StringResources.loading));
        strings.put("menu_readtome", "Read to me");
        strings.put("menu_readbymyself", context.getString(StringResources.menu_readbymyself));
        strings.put("menu_record", context.getString(StringResources.menu_record));
        strings.put("menu_readandplay", context.getString(StringResources.menu_readandplay));
        strings.put("menu_done", context.getString(StringResources.menu_done));
        strings.put("menu_buynow", context.getString(StringResources.menu_buynow));
        strings.put("menu_readagain", context.getString(StringResources.menu_readagain));
        strings.put("menu_gotolibrary", context.getString(StringResources.menu_gotolibrary));
        strings.put("icn_move", context.getString(StringResources.icn_move));
        strings.put("icn_done", context.getString(StringResources.icn_done));
        strings.put("icn_play", context.getString(StringResources.icn_play));
        strings.put("icn_pause", context.getString(StringResources.icn_pause));
        strings.put("icn_record", context.getString(StringResources.icn_record));
        strings.put("icn_re_record", context.getString(StringResources.icn_re_record));
        strings.put("icn_stop", context.getString(StringResources.icn_stop));
        strings.put("library", context.getString(StringResources.library));
        strings.put("activity_bubble", context.getString(StringResources.activity_bubble));
        strings.put("record_page_again", context.getString(StringResources.record_page_again));
        strings.put("btn_yes", context.getString(StringResources.btn_yes));
        strings.put("btn_no", context.getString(StringResources.btn_no));
        strings.put("btn_ok", context.getString(StringResources.btn_ok));
        strings.put("menu_edit", context.getString(StringResources.menu_edit));
        strings.put("menu_edit_done", context.getString(StringResources.menu_edit_done));
        strings.put("btn_avatar_edit", context.getString(StringResources.btn_avatar_edit));
        strings.put("menu_my_recordings", context.getString(StringResources.menu_my_recordings));
        strings.put("choose_a_picture",context.getString(StringResources.choose_a_picture));
        strings.put("btn_save",context.getString(StringResources.btn_save));
        strings.put("btn_cancel",context.getString(StringResources.btn_cancel));
        strings.put("my_recording", context.getString(StringResources.my_recording));
        strings.put("name_your_recording", context.getString(StringResources.name_your_recording));
        strings.put("edit_recording", context.getString(StringResources.edit_recording));
        strings.put("change_picture", context.getString(StringResources.change_picture));
        strings.put("change_name", context.getString(StringResources.change_name));
        strings.put("delete_recording", context.getString(StringResources.delete_recording));
        strings.put("confirm_delete_recording", context.getString(StringResources.confirm_delete_recording));
        if (nookAppContext == null) {
            strings.put("android_root_path", context.getString(StringResources.android_root_path));
        } else {
            String rootDir = null;
            // A mode containing the marker, for example "x,adaptivestoragesupport", selects the
            // external storage path; any other mode selects the package's files directory.
            if (!TextUtils.isEmpty(storageMode) && storageMode.contains("adaptivestoragesupport")) {
                rootDir = LaunchUtils.getExternalStoragePath(nookAppContext);
            } else {
                rootDir = nookAppContext.getFilesDir().getAbsolutePath();
            }
            Log.i("BookModule", "getLocale: android_root_path = " + rootDir);
            strings.put("android_root_path", rootDir);
        }
        strings.put("config_path", context.getString(StringResources.config_path));
        container.put("strings", strings);
        Log.d("BookModule", "Locale retrieved; returning...");
        return container;
    }

    /**
     * Reads the current resource configuration, so the tag reflects the device language when
     * getLocale is called.
     */
    private String getLocaleTag() {
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * Opens the default library first, then broadcasts the finish action to any registered
     * receiver; always reports true.
     */
    private boolean sendFinishBroadcast() {
        CommonLaunchUtils.openLibraryDefault(context);
        final Intent intent = new Intent("com.lorvoro.fava.action.FINISH_FAVA_ACTIVITY");
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Takes a pooled Message with no target handler and what code 3; nothing here sends it, so the
     * caller of invoke must.
     */
    private Message obtainGalleryMessage() {
        return Message.obtain(null, 3);
    }

    /**
     * An IOException from the player is logged and turned into a CodedException with the localized
     * playback title and message.
     */
    private boolean playAudio(String path) throws CodedException {
        Uri uri = Uri.fromFile(new File(path));
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setParameters("srs_cfg:trumedia_enable=1");
        audioManager.setParameters("srs_cfg:trumedia_preset=0");
        // Get the instance of the audio player if we haven't yet
        if (audioPlayer == null) {
            audioPlayer = AudioPlayer.getInstance();
        }
        try {
            // Passes Boolean.TRUE as the second argument, where the recording module's
            // startPlayback passes Boolean.FALSE to the same player.
            audioPlayer.play(uri, Boolean.TRUE, context);
        } catch (IOException e) {
            Log.e("BookModule", "playbackAudio", e);
            throw new CodedException(
                context.getString(StringResources.playbackErrorTitle),
                context.getString(StringResources.playbackStartError)
            );
        }
        return true;
    }

    /**
     * Fetches the player first, so a stop before any play still reaches the shared instance.
     */
    private boolean stopAudio() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setParameters("srs_cfg:trumedia_enable=0");
        if (audioPlayer == null) {
            audioPlayer = AudioPlayer.getInstance();
        }
        audioPlayer.stop();
        return true;
    }

    /**
     * Names are compared exactly and case-sensitively; playAudio reads its path from index 0, so a
     * missing entry throws JSONException to the caller.
     */
    public Object invoke(String action, JSONArray args) throws Exception {
        if (action.equals("goToLibrary")) {
            return sendFinishBroadcast();
        } else if (action.equals("isMicSupported")) {
            return true;
        } else if (action.equals("openGallery")) {
            return obtainGalleryMessage();
        } else if (action.equals("getLocale")) {
            return buildLocaleJson();
        } else if (action.equals("playAudio")) {
            return playAudio(args.getString(0));
        } else if (action.equals("stopAudio")) {
            return stopAudio();
        } else {
            throw new Exception("Invalid method name " + action);
        }
    }

    public void release() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * Must be called before the getLocale action to affect android_root_path.
     */
    public void setStorageMode(String storageMode) {
        this.storageMode = storageMode;
    }
}

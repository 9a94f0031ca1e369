package addons;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.accessibility.AccessibilityManager;

import addon.ReaderAddOn;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.addons.scrub.ScrubController;
import com.bn.nook.reader.addons.search.SearchAddOn;
import app.addon.jump.JumpAddOn;
import reader.speech.SpeechAddOn;

/**
 * Hosts the reader screen's add-ons: hands each event (a message code with an optional argument)
 * to every add-on, now or posted to the main thread, and gives the add-ons their reader activity.
 */
public class AddOnManager {

    private final ReaderActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReaderAddOn[] addOns = new ReaderAddOn[0];
    private JumpAddOn jumpAddOn;
    private ScrubController scrubController;
    private SearchAddOn searchAddOn;
    private SpeechAddOn speechAddOn;

    public AddOnManager(ReaderActivity activity) {
        this.activity = activity;
    }

    public ReaderActivity getReaderActivity() {
        return activity;
    }

    public ReaderActivity getActivity() {
        return activity;
    }

    public ReaderActivity getController() {
        return activity;
    }

    public boolean isBookOpen() {
        return activity.isBookOpen();
    }

    public void setAddOns(ReaderAddOn[] addOns) {
        this.addOns = addOns == null ? new ReaderAddOn[0] : addOns;
    }

    public void setJumpAddOn(JumpAddOn jumpAddOn) {
        this.jumpAddOn = jumpAddOn;
    }

    public void setScrubController(ScrubController scrubController) {
        this.scrubController = scrubController;
    }

    public JumpAddOn getJumpAddOn() {
        return jumpAddOn;
    }

    public SearchAddOn getSearchAddOn() {
        return searchAddOn;
    }

    public void setSearchAddOn(SearchAddOn searchAddOn) {
        this.searchAddOn = searchAddOn;
    }

    public void setSpeechAddOn(SpeechAddOn speechAddOn) {
        this.speechAddOn = speechAddOn;
    }

    /** The first add-on whose view is up, or null. */
    public ReaderAddOn getActiveAddOn() {
        for (ReaderAddOn addOn : addOns) {
            if (addOn != null && addOn.isActive()) {
                return addOn;
            }
        }
        return null;
    }

    public ReaderAddOn getAddOn() {
        return getActiveAddOn();
    }

    /**
     * Hands the event to every add-on, in their order, on the main thread: at once when called
     * there, else posted to it (the add-ons change their views; the book handler's thread and
     * background tasks send events too).
     */
    public void sendEvent(int what, int arg1) {
        sendAddonEvent(what, arg1, 0);
    }

    public void sendAddonEvent(int what, int arg1, int arg2) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> sendAddonEvent(what, arg1, arg2));
            return;
        }
        for (ReaderAddOn addOn : addOns) {
            if (addOn != null) {
                Message msg = Message.obtain(null, what, arg1, arg2);
                addOn.handleMessage(msg);
                msg.recycle();
            }
        }
    }

    public void sendEvent(int what) {
        sendEvent(what, 0);
    }

    /** Hands the event to the add-ons later, on the main thread. */
    public void postEvent(final int what, final int arg1) {
        handler.post(() -> sendEvent(what, arg1));
    }

    public void postEvent(int what) {
        postEvent(what, 0);
    }

    public void notifyEvent(int what) {
        sendEvent(what);
    }

    public void onMenuEvent(int what) {
        sendEvent(what);
    }

    public void dismissMenu(int what) {
        sendEvent(what);
    }

    public void dismiss(int what) {
        sendEvent(what);
    }

    public void close(int what) {
        sendEvent(what);
    }

    public void setState(int what) {
        sendEvent(what);
    }

    public void setMenuMode(int what) {
        sendEvent(what);
    }

    public void setUiMode(int what) {
        sendEvent(what);
    }

    public void setMenuState(int what) {
        sendEvent(what);
    }

    public void setMenuState(int what, int arg1) {
        sendEvent(what, arg1);
    }

    public void sendMessage(int what) {
        sendEvent(what);
    }

    public void sendUiAction(int what) {
        sendEvent(what);
    }

    public void postUiAction(int what, int arg1) {
        postEvent(what, arg1);
    }

    public void sendAddonEvent(int what) {
        sendEvent(what);
    }

    public void updateAddon(int what, int arg1) {
        sendEvent(what, arg1);
    }

    public void applyThemeMode(int what, int arg1) {
        sendEvent(what, arg1);
    }

    public void setItemState(int what, int arg1) {
        sendEvent(what, arg1);
    }

    public void showItem(int what) {
        sendEvent(what);
    }

    /** Drops the add-ons and any events still posted to them. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        addOns = new ReaderAddOn[0];
    }

    public void updateState(int what) {
        sendEvent(what);
    }

    public void notifyAddon(int what) {
        sendEvent(what);
    }

    public void sendAction(int what) {
        sendEvent(what);
    }

    public void handleCommand(int what) {
        sendEvent(what);
    }

    public void closeMenu(int what) {
        sendEvent(what);
    }

    public void clearItem(int what) {
        sendEvent(what);
    }

    /** Event 7 hides the add-on panels (search bar, go-to-page view). */
    public void dismissAddOn() {
        sendEvent(7);
    }

    /** The reader came to the front: the scrubber, which follows the reader's lifecycle, is told. */
    public void onStart() {
        if (scrubController != null) {
            scrubController.onStart();
        }
    }

    /** The reader is hidden: the scrubber is told and reading aloud stops. */
    public void onStop() {
        if (scrubController != null) {
            scrubController.onStop();
        }
        if (speechAddOn != null) {
            speechAddOn.onStop();
        }
    }

    /** The search bar goes and the reader leaves search mode for its tools. */
    public void exitSearch() {
        dismissAddOn();
        activity.setMinToolsMode();
    }

    public void hide() {
        dismissAddOn();
    }

    public ReaderAddOn getCurrentAddOn() {
        return getActiveAddOn();
    }

    public ScrubController getScrubber() {
        return scrubController;
    }

    private AccessibilityManager accessibility() {
        return (AccessibilityManager) activity.getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
    }

    public boolean isTouchExplorationEnabled() {
        AccessibilityManager am = accessibility();
        return am != null && am.isTouchExplorationEnabled();
    }

    public void addTouchExplorationStateChangeListener(AccessibilityManager.TouchExplorationStateChangeListener listener) {
        AccessibilityManager am = accessibility();
        if (am != null) {
            am.addTouchExplorationStateChangeListener(listener);
        }
    }

    public void removeTouchExplorationStateChangeListener(AccessibilityManager.TouchExplorationStateChangeListener listener) {
        AccessibilityManager am = accessibility();
        if (am != null) {
            am.removeTouchExplorationStateChangeListener(listener);
        }
    }
}

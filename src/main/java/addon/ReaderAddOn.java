package addon;

import android.os.Message;

/**
 * A part of the reader screen (footer, scrubber, contents, search, texter, jump, speech) that the
 * add-on manager drives with event messages. Each add-on tells under its own name whether its
 * view is up; the manager asks {@link #isActive()}.
 */
public interface ReaderAddOn {

    void handleMessage(Message msg);

    default boolean isShown() {
        return false;
    }

    default boolean isShowing() {
        return false;
    }

    default boolean isPageViewShown() {
        return false;
    }

    default boolean isPanelShown() {
        return false;
    }

    default boolean isScrubberVisible() {
        return false;
    }

    default boolean isSpeechBlocked() {
        return false;
    }

    /** True while the add-on's view is up. */
    default boolean isActive() {
        return isShown() || isShowing() || isPageViewShown() || isPanelShown() || isScrubberVisible();
    }
}

/*
 * Reacts to a reader object entering and leaving fullscreen by blocking the shared
 * ReaderPresenter, hiding or showing its toolbar and switching the screen orientation.
 * onFullscreenOpened records the presenter's orientation in savedOrientation, and
 * onFullscreenClosed reads that value back, so the two calls are expected in that order. Both
 * methods write the presenter's fields directly instead of going through presenter methods.
 */
package com.telsator;

import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.Video;
import com.telsator.reader.dmobjects.callbacks.FullscreenCallback;
import com.telsator.util.DisplayUtils;
import com.telsator.util.ScreenOrientation;

final class FullscreenListener implements FullscreenCallback {
    private ReaderPresenter presenter;
    private ScreenOrientation savedOrientation;

    FullscreenListener(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // com.telsator.reader.dmobjects.callbacks.FullscreenCallback
    public final void onFullscreenOpened(DMObject object) {
        FlipViewer.logDebug("Presenter", "onFullscreenOpened(" + object.toString() + ")");
        // blocked stays true until onFullscreenClosed clears it.
        this.presenter.blocked = true;
        this.presenter.toolbar.hide(true);
        // Kept so that onFullscreenClosed can put the presenter's orientation fields back. It
        // stays null if close arrives without a prior open.
        this.savedOrientation = this.presenter.orientation;
        // Starts from the orientation the activity currently requests. The settings below can only
        // replace it.
        ScreenOrientation orientation = ScreenOrientation.fromActivityInfo(this.presenter.repository.getActivity().getRequestedOrientation());
        this.presenter.repository.getSettingsHub();
        // Free rotation overrides the requested orientation with UNSPECIFIED, so the device may
        // rotate while in fullscreen.
        if (DMSettingsLoader.getBoolean(SettingKeys.FULLSCREEN_FREE_ROTATION)) {
            orientation = ScreenOrientation.UNSPECIFIED;
        }
        if (object instanceof Video) {
            this.presenter.repository.getSettingsHub();
            ScreenOrientation required = DMSettingsLoader.getOrientation(SettingKeys.VIDEO_ORIENTATION);
            // Only a fixed LANDSCAPE or PORTRAIT video setting wins, even over free rotation. Any
            // other value keeps the earlier choice. For example, with free rotation on and a
            // LANDSCAPE video setting, the result is LANDSCAPE.
            if (required == ScreenOrientation.LANDSCAPE || required == ScreenOrientation.PORTRAIT) {
                orientation = required;
            }
        }
        // The activity is only asked to change orientation when the result differs from the
        // orientation the presenter is currently laid out for.
        if (orientation != this.presenter.orientation) {
            DisplayUtils.setScreenOrientation(orientation, this.presenter.repository.getActivity());
        }
    }

    @Override // com.telsator.reader.dmobjects.callbacks.FullscreenCallback
    public final void onFullscreenClosed(DMObject object) {
        FlipViewer.logDebug("Presenter", "onFullscreenClosed(" + object.toString() + ")");
        this.presenter.blocked = false;
        DisplayUtils.setScreenOrientation(this.presenter.initialOrientation, this.presenter.repository.getActivity());
        this.presenter.toolbar.showInstant();
        // When the reader started locked to an orientation, the presenter's fields are reset to
        // the saved value. The check below can then only fire when the initial orientation was
        // UNSPECIFIED and the device turned meanwhile.
        if (this.presenter.initialOrientation != ScreenOrientation.UNSPECIFIED) {
            this.presenter.lastOrientation = this.savedOrientation;
            this.presenter.orientation = this.savedOrientation;
        }
        if (this.presenter.orientation != this.savedOrientation) {
            this.presenter.setOrientation(this.presenter.orientation);
        }
    }
}

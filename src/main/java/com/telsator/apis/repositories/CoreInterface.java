package com.telsator.apis.repositories;

import com.telsator.apis.dmsettings.DMSettingsEditorInterface;

/**
 * Entry point that gives access to the DM settings editor.
 */
public interface CoreInterface {
    /**
     * @return The object to set/restore the DM settings with.
     */
    DMSettingsEditorInterface getDMSettingsEditor();
}

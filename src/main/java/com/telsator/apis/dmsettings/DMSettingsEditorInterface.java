package com.telsator.apis.dmsettings;

/**
 * API to override settings of DM.
 */
public interface DMSettingsEditorInterface {
    /**
     * Enables or disables partial page sharing.
     *
     * @param enabled          Indicates if partial pages can be shared
     */
    void setPartialPageSharingEnabled(boolean enabled);

    /**
     * Sets the page sharing options.
     *
     * @param enabled          Indicates if pages can be shared
     * @param partialEnabled   Indicates if partial pages can be shared
     */
    void setPageSharingOption(boolean enabled, boolean partialEnabled);

    /**
     * Allows to show/hide the share action.
     * @param enabled          Shows or hides the share action.
     */
    void showShareAction(boolean enabled);

    /**
     * Restores the DM settings.
     */
    void restoreDMSettings();
}

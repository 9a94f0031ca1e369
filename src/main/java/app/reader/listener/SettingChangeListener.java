/*
 * Callback told which setting changed and whether it was applied.
 */
package app.reader.listener;

public interface SettingChangeListener {

    void onSettingChanged(int setting, boolean applied);
}

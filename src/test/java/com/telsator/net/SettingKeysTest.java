/*
 * Checks two setting keys. An override applied twice is undone by a single clear, and repeating
 * the clear changes nothing. Editing a list value and setting it leaves what restoreDefault brings
 * back unchanged. The After method clears and restores both keys because they are static and keep
 * their values from one test to the next.
 */
package com.telsator.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SettingKeysTest {

    @After
    public void restore() {
        SettingKeys.VERTICAL_NAVIGATION.clearOverride();
        SettingKeys.VERTICAL_NAVIGATION.restoreDefault();
        SettingKeys.ACTIONS.restoreDefault();
    }

    @Test
    public void anIssueOverrideLastsUntilClearedAndThenTheEarlierValueIsBack() {
        SettingKeys key = SettingKeys.VERTICAL_NAVIGATION;
        key.setValue(true);

        key.applyValue(false);
        key.applyValue(false);
        assertFalse((Boolean) key.value);

        key.clearOverride();
        assertTrue((Boolean) key.value);
        key.clearOverride();
        assertTrue((Boolean) key.value);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editingAListValueLeavesItsDefaultAlone() {
        SettingKeys key = SettingKeys.ACTIONS;
        List<String> list = (List<String>) key.value;
        assertTrue(list.remove("Share"));
        key.setValue(list);

        key.restoreDefault();

        // The default still holds "Share" although the list read from value had it removed.
        assertEquals(new ArrayList<String>(List.of("Share")), key.value);
    }
}

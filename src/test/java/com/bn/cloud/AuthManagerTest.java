package com.bn.cloud;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud requests' auth check on a new install, no user signed in yet. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    @Test
    public void aCommandThatNeedsOnlyTheUserWaitsForSignIn() {
        // QuickSearch needs no device auth, but it does need the user's
        assertFalse(AuthManager.getInstance(RuntimeEnvironment.getApplication()).isAuthorized("QuickSearch"));
    }
}

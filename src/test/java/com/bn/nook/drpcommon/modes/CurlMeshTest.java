package com.bn.nook.drpcommon.modes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page curl's mesh as the curl view makes it (GL calls are no-ops on this host). */
@RunWith(RobolectricTestRunner.class)
public class CurlMeshTest {

    @Test
    public void aNewMeshDraws() {
        new CurlMesh(RuntimeEnvironment.getApplication().getResources(), "centerflip", 25).draw(0.5F, 1, 2);
    }
}

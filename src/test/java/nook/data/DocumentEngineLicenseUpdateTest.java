/*
 * Checks that beginLicenseUpdate and endLicenseUpdate on the shared engine instance bracket a
 * section that only one thread holds at a time.
 */
package nook.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draverel.util.AdobeReaderEngine;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/** A download's licence update (set, then the hash retry) is not interleaved with another's. */
public class DocumentEngineLicenseUpdateTest {

    @Test
    public void aSecondLicenceUpdateWaitsUntilTheFirstEnds() throws Exception {
        DocumentEngine engine = AdobeReaderEngine.getInstance();
        AtomicBoolean secondEntered = new AtomicBoolean();
        Thread second = new Thread(() -> {
            engine.beginLicenseUpdate();
            secondEntered.set(true);
            engine.endLicenseUpdate();
        });

        engine.beginLicenseUpdate();
        second.start();
        // The 300 ms join only gives the second thread time to block; it must still be waiting
        // inside beginLicenseUpdate.
        second.join(300);
        assertFalse(secondEntered.get());

        // Ending the first update lets the second thread in; that thread then ends its own update,
        // leaving the engine free.
        engine.endLicenseUpdate();
        second.join(5000);
        assertTrue(secondEntered.get());
    }
}

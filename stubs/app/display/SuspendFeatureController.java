package app.display;

/**
 * Stand-in for the e-ink device's direct-suspend feature (its power manager suspends the device
 * while the reader sits idle). No such device service exists here, so this only keeps the state
 * the reader sets; it suspends nothing.
 */
public final class SuspendFeatureController {

    private static boolean enabled = true;
    private static boolean readerActive;
    private static boolean suspendScheduled;

    /** The one controller, for callers that go through an instance. */
    public static final SuspendFeatureController instance = new SuspendFeatureController();

    private SuspendFeatureController() {
    }

    public void setDirectSuspendEnabled(boolean on) {
        setEnabled(on);
    }

    public static synchronized void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            suspendScheduled = false;
        }
    }

    public static synchronized void apply() {
        enabled = true;
    }

    public static synchronized void onReaderResumed() {
        readerActive = true;
        suspendScheduled = false;
    }

    public static synchronized void onReaderPaused() {
        readerActive = false;
    }

    public static synchronized void onWifiConnected() {
        suspendScheduled = false;
    }

    public static synchronized void scheduleDirectSuspend() {
        suspendScheduled = enabled && readerActive;
    }

    public static synchronized void resetDirectSuspend(boolean resetAll) {
        suspendScheduled = false;
        if (resetAll) {
            enabled = true;
        }
    }
}

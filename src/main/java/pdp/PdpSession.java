package pdp;

/**
 * What the product details screen keeps for the time it is open: the component that opened it
 * and whether its tabs are hidden. reset() forgets both.
 */
public final class PdpSession {
    private static String componentName;
    private static boolean hideTabs;

    private PdpSession() {
    }

    public static synchronized void reset() {
        componentName = null;
        hideTabs = false;
    }

    public static synchronized void setComponentName(String name) {
        componentName = name;
    }

    public static synchronized void setHideTabs(boolean hide) {
        hideTabs = hide;
    }

    public static synchronized boolean isHideTabs() {
        return hideTabs;
    }
}

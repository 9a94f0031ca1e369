package app.adept.epub;

/**
 * Stand-in for the DRM vendor's device activation record. No activation can be made or stored
 * here, so none is ever found and none matches a licence.
 */
public final class ActivationInfo {
    private ActivationInfo() {
    }

    /** Always null: no activation is stored for this device. */
    public static ActivationInfo load(byte[] deviceData, String location) {
        return null;
    }

    /** Always false: an activation never vouches for a licence. */
    public boolean hasMatchingPassHash(AdeptLicense license) {
        return false;
    }
}

package app.adept.epub;

/**
 * Stand-in for the DRM vendor's licence of an encrypted book (the rights document an EPUB
 * carries). The vendor's key handling can't be had here, so this licence never decrypts: every
 * pass hash is refused and it gives no document key, and an encrypted book stays closed.
 */
public final class AdeptLicense {
    private AdeptLicense() {
    }

    /** The licence of a rights document; null for a missing or empty one. */
    public static AdeptLicense fromString(String rights) {
        return rights == null || rights.trim().isEmpty() ? null : new AdeptLicense();
    }

    /** Always false: no pass hash opens the licence. */
    public boolean decryptWithPassHash(byte[] passHash) {
        return false;
    }

    /** Always null: the licence is never decrypted, so it has no document key to give. */
    public byte[] getDocKey() {
        return null;
    }
}

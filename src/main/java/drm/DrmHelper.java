package drm;

/**
 * Which downloads are DRM-protected content (OMA DRM) and where such a file is kept: under its
 * name with the ".dcf" extension of protected content, so it isn't opened as a plain file.
 */
public final class DrmHelper {

    private static final String DRM_MIME_PREFIX = "application/vnd.oma.drm.";
    private static final String PROTECTED_EXTENSION = ".dcf";

    private DrmHelper() {
    }

    public static boolean isProtected(String mimeType) {
        return mimeType != null && mimeType.startsWith(DRM_MIME_PREFIX);
    }

    public static String protectPath(String path) {
        if (path == null) {
            return null;
        }
        final int slash = path.lastIndexOf('/');
        final int dot = path.lastIndexOf('.');
        final String base = dot > slash ? path.substring(0, dot) : path;
        return base + PROTECTED_EXTENSION;
    }
}

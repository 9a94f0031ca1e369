package files;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The type codes of the document files the app opens, looked up by the file's extension.
 */
public final class FileTypes {
    public static final int TYPE_PDF = 1002;
    public static final int TYPE_EPUB = 1003;
    public static final int TYPE_ACSM = 1004;
    public static final int TYPE_CBZ = 1017;
    public static final int TYPE_WVM = 1018;
    public static final int TYPE_VPUB = 1019;

    public static final class TypeInfo {
        public final int typeCode;

        TypeInfo(int typeCode) {
            this.typeCode = typeCode;
        }
    }

    private static final Map<String, TypeInfo> byExtension = new HashMap<>();

    static {
        byExtension.put("pdf", new TypeInfo(TYPE_PDF));
        byExtension.put("epub", new TypeInfo(TYPE_EPUB));
        byExtension.put("acsm", new TypeInfo(TYPE_ACSM));
        byExtension.put("cbz", new TypeInfo(TYPE_CBZ));
        byExtension.put("wvm", new TypeInfo(TYPE_WVM));
        byExtension.put("vpub", new TypeInfo(TYPE_VPUB));
    }

    private FileTypes() {
    }

    /** The type of a path or bare extension (".pdf"), or null when its extension is unknown. */
    public static TypeInfo lookup(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        return byExtension.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}

/*
 * Holds a fixed list of service code strings and maps a content type name to its code, returning
 * null for unknown types.
 */
package cloud.dalvarel;

import java.util.Arrays;
import java.util.List;

public abstract class ServiceCodes {
    public static final List codes = Arrays.asList(new String[]{"1", "3", "4"});

    public static final String mapTypeToCode(String type) {
        if ("DICT".equals(type)) {
            return "5";
        }
        if ("UGS".equals(type)) {
            return "6";
        }
        // TC and WIFI share code 7; matching is exact and case-sensitive, and a null type falls
        // through to null.
        if ("TC".equals(type) || "WIFI".equals(type)) {
            return "7";
        }
        return null;
    }
}

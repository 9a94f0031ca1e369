/*
 * Holds the JVM's file.separator and file.encoding properties, read once at initialization.
 */
package file.checksum;

public interface SystemFileConstants {

    public static final String fileSeparator = System.getProperty("file.separator");

    public static final String fileEncoding = System.getProperty("file.encoding");

}

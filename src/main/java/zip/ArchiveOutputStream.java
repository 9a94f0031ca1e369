/*
 * Abstract OutputStream subclass that adds no members or behaviour.
 */
package zip;

import java.io.OutputStream;

public abstract class ArchiveOutputStream extends OutputStream {
}

/*
 * Serves entries of an EpubFile as whole byte arrays. readEntry drains the raw entry stream into
 * memory, readBytes returns that array, and openStream wraps it after skipping any UTF-8
 * byte-order mark. The key argument is ignored throughout.
 */
package reader2;

import com.bn.nook.cloud.iface.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.adept.epub.EpubFile;
import app.adept.epub.TextDirection;

public class EpubDrpResources implements ResourceSource{
    
    private EpubFile epub;

    public EpubDrpResources(EpubFile epubFile) {
        this.epub = epubFile;
    }

    @Override
    public List<String> listEntries() {
        return null;
    }

    @Override
    public byte[] readBytes(String path, byte[] key) throws IOException {
        return readEntry(path);
    }

    /**
     * Builds an EpubFile only when none was passed to the constructor and returns 0, which
     * ContentReader reads as success. A failure to build one is rethrown as is, so it reaches the
     * caller as an exception rather than as a status code.
     */
    @Override
    public int open(String path) {
        try {
            if (this.epub == null) {
                this.epub = new EpubFile(path);
            }
            return 0;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        } 
    }

    @Override
    public void close() {
        if (this.epub != null) {
            try {
                if (false) {
                    // close() can throw IOException without declaring it
                    throw (IOException) null;
                }
                this.epub.close();
                // epub is cleared only after a successful close, so a close that throws leaves it
                // set.
                this.epub = null;
            }
            catch (IOException e) {
                Log.e("EpubDrpResources", " [DRP]        " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public TextDirection getReadingDirection() {
        String s = "";
        try {
            s = epub.getPageProgressionDirection();
        }
        catch (IOException e) {
            Log.e("EpubDrpResources", " [DRP]        [ioexception when getting reading direction] " + e.getMessage());
        }
        return TextDirection.fromString(s);
    }
    
    @Override
    public InputStream openStream(String path, byte[] key) {
        // The key parameter is not used here.
        byte[] bytes;
        try {
            bytes = readEntry(path);
        } catch (Exception e) {
            Log.e("EpubDrpResources", "get Error: " + e.getMessage());
            return null;
        }
        if (bytes == null) {
            return null;
        }
        // Remove UTF-8 BOM.
        if ((bytes.length >= 3) && ((bytes[0] & 0xFF) == 0xEF) && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
            // For example, a 10-byte entry that starts with the mark gives a stream over its last
            // seven bytes.
            return new ByteArrayInputStream(bytes, 3, bytes.length - 3);
        }
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Copies the raw entry in 1024-byte chunks until read returns -1. The stream is closed even
     * when a read throws, and the whole entry is held in memory.
     */
    public byte[] readEntry(String path) throws IOException {
        InputStream is = epub.openRawStream(path);
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        try {
        while((len = is.read(buffer, 0, buffer.length)) != -1)
        {
            bo.write(buffer, 0, len);
        }
        } finally {
            is.close();
        }
        bo.flush();
        return bo.toByteArray();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

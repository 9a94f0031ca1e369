/*
 * Serves a zipped book whose entry bytes come from EPUBContentLoader, while a ZipFile on the same
 * path supplies the sorted entry names. open reloads both and reports success when
 * EPUBContentLoader.open returns 0; close releases both. Reads ignore the key argument and pass
 * null to the loader.
 */
package drp.content;

import com.bn.nook.afdrm.EPUBContentLoader;

import app.adept.epub.TextDirection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResources implements ResourceSource {

    /**
     * A raw TreeMap keyed by entry name, so listEntries returns the names in sorted order; the map
     * is also the lock for open and close.
     */
    private Map entries = new TreeMap();
    private ZipFile zipFile;

    private void loadEntries()
    {
        this.entries.clear();

        Enumeration<? extends ZipEntry> list = this.zipFile.entries();

        while (list.hasMoreElements()) {

            ZipEntry ze = (ZipEntry) list.nextElement();

            if (ze.isDirectory())
                continue;

            this.entries.put(ze.getName(), ze);
        }

    }

    @Override
    public List<String>listEntries() {
        return new ArrayList(this.entries.keySet());
    }

    @Override
    public byte[] readBytes(String entry, byte[] decryptionKey) {
      return EPUBContentLoader.get(entry, null);
    }


    @Override
    public boolean open(String fileName) throws IOException {
        // Closes any previous ZipFile before replacing it, so its file handle is released.
        synchronized (this.entries) {
            if (this.zipFile != null){
                this.zipFile.close();
            }

            this.zipFile = new ZipFile(fileName);
           loadEntries();
        }
        // The ZipFile and its entry names are kept even when the loader fails to open.
        return EPUBContentLoader.open(fileName) == 0;
    }

    @Override
    public void close() {
        if (zipFile != null) {
            try {
                zipFile.close();
                // Close errors are ignored, and the reference then stays set.
                zipFile = null;
            } catch (IOException e) {
                }
        }
        synchronized (this.entries) {
            this.entries.clear();
        }
        // Called even when no zip was open.
        EPUBContentLoader.close();
    }

    @Override
    public TextDirection getReadingDirection() {
        return TextDirection.leftToRight;
    }

    @Override
    public InputStream openStream(String entry, byte[] decryptionKey) {

        byte[] data = EPUBContentLoader.get(entry, null);

        if (data == null)
            return null;

        int byteOrderMarkLength = 0;
        // Strips a UTF-8 byte order mark, as in EpubDrpResources. A three-byte mark-only resource becomes empty.
        if (data.length >= 3
                && ((data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF)) {
            byteOrderMarkLength = 3;
        }
        return new ByteArrayInputStream(data, byteOrderMarkLength, data.length
                - byteOrderMarkLength);
    }

}

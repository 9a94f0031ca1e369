/*
 * Serves EPUB entries through an EpubFile, reading each entry's raw stream whole into memory.
 * readBytes and openStream both go through readResourceBytes and ignore the key argument;
 * openStream also drops a leading UTF-8 byte order mark. The EpubFile normally comes from the
 * constructor, and close releases it.
 */
package drp.content;

import com.bn.nook.cloud.iface.Log;

import app.adept.epub.EpubFile;
import app.adept.epub.TextDirection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class EpubDrpResources implements ResourceSource {

    private EpubFile epub;

    public EpubDrpResources(EpubFile epub) {
        this.epub = epub;
    }

    @Override
    public List<String> listEntries() {
        // Returns null rather than an empty list, so ContentReader.getEntryNames gives null for
        // this source.
        return null;
    }

    @Override
    public byte[] readBytes(String href, byte[] decryptionKey) throws IOException {
        return readResourceBytes(href);
    }

    @Override
    public boolean open(String fileName) throws IOException {
        // Keeps an EpubFile passed to the constructor and ignores fileName; one is built from
        // fileName only when none is held, as after a successful close.
        if (epub == null)
            epub = new EpubFile(fileName);
        return true;
    }

    @Override
    public void close() {
        if (epub != null) {
            try {
                epub.close();
                // Cleared only when close succeeds; after an IOException the reference is kept.
                epub = null;
            } catch (IOException e) {
                Log.e("EpubDrpResources"," [DRP]        " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public TextDirection getReadingDirection() {

        String direction = "";
        try {

            direction = this.epub.getPageProgressionDirection();
        } catch (IOException e) {
            // An IO error is logged, and the direction is parsed from the empty string instead.
            Log.e("EpubDrpResources"," [DRP]        [ioexception when getting reading direction] " +
                    e.getMessage());
            direction = "";
        }

        return TextDirection.fromString(direction);
    }
    @Override
    public InputStream openStream(String href, byte[] decryptionKey) {
        byte[] data;
        try {
            data = readResourceBytes(href);
        } catch (Exception e) {
            Log.e("EpubDrpResources", "get Error: " + e.getMessage());
            return null;
        }

        if (data == null)
            return null;

        // Strips a UTF-8 byte order mark. A three-byte mark-only resource becomes empty.
        int byteOrderMarkLength = 0;
        if (data.length >= 3
                && ((data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF)) {


            byteOrderMarkLength = 3;
        }
        return new ByteArrayInputStream(data, byteOrderMarkLength, data.length - byteOrderMarkLength);
    }

    public byte[] readResourceBytes(String resourceFullPath) throws IOException {
        // Copies the raw stream in 1 KB chunks, so the whole entry is held in memory.
        InputStream stream = epub.openRawStream(resourceFullPath);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];

        int len;
        try {
            while ((len = stream.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }

            out.flush();
        } finally {
            // Closes the entry stream even when a read throws; the in-memory output needs no
            // closing.
            stream.close();
        }

        return out.toByteArray();
    }
}

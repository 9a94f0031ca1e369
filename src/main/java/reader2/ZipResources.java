/*
 * Opens a zip book in two ways. A ZipFile's entries are indexed by name for listEntries.
 * EPUBContentLoader serves the entry bytes and gives the status that open returns. close releases
 * both.
 */
package reader2;

import com.bn.nook.afdrm.EPUBContentLoader;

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

import app.adept.epub.TextDirection;

public class ZipResources implements ResourceSource{


    private ZipFile zip;
    /**
     * Maps entry names to ZipEntry objects; the TreeMap keeps the names sorted, so listEntries
     * returns them in order.
     */
    private Map entries;

    public ZipResources(){
        this.entries = new TreeMap();
    }

    
    /**
     * Rebuilds the index from the open ZipFile and skips directory entries, so only files are
     * listed.
     */
    private void indexEntries() {
        
        this.entries.clear();
        Enumeration en = this.zip.entries();
        while(en.hasMoreElements())
        {
            ZipEntry e = (ZipEntry)en.nextElement();
            if (e.isDirectory()) {
                continue;
            }
            this.entries.put(e.getName(), e);
        }
        return;
    }

    @Override
    public List<String> listEntries() {
        return new ArrayList(this.entries.keySet());
    }

    @Override
    public byte[] readBytes(String path, byte[] key) {
        return EPUBContentLoader.get(path, null);
    }

    /**
     * Any previously open ZipFile is closed before it is replaced. A ZipFile that cannot be opened
     * throws IOException rather than returning a code.
     */
    @Override
    public int open(String path) throws IOException {
        synchronized (this.entries) {
            if (this.zip != null) {
                this.zip.close();
            }
            this.zip = new ZipFile(path);
            indexEntries();
        }
        
        return EPUBContentLoader.open(path);
    }

    @Override
    public void close() {
        
        // A failing zip close is ignored, so the index is still cleared and EPUBContentLoader is
        // still closed.
        if (this.zip != null) {  
            try {
                this.zip.close();
                this.zip = null;
            } catch (IOException e) {
            }
        }
        synchronized (this.entries) {
            this.entries.clear();
        }
        EPUBContentLoader.close();
        
    }

    @Override
    public TextDirection getReadingDirection() {    
        return TextDirection.leftToRight;
    }

    @Override
    public InputStream openStream(String path, byte[] key) {
        
        // Bytes come from EPUBContentLoader, not from the ZipFile, and the key is not passed on.
        byte[] bytes = EPUBContentLoader.get(path, null);
        if (bytes == null) {
            return null;
        }
        // Remove UTF-8 BOM.
        if ((bytes.length >= 3) && ((bytes[0] & 0xFF) == 0xEF) && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
            return new ByteArrayInputStream(bytes, 3, bytes.length - 3);
        }
        return new ByteArrayInputStream(bytes);
    }
   

}

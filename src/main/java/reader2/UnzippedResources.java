/*
 * Reads a book unpacked into a folder. open only stores the folder path with a trailing slash.
 * Each read joins that path with the entry path and refuses any file that resolves outside the
 * folder.
 */
package reader2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import app.adept.epub.TextDirection;

public class UnzippedResources implements ResourceSource{

    private String root;
    
    @Override
    public List<String> listEntries() {
        // The list holds a single item, the root folder itself, not the files inside it.
        ArrayList list = new ArrayList();
        list.add(this.root);
        return list;
    }

    /**
     * Reads the whole file at once, sized by its length. A path outside the root throws
     * FileNotFoundException, and RandomAccessFile throws the same for a missing file.
     */
    @Override
    public byte[] readBytes(final String path, byte[] key) throws IOException {
        
        File file = new File(this.root + path);
        if (!isWithin(this.root, file)) {
            throw new FileNotFoundException(path);
        }
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            byte[] b = new byte[(int)f.length()];
            f.readFully(b);
            return b;
        }
        finally {
            f.close();
        }
    }

    @Override
    public int open(String path) {
        this.root = path;
        if (!this.root.endsWith("/"))
            this.root += "/";
        return 0;
    }

    @Override
    public void close() {
        
        this.root = null;
    }

    @Override
    public TextDirection getReadingDirection() {
        return TextDirection.leftToRight;
    }

    @Override
    public InputStream openStream(String path, byte[] key) {
        if(root == null) {
            return null;
        }
        try {   
            File f = new File(this.root + path);
            if (!isWithin(this.root, f)) {
                return null;
            }
            boolean exist = f.exists();
            boolean isFile = f.isFile();
            boolean canRead = f.canRead();
            // A missing or unreadable file makes this throw FileNotFoundException, which is turned
            // into null below.
            return new FileInputStream(this.root + path);
        }
        catch(FileNotFoundException exc)
        {
            return null;        
        }
        
    }

    /**
     * Works the same as in PDHttpLoader: a sibling folder whose name starts with the root's name
     * fails the check.
     */
    private static boolean isWithin(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}

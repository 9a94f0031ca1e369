/*
 * Reads book entries as files under a base directory, appending each entry name to it after
 * checking that the result stays inside. open only records the directory and always succeeds, and
 * close forgets it. The key argument is ignored.
 */
package drp.content;

import app.adept.epub.TextDirection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class UnzippedResources implements ResourceSource {

    private String baseDirectory;

    @Override
    public List<String> listEntries() {
        List<String> list = new ArrayList<>();
        // Returns only the base directory, not the files inside it.
        list.add(baseDirectory);
        return list;
    }

    @Override
    public byte[] readBytes(String entry, byte[] decryptionKey) throws IOException {
        byte return_bytes[] = null;

        // resolveEntry throws FileNotFoundException for names that leave the base directory, and
        // RandomAccessFile throws it for missing files.
        RandomAccessFile RF = new RandomAccessFile(resolveEntry(entry), "r");
        try {
            return_bytes = new byte[(int) RF.length()];
            RF.readFully(return_bytes);
        } finally {
            RF.close();
        }

        return return_bytes;
    }

    private File resolveEntry(String entry) throws IOException {
        // Canonical paths resolve .. and links, so an entry like ../x is rejected; the added
        // separator stops a sibling folder with the same prefix from passing.
        String basePath = new File(baseDirectory).getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath += File.separator;
        File f = new File(baseDirectory + entry);
        if (!f.getCanonicalPath().startsWith(basePath))
            throw new FileNotFoundException(entry);
        return f;
    }

    @Override
    public boolean open(String fileName) {
        baseDirectory = fileName;
        // Makes sure entry names are appended after a separator.
        if (!baseDirectory.endsWith("/"))
            baseDirectory += "/";
        return true;
    }

    @Override
    public void close() {
        baseDirectory = null;
    }

    @Override
    public TextDirection getReadingDirection() {
        return TextDirection.leftToRight;
    }

    @Override
    public InputStream openStream(String entry, byte[] decryptionKey) {
        // Returns null before open or after close, and for any entry that cannot be resolved or
        // opened.
        if (baseDirectory == null)
            return null;

        try {
            File f = resolveEntry(entry);
            return new FileInputStream(f);
        } catch (IOException e) {
            return null;
        }
    }
}

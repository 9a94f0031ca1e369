/*
 * Reads a remote book by downloading each entry on demand into an HttpCacheLoader folder, then
 * reading it there like an unzipped folder. open maps the URL to that folder, and each read first
 * calls fetchFile and returns null if the download fails.
 */
package drp.content;

import java.io.IOException;
import java.io.InputStream;

public class HttpResources extends  UnzippedResources {

    HttpCacheLoader loader;
    String baseUrl;


     @Override
    public byte[] readBytes(String entry, byte[] decryptKey) throws IOException {
        // Blocks while the file downloads; an entry already in the cache is read without a
        // request.
        if (loader.fetchFile(entry)) {
            return super.readBytes(entry, decryptKey);
        } else {

            return null;
        }
    }

    @Override
    public boolean open(String url) {
        loader = new HttpCacheLoader(url);
        baseUrl = loader.getLocalDir();
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        // The parent then resolves entries against the local cache folder, not the URL.
        return super.open(baseUrl);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public InputStream openStream(String entry, byte[] decryptKey) {
        if (loader.fetchFile(entry)) {
            return super.openStream(entry, decryptKey);
        } else {
            return null;
        }
    }
}

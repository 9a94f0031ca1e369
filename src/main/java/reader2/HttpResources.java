/*
 * Serves a remote document through a local cache. open creates a PDHttpLoader for the URL and
 * opens its cache folder as an unpacked book. Each read first has the loader fetch the file into
 * the cache, and returns null when that fails.
 */
package reader2;

import java.io.IOException;
import java.io.InputStream;

public class HttpResources extends UnzippedResources{

    PDHttpLoader loader;
    String baseUrl;
     
    public byte[] readBytes(final String path,byte[] key) throws IOException {
        boolean isAvailabe = loader.ensureResource(path);
        if ( !isAvailabe ) {
            return null;
        }
        return super.readBytes(path, key);

    }

    public int open(String path) {
           loader = new PDHttpLoader(path);
           baseUrl = loader.getCacheDir();
           if(!baseUrl.endsWith("/") ) baseUrl+= "/";
           return super.open(baseUrl);
    }

    public void close() {
          super.close();
    }
    
    public InputStream openStream(String path, byte[] key) {
          boolean isAvailable = loader.ensureResource(path);
          if ( !isAvailable )return null;
          return super.openStream(path, key);
    }
    public boolean isAvailable(String path) {
          return loader.ensureResource(path);
    }

}

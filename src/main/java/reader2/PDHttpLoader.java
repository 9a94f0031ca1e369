/*
 * Mirrors files of a remote document into a per-URL cache folder on demand. ensureResource runs
 * one ResourceDownloadTask and blocks on its result. The task fetches a missing file and saves it
 * under the same relative path. A file already on disk counts as available and is not fetched
 * again.
 */
package reader2;

import android.os.AsyncTask;

import com.bn.nook.cloud.iface.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDHttpLoader {

      private String url;  //Base url of http document
      private String cacheDir;  //Local dir to store cached content
      private static String cacheRoot = "/mnt/sdcard/PD_test/"; //Root of all cache dirs
      
      public String getCacheDir() {
          return cacheDir;
      }

      public PDHttpLoader(final String baseUrl) {
          this.url = baseUrl;
          // The folder name is the decimal hashCode of the base URL, so URLs with equal hashes
          // share a folder. For example, a hash of -42 gives cacheRoot plus -42/.
          cacheDir = cacheRoot + Integer.toString(baseUrl.hashCode())+"/";
          final File dir = new File(cacheDir);
          
          // A path that exists but is not a folder makes the constructor throw a RuntimeException.
          if ( !dir.exists()){
              dir.mkdirs();
          }
          else if ( !dir.isDirectory()) {
              throw new RuntimeException(cacheDir+"exists , but not directory");
          }
      }


      /**
       * The calling thread waits until the download finishes. Any exception from the task or from
       * the wait is logged and reported as false.
       */
      public boolean ensureResource(String relPath) {
          try {
              final ResourceDownloadTask task = new ResourceDownloadTask();
              Boolean result = task.execute(relPath).get();              
              return result.booleanValue();
          }
          catch (Exception e) {
              Log.i("PDHttpLoader", "exception in HttpTask on " + relPath);
              Log.w("PDHttpLoader", "Printing stacktrace.............:");
              e.printStackTrace();
              Log.w("PDHttpLoader", "End of stacktrace................");
          }
          return false;
     }
     
     public class ResourceDownloadTask extends AsyncTask<String,Void,Boolean>{
                          
          @Override
             protected Boolean doInBackground( String ... path) {
              // The file path is built by plain concatenation. The canonical check rejects any
              // path that resolves outside the folder, such as one starting with ../, before any
              // request is made.
              File file = new File(cacheDir+path[0]);
              if (!isWithin(cacheDir, file)) {
                  return Boolean.valueOf(false);
              }
              if (!file.exists()) {
                  InputStream istream = null;
                  URL url2 = null;
                  int responseCode = 0;
                  HttpURLConnection conn = null;

                  try {
                      url2 = new URL(url+path[0]);
                      conn = ( HttpURLConnection) url2.openConnection();
                      conn.connect();
                      responseCode = conn.getResponseCode();
                      // Only status 200 counts as success. Any other code disconnects and returns
                      // false with nothing written.
                      if (responseCode == 200) {
                          Log.e("PDHttpLoader", "file:" + path[0] + " got from server: " + Integer.toString(conn.getContentLength()) + " bytes");
                          istream = conn.getInputStream();
                      } else {
                          conn.disconnect();
                          return Boolean.valueOf(false);
                      }
                  } catch (Exception e) {
                      Log.w("PDHttpLoader", "cant get resource:" + url + path[0] + " got :" + e.getMessage());
                      Log.w("PDHttpLoader", "Printing stacktrace.............:");
                      e.printStackTrace();
                      Log.w("PDHttpLoader", "End of stacktrace................");
                      return Boolean.valueOf(false);
                  }

                  try {
                      if (istream != null) {
                          // Parent folders are created for nested paths such as images/a.png. A
                          // failed copy deletes the partial file, so a later call fetches it again
                          // instead of finding it present.
                          file.getParentFile().mkdirs();
                          copyStream(istream, new FileOutputStream(file));
                          istream.close();
                          conn.disconnect();
                      } else {
                          conn.disconnect();
                          return Boolean.valueOf(false);
                      }
                  } catch (Exception e) {
                      Log.i("PDHttpLoader", "can't copy file " + path[0] + " to " + cacheDir);
                      file.delete();
                      conn.disconnect();
                      Log.w("PDHttpLoader", "Printing stacktrace.............:");
                      e.printStackTrace();
                      Log.w("PDHttpLoader", "End of stacktrace................");
                      return Boolean.valueOf(false);
                  }
              }
                 return Boolean.valueOf(true);
              }
     }
          
     static void copyStream( InputStream in, OutputStream out ) throws IOException {
              copyStreamInternal(in, out);
     }

     /**
      * The trailing separator keeps /c/123/x from matching base /c/12, because it is compared with
      * /c/12/. Any IOException counts as outside.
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

     /**
      * Stops when read returns zero or less. Both streams are closed, even if a read or write
      * throws.
      */
     private static void copyStreamInternal( InputStream istream, OutputStream ostream) throws IOException {

              try {
                 byte[] buff = new byte[1024];
                 while( true ) {
                   final int readed = istream.read(buff);
                   if ( readed <= 0 ) return;

                   ostream.write( buff , 0, readed);
                 }
              }
              finally {
                 istream.close();
                 ostream.close();
              }

     }
}

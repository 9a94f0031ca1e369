package web;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebResourceResponse;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;

import style.NookStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class WebResourceHandler
{
    private static WebResourceResponse fetchWithAuth(String urlString)
    {
        WebResourceResponse resource = null;
        Log.d("Web_ResourceManager", "authAndFetch " + urlString);

        try
        {
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            // Both timeouts are 90 seconds, so a stalled server holds this call that long.
            con.setConnectTimeout(90000);
            con.setReadTimeout(90000);
            con.addRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));
            con.connect();
            // The open input stream is handed to the response unread. getInputStream throws for
            // HTTP error statuses, which lands in the catch and returns null.
            resource = new WebResourceResponse(con.getContentType(), "UTF-8", con.getInputStream());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return resource;
    }

    private static WebResourceResponse loadLocalFont(String urlString)
    {
        try
        {
            String assetFontName = "fonts/" + urlString.substring(urlString.lastIndexOf("/") + 1);
            Context context = NookStyle.getFontContext(assetFontName);
            Log.d("Web_ResourceManager", "Loading local font " + assetFontName);


            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Access-Control-Allow-Origin", "*");

            return new WebResourceResponse("application/x-font-ttf",
                                            "UTF-8",
                                            200,
                                            "OK",
                                            headers,
                                            context.getAssets().open(assetFontName));
        }
        catch (Exception e)
        {
            Log.d("Web_ResourceManager", "Failed to load local asset " + urlString, e);
        }

        return null;
    }

    public static WebResourceResponse handleRequest(String urlString)
    {
        WebResourceResponse resource = null;
        // Matched with contains, so the host appearing anywhere in the URL selects the
        // authenticated fetch.
        if(urlString.contains("cms.host.example"))
        {
            return fetchWithAuth(urlString);
        }
        else if(urlString.startsWith("nook://local_img"))
        {
            try
            {
                // The file path follows the 16-character scheme prefix and ends at the query
                String filepath = urlString.substring(16, urlString.lastIndexOf("?"));
                String mime = urlString.substring(urlString.lastIndexOf("=") + 1);

                Log.d("Web_ResourceManager", "Loading local file " + filepath + " with type " + mime);

                // Only a file inside the app's files folder (the local covers' folder) is served
                File folder = NookApplication.getContext().getFilesDir().getCanonicalFile();
                File file = new File(filepath).getCanonicalFile();
                // Canonical paths resolve .. and symlinks before the check, and the added
                // separator keeps a sibling folder such as files2 from matching files.
                if (!file.getPath().startsWith(folder.getPath() + File.separator))
                {
                    return resource;
                }

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Access-Control-Allow-Origin", "*");

                return new WebResourceResponse(mime,
                                                "UTF-8",
                                                200,
                                                "OK",
                                                headers,
                                                new FileInputStream(file));
            }
            catch (Exception e)
            {
                Log.d("Web_ResourceManager", "Failed to load " + urlString, e);
            }
        }
        else if(urlString.startsWith("nook://local_font"))
        {
            return loadLocalFont(urlString);
        }


        // Also reached when a local image fails to load.
        return resource;
    }
}

/*
 * Downloads the image at the given URL on a background thread, scales it to 300 by 300 and saves
 * it as social_avatar.png under ProfileManager.avatarDir. It creates that directory if needed. Any
 * failure is logged and swallowed, and the task returns null either way.
 */
package app.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.entitlements.ProfileManager;

import com.bn.nook.cloud.iface.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AvatarDownloadTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private String url;

    public AvatarDownloadTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... options) {
        try {
            InputStream in = new URL(this.url).openStream();
            Bitmap bitmap;
            try {
                // decodeStream returns null for data it cannot decode; the scaling step then
                // fails, and the exception is caught below.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            File dir = new File(ProfileManager.avatarDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "social_avatar.png");
            FileOutputStream out = new FileOutputStream(file);
            // Set only after compress and flush finish, so the finally block deletes a partly
            // written file and leaves no truncated avatar behind.
            boolean written = false;
            try {
                // Aspect ratio is not kept; PNG is lossless, so the quality value 90 has no
                // effect.
                Bitmap.createScaledBitmap(bitmap, 300, 300, true).compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                written = true;
            } finally {
                out.close();
                if (!written) {
                    file.delete();
                }
            }
            Log.d("DownloadSocialProfileImageTask", "Finished downloading social avatar at path " + file.getAbsolutePath());
        } catch (Exception ex) {
            Log.e("DownloadSocialProfileImageTask", ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }
}

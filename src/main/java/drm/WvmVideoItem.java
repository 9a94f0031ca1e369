/*
 * Models a WVM-type DRM-protected video given by a file path and looks up its asset ID through
 * Android's DrmManagerClient. The constructor takes the key from the path and opens a DRM client.
 * getAssetId opens the file, builds a rights-acquisition request, asks the client for DrmInfo and
 * reads the asset ID from it. release frees the client and must come after every getAssetId call,
 * since the client field is then null.
 */
package drm;

import android.content.Context;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;

import com.bn.nook.cloud.iface.Log;

import app.support.FileUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class is a model class that represents a video item(WVM drm protected).
 *
 */
public class WvmVideoItem {

    private String defaultMimeType = "video/wvm";

    protected String uri;
    protected Context context;
    protected String mimeType;
    protected String key;

    private DrmManagerClient drmManager;

    public WvmVideoItem(String uri, Context context) {
        this.uri = uri;
        this.context = context;
        this.key = SideLoadingUtils.getFileName(this.uri);
        this.mimeType = defaultMimeType;

        drmManager = new DrmManagerClient(this.context);
    }

    /**
     * Opens the path as a file only to get a descriptor for the request; the stream is closed in
     * finally, and an I/O failure yields null.
     */
    private DrmInfo fetchDrmInfo(String uri) {
        DrmInfo drmInfo = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(uri);
            FileDescriptor fd = is.getFD();
            DrmInfoRequest drmInfoRequest = buildRequest(uri, fd);
            drmInfo = drmManager.acquireDrmInfo(drmInfoRequest);
        } catch (IOException e) {
            Log.e("TAG", "Unable to acquire rights for '" + uri + ": File I/O error'\n");
        } finally {
            FileUtils.closeQuietly(is);
        }
        return drmInfo;
    }

    private DrmInfoRequest createRequest(String uri) {
        DrmInfoRequest request = new DrmInfoRequest(
                DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, defaultMimeType);
        request.put("WVAssetURIKey", uri);
        request.put("WVPortalKey", "test");
        return request;
    }

    /**
     * The descriptor is added as its string form and only when valid; otherwise the request
     * carries the asset path alone.
     */
    private DrmInfoRequest buildRequest(String uri, FileDescriptor fd) {
        DrmInfoRequest request = createRequest(uri);
        if (fd.valid()) {
            request.put("FileDescriptorKey", fd.toString());
        }
        return request;
    }

    public String getAssetId() {
        DrmInfo drmInfo = fetchDrmInfo(uri);
        try {
            // If fetchDrmInfo returned null, this line throws and the catch returns null, so
            // callers get null both for a failed lookup and for an empty ID.
            String ret = (String) drmInfo.get("WVAssetIDKey");
            if (ret == null || ret.equals("")) {
                return null;
            }
            return new String(ret);
        } catch (Exception e) {
            Log.e("WVMVideoItem", "Exception resulted during drminfo.get" + e);
        }
        return null;
    }

    public String getUri() {
        return uri;
    }

    public int getItemType() {
        return 5;
    }

    public String getKey() {
        return this.key;
    }

    public void release() {
        drmManager.release();
        drmManager = null;
    }

}

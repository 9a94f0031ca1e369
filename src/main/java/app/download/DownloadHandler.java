package app.download;

import android.content.Context;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.cloud.BnCloudUtils;
import com.bn.nook.cloud.service.CloudService;

/**
 * Common interface of the download paths; create picks the implementation once per service.
 */
public abstract class DownloadHandler {
  
  public abstract void continueDownload(String ean);

  public abstract void deleteProduct(Context ctx, String ean);

  // delivery id could possibly be 0, in which case we will have to
  // obtain cloud storage product and get the delivery id
  // from there.
  public abstract void download(String ean, long deliveryId, int productType, 
      boolean isAppUpdate, boolean checkStorage, String sPath);
  
  public abstract void downloadAll();

  public abstract void handleDownloadError(int downloadStatus, String ean, String url);
  
  public abstract void handleInstallError(int error, String ean);

  public abstract void clearRequests();

  /**
   * With dummy data enabled a BaseRequest is returned and the request client goes unused.
   */
  public static DownloadHandler create(CloudService ctx, BnCloudRequestClient requestClient)
  {
    if (BnCloudUtils.isDummyDataEnabled(ctx)) {
      return new BaseRequest(ctx);
    } else {
      return new DownloadManager(ctx, requestClient);
    }
  }

}

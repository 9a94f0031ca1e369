/*
 * Abstract base for device profiles. Subclasses supply identity values, a serial number and a demo
 * flag, and extend disableUnusedComponents, which here enables or disables a shared set of
 * components depending on whether the hardware is 2018-or-later LCD.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.DeviceUtils;

public abstract class DeviceProfile
{
  public abstract String getModelName();
  
  public abstract String getProductCode();
  
  public abstract int getDeviceCode();
  
  public abstract String getSourceId(Context context);
  
  public abstract String getSerialNumber();
  
  /**
   * Returns an empty string by default; a subclass overrides it only when it has extra detail to
   * report.
   */
  public String getExtraInfo()
  {
    return "";
  }
  
  public abstract boolean isDemoMode();
  
  /**
   * Subclasses call this through super before making their own changes, so a later disable in a
   * subclass overrides the enable below.
   */
  public void disableUnusedComponents()
  {
    PackageManager packageManager = NookApplication.getContext().getPackageManager();
    NookApplication.enableComponent(packageManager, "com.lorvoro.home.widget.ActiveShelfWidgetProvider");
    // Older hardware loses three home widgets. Newer hardware enables one splash activity and
    // disables the other, so only one stays enabled.
    if (!DeviceUtils.isHardwareLcd2018OrGreater())
    {
      NookApplication.disableComponent(packageManager, "com.lorvoro.home.widget.BookStoreFavoritesWidgetProvider");
      NookApplication.disableComponent(packageManager, "com.lorvoro.home.widget.currently.CurrentlyReadingWidgetProvider");
      NookApplication.disableComponent(packageManager, "com.lorvoro.home.widget.purchase.RecentPurchaseWidgetProvider");
    }
    else
    {
      NookApplication.enableComponent(packageManager, "bn.ereader.app.ui.LenovoSplashActivity");
      NookApplication.disableComponent(packageManager, "bn.ereader.app.ui.SplashActivity");
    }
    NookApplication.disableComponent(packageManager, "com.bn.nook.nookreads.QuickReadsActivity");
  }
}

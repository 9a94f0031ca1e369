/*
 * Profile for a family of e-paper readers, identified by product name, model and, for one model,
 * reported flash size. detect() maps these properties to one of seven device codes, and the
 * constructor derives the model name, source id, product code and, for the last three codes, a
 * front-light name from that code. Demo mode is read from system settings, not app preferences.
 * The component pass disables four home-screen components on top of the base rules.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.app.AppUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

public class EpdDeviceProfile
  extends DeviceProfile
{
  private String modelName;
  /**
   * Starts empty, so getExtraInfo returns an empty string for the codes that set no front-light
   * name.
   */
  private String frontlightName = "";
  private String sourceId;
  private String productCode;
  private int deviceCode;
  
  /**
   * A code outside the seven handled leaves modelName, sourceId and productCode null. detect()
   * passes only these seven codes.
   */
  public EpdDeviceProfile(int deviceCode)
  {
    this.deviceCode = deviceCode;
    if (deviceCode == 2097153)
    {
      this.modelName = "BNRV510";
      this.sourceId = "P001000085";
      this.productCode = "96";
    }
    else if (deviceCode == 2097154)
    {
      this.modelName = "BNRV520";
      this.sourceId = "P001000091";
      this.productCode = "119";
    }
    else if (deviceCode == 2097155)
    {
      this.modelName = "BNRV700";
      this.sourceId = "P001000096";
      this.productCode = "124";
    }
    else if (deviceCode == 2097156)
    {
      // Shares product code "124" with the previous code; the two differ only in model name and
      // source id.
      this.modelName = "BNRV700A";
      this.sourceId = "P001000097";
      this.productCode = "124";
    }
    else if (deviceCode == 2097157)
    {
      this.modelName = "BNRV1100";
      this.sourceId = "P001000100";
      this.productCode = "146";
      this.frontlightName = "GlowLight 4";
    }
    else if (deviceCode == 2097158)
    {
      this.modelName = "BNRV1000";
      this.sourceId = "P001000099";
      this.productCode = "147";
      this.frontlightName = "GlowLight 4e";
    }
    else if (deviceCode == 2097159)
    {
      this.modelName = "BNRV1300";
      this.sourceId = "P001000101";
      this.productCode = "151";
      this.frontlightName = "GlowLight 4 Plus";
    }
  }
  
  /**
   * Returns null when the product name is known but the model is not, and when no product name
   * matches.
   */
  public static EpdDeviceProfile detect()
  {
    if ("ntx_6sl".equals(DeviceUtils.getAndroidSp_ro_product_name()))
    {
      if ("BNRV510".equals(DeviceUtils.getAndroidSp_ro_product_model())) {
        return new EpdDeviceProfile(2097153);
      }
      if ("BNRV520".equals(DeviceUtils.getAndroidSp_ro_product_model())) {
        return new EpdDeviceProfile(2097154);
      }
      if ("BNRV700".equals(DeviceUtils.getAndroidSp_ro_product_model())) {
        // One model name splits on flash size: "32GB" in any letter case selects 2097156, and any
        // other value, including a missing one, selects 2097155.
        if ("32GB".equalsIgnoreCase(DeviceUtils.getQuillSp_vold_flash_size())) {
          return new EpdDeviceProfile(2097156);
        }
        return new EpdDeviceProfile(2097155);
      }
    }
    else if ("E60P54_android".equals(DeviceUtils.getAndroidSp_ro_product_name()))
    {
      if ("BNRV1100".equals(DeviceUtils.getAndroidSp_ro_product_model())) {
        return new EpdDeviceProfile(2097157);
      }
    }
    else if ("E60P54_android_LowRes".equals(DeviceUtils.getAndroidSp_ro_product_name()))
    {
      if ("BNRV1000".equals(DeviceUtils.getAndroidSp_ro_product_model())) {
        return new EpdDeviceProfile(2097158);
      }
    }
    else if (("E70P74_android".equals(DeviceUtils.getAndroidSp_ro_product_name())) && ("BNRV1300".equals(DeviceUtils.getAndroidSp_ro_product_model()))) {
      return new EpdDeviceProfile(2097159);
    }
    return null;
  }
  
  @Override
  public String getExtraInfo()
  {
    return this.frontlightName;
  }
  
  @Override
  public int getDeviceCode()
  {
    return this.deviceCode;
  }
  
  @Override
  public String getModelName()
  {
    return this.modelName;
  }
  
  @Override
  public String getProductCode()
  {
    return this.productCode;
  }
  
  @Override
  public String getSourceId(Context context)
  {
    return this.sourceId;
  }
  
  @Override
  public String getSerialNumber()
  {
    // Read straight from ro.serialno. Unlike the LCD and tablet profiles, no per-user suffix is
    // added.
    return AppUtils.getSystemPropertyLogged("ro.serialno", "EpdDevice");
  }
  
  @Override
  public boolean isDemoMode()
  {
    // Supported models read a System setting and the others a Secure setting. Both default to -1,
    // so only an explicit 1 turns demo mode on.
    if (EpdUtils.isSupportedModel()) {
      return Settings.System.getInt(NookApplication.getContext().getContentResolver(), "screen_daydream_enable", -1) == 1;
    }
    return Settings.Secure.getInt(NookApplication.getContext().getContentResolver(), "screensaver_enabled", -1) == 1;
  }
  
  @Override
  public void disableUnusedComponents()
  {
    super.disableUnusedComponents();
    PackageManager packageManager = NookApplication.getContext().getPackageManager();
    // Disables the active-shelf widget that the base pass just enabled, so it ends up disabled on
    // these devices.
    NookApplication.disableComponent(packageManager, "com.lorvoro.home.widget.ActiveShelfWidgetProvider");
    NookApplication.disableComponent(packageManager, "com.lorvoro.home.widget.shortcut.LastReadWidgetProvider");
    NookApplication.disableComponent(packageManager, "com.lorvoro.home.widget.shortcut.NookShortcutWidgetProvider");
    NookApplication.disableComponent(packageManager, "com.lorvoro.home.widget.NookHomeWidgetService");
  }
}

/*
 * Profile for five LCD tablet models, built the same way as the other fixed-hardware profiles:
 * detect() tests system properties in turn, fills in constant identity values for the first match
 * and returns null when none pass. Three models need an exact product name and two need only a
 * marker inside it; all five also need sales code "BNN". The serial number comes from a
 * model-dependent chain of properties and gets a per-user suffix for secondary users. The
 * component pass branches on whether the hardware is 2018-or-later LCD.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.UserUtils;
import com.lorvoro.app.AppUtils;

public class LcdDeviceProfile
  extends DeviceProfile
{
  private String modelName;
  private String sourceId;
  private String productCode;
  private int deviceCode;
  
  public LcdDeviceProfile(String modelName, String sourceId, String productCode, int deviceCode)
  {
    this.modelName = modelName;
    this.sourceId = sourceId;
    this.productCode = productCode;
    this.deviceCode = deviceCode;
  }
  
  /**
   * The first check that passes decides the profile; the result is null when none passes.
   */
  public static LcdDeviceProfile detect()
  {
    String modelName = null;
    String sourceId = null;
    String productCode = null;
    int deviceCode = 0;
    if (isSt16c7())
    {
      modelName = "BNTV450";
      sourceId = "P001000090";
      productCode = "94";
      
      deviceCode = 4194353;
    }
    else if (isSt18c7())
    {
      modelName = "BNTV460";
      sourceId = "P001000092";
      productCode = "122";
      
      deviceCode = 4194369;
    }
    else if (isSt18c10())
    {
      modelName = "BNTV650";
      sourceId = "P001000093";
      productCode = "123";
      
      deviceCode = 4194370;
    }
    else if (isLenovoTbX306f())
    {
    	modelName = "Lenovo TB-X306F";
    	sourceId = "P001000098";
    	productCode = "144";
    	
    	deviceCode = 4194385;
    }
    else if (isTb310fu())
    {
    	modelName = "TB310FU";
    	sourceId = "P001000102";
    	productCode = "152";

  	deviceCode = 4194401;
    }
    else
    {
      return null;
    }
    return new LcdDeviceProfile(modelName, sourceId, productCode, deviceCode);
  }

  /**
   * Any product name containing the marker qualifies, so suffixed variants also match, provided
   * the sales code is "BNN".
   */
  public static boolean isLenovoTbX306f()
  {
      return (DeviceUtils.getAndroidSp_ro_product_name().contains("LenovoTB-X306F")) && ("BNN".equals(DeviceUtils.getAndroidSp_ro_csc_sales_code()));
  }

public static boolean isTb310fu()
{
	return (DeviceUtils.getAndroidSp_ro_product_name().contains("TB310FU")) && ("BNN".equals(DeviceUtils.getAndroidSp_ro_csc_sales_code()));
}

public static boolean isSt18c10()
{
	return ("st18c10bnnxx".equals(DeviceUtils.getAndroidSp_ro_product_name())) && ("BNN".equals(DeviceUtils.getAndroidSp_ro_csc_sales_code()));
}
  
  public static boolean isSt16c7()
  {
    return ("st16c7bnnxx".equals(DeviceUtils.getAndroidSp_ro_product_name())) && ("BNN".equals(DeviceUtils.getAndroidSp_ro_csc_sales_code()));
  }
  
  public static boolean isSt18c7()
  {
    return ("st18c7bnnxx".equals(DeviceUtils.getAndroidSp_ro_product_name())) && ("BNN".equals(DeviceUtils.getAndroidSp_ro_csc_sales_code()));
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
    String sn = null;
    // The two marker-matched models read a vendor hardware property. The others read ro.serialno
    // and fall back to a second serial property when it is empty or missing.
    if (isLenovoTbX306f() || isTb310fu())
    {
      sn = AppUtils.getSystemPropertyLogged("sys.vendor.hardware.number", "LcdDevice");

      Log.d("LcdDevice", "Serial number value from sys.vendor.hardware.number is " + sn);
    }
    else
    {
      sn = AppUtils.getSystemPropertyLogged("ro.serialno", "LcdDevice");
      
      if (TextUtils.isEmpty(sn)) {
        sn = AppUtils.getSystemPropertyLogged("ro.nook.serial", "LcdDevice");
      }
    }
    // Same per-user rule as the tablet profile: for a secondary user "-U" plus the user id is
    // appended, so 12345 for user 11 becomes 12345-U11. The result is null if the id lookup
    // throws.
    if (!UserUtils.isPrimaryUser(NookApplication.getContext())) {
      try
      {
        String modelNumber = "-U" + UserUtils.getUserId(NookApplication.getContext());
        
        sn = sn + modelNumber;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        sn = null;
      }
    }
    Log.d("LcdDevice", "Serial number: " + sn);
    return 
    
      sn;
  }
  
  @Override
  public boolean isDemoMode()
  {
    // Stored in the app's default preferences; false when never set.
    return PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext()).getBoolean("enable_demo_mode", false);
  }
  
  @Override
  public void disableUnusedComponents()
  {
    super.disableUnusedComponents();
    PackageManager packageManager = NookApplication.getContext().getPackageManager();
    NookApplication.disableComponent(packageManager, "com.lorvoro.home.widget.ShopWidgetProvider");
    // Each branch disables one activity from each search pair and each profile pair, so one of
    // each pair stays enabled for the hardware generation.
    if (DeviceUtils.isHardwareLcd2018OrGreater())
    {
      NookApplication.disableComponent(packageManager, "com.lorvoro.quicksearchbox.SearchActivity");
      NookApplication.disableComponent(packageManager, "com.lorvoro.app.settings.ProfileActivity");
    }
    else
    {
      NookApplication.disableComponent(packageManager, "com.lorvoro.lib.search.SearchRedirectActivity");
      NookApplication.disableComponent(packageManager, "com.lorvoro.app.settings.ProfileV5Activity");
    }
    NookApplication.disableComponent(packageManager, "com.lorvoro.app.NookHomeActivity");
  }
}

/*
 * Describes one of six tablet models by matching system properties, and supplies its identity
 * strings, serial number, demo-mode flag, component set and library grid width. detect() tests the
 * model checks in turn and builds a profile from constants for the first that passes, or returns
 * null so the caller can try another profile type. Two checks compare only the product name; the
 * other four also require the sales code "BNN". The fields are set once in the constructor and
 * read by the getters, and getBooksPerRow branches on the stored deviceCode, so its output depends
 * on which model detect() picked.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.UserUtils;
import com.lorvoro.app.AppUtils;

public class AvatarDeviceProfile
  extends DeviceProfile
{
  /**
   * Identity values fixed at construction; the overridden getters return them as stored.
   */
  private String modelName;
  private String sourceId;
  private String productCode;
  private int deviceCode;
  
  public AvatarDeviceProfile(String modelName, String sourceId, String productCode, int deviceCode)
  {
    this.modelName = modelName;
    this.sourceId = sourceId;
    this.productCode = productCode;
    this.deviceCode = deviceCode;
  }
  
  /**
   * Each check needs a different exact product name, so at most one can pass. Five models share
   * product code "94", so deviceCode is the value that tells them apart; when no check passes the
   * result is null.
   */
  public static AvatarDeviceProfile detect()
  {
    String modelName = null;
    String sourceId = null;
    String productCode = null;
    int deviceCode = 0;
    if (isDegas())
    {
      modelName = "SGTV100";
      sourceId = "P001000083";
      productCode = "93";
      
      deviceCode = 1048593;
    }
    else if (isMatisse())
    {
      modelName = "SGTV300";
      sourceId = "P001000084";
      productCode = "94";
      
      deviceCode = 1048594;
    }
    else if (isGts28())
    {
      modelName = "SM-T710";
      sourceId = "P001000086";
      productCode = "94";
      
      deviceCode = 1048609;
    }
    else if (isGtelUe())
    {
      modelName = "SM-T560NU";
      sourceId = "P001000087";
      productCode = "94";
      
      deviceCode = 1048610;
    }
    else if (isGtex())
    {
      modelName = "SM-T280";
      sourceId = "P001000088";
      productCode = "94";
      
      deviceCode = 1048625;
    }
    else if (isGts28ve())
    {
      modelName = "SM-T713";
      sourceId = "P001000089";
      productCode = "94";
      
      deviceCode = 1048626;
    }
    else
    {
      return null;
    }
    return new AvatarDeviceProfile(modelName, sourceId, productCode, deviceCode);
  }
  
  public static boolean isMatisse()
  {
    return "matissewifiopenbnn".equals(DeviceUtils.getAndroidSp_ro_product_name());
  }
  
  /**
   * Groups the two models matched by product name alone; disableUnusedComponents uses it to pick
   * components for them.
   */
  public static boolean isMatisseOrDegas()
  {
    return isDegas() || isMatisse();
  }
  
  public static boolean isDegas()
  {
    return "degaswifiopenbnn".equals(DeviceUtils.getAndroidSp_ro_product_name());
  }
  
  /**
   * Both the exact product name and the sales code must match. A device with this product name but
   * another sales code fails every check, and detect() returns null.
   */
  public static boolean isGtex()
  {
    return ("gtexswifixx".equals(DeviceUtils.getAndroidSp_ro_product_name())) && ("BNN".equals(DeviceUtils.getAndroidSp_ro_csc_sales_code()));
  }
  
  public static boolean isGtexOrGts28ve()
  {
    return (isGtex()) || (isGts28ve());
  }
  
  public static boolean isGts28()
  {
    return ("gts28wifixx".equals(DeviceUtils.getAndroidSp_ro_product_name())) && ("BNN".equals(DeviceUtils.getAndroidSp_ro_csc_sales_code()));
  }
  
  public static boolean isGts28ve()
  {
    return ("gts28vewifixx".equals(DeviceUtils.getAndroidSp_ro_product_name())) && ("BNN".equals(DeviceUtils.getAndroidSp_ro_csc_sales_code()));
  }
  
  public static boolean isGtelUe()
  {
    return ("gtelwifiue".equals(DeviceUtils.getAndroidSp_ro_product_name())) && ("BNN".equals(DeviceUtils.getAndroidSp_ro_csc_sales_code()));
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
  
  /**
   * Reads the radio serial property. For a secondary user, "-U" plus the user id is appended, so
   * serial ABC for user 10 becomes ABC-U10. If the id lookup throws, null is returned, not the
   * bare serial.
   */
  @Override
  public String getSerialNumber()
  {
    String sn = AppUtils.getSystemPropertyLogged("ril.serialnumber", "AvatarDevice");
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
    return sn;
  }
  
  @Override
  public boolean isDemoMode()
  {
    // Stored in the app's default preferences; false when the key has never been written.
    return PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext()).getBoolean("enable_demo_mode", false);
  }
  
  @Override
  public void disableUnusedComponents()
  {
    // Base rules run first, and the model-specific changes below are applied after them.
    super.disableUnusedComponents();
    PackageManager packageManager = NookApplication.getContext().getPackageManager();
    // The video player package stays enabled only on the two models covered by isGtexOrGts28ve.
    if (!isGtexOrGts28ve()) {
      NookApplication.disableApplication(packageManager, "com.lorvoro.vodplayer");
    }
    // The recent-book shortcut is disabled on the two product-name-only models, and the shop
    // widget on every other model.
    if (isMatisseOrDegas()) {
      NookApplication.disableComponent(packageManager, "com.lorvoro.app.OpenRecentBookActivity");
    }
    if (!isMatisseOrDegas()) {
      NookApplication.disableComponent(packageManager, "com.lorvoro.home.widget.ShopWidgetProvider");
    }
    NookApplication.disableComponent(packageManager, "com.lorvoro.lib.search.SearchRedirectActivity");
    NookApplication.disableComponent(packageManager, "com.lorvoro.app.settings.ProfileV5Activity");
    NookApplication.disableComponent(packageManager, "com.lorvoro.app.NookHomeActivity");
  }
  
  /**
   * Picks a grid width from deviceCode and the raw orientation int. Several branches return -1, a
   * value outside the counted range whose handling is left to the caller. The start value of 1 is
   * overwritten on every path.
   */
  public int getBooksPerRow(int numberOfBooks, int orientation)
  {
    int numberOfBooksPerRow = 1;
    Log.d("AvatarDevice", "mNookDeviceId = " + this.deviceCode + ", orientation = " + orientation);
    // For this code in orientation 1: 2 books give 1, 3 to 5 give 3, 6 gives 4, and 7 or more give
    // -1.
    if (this.deviceCode == 1048609)
    {
      if (orientation == 1)
      {
        if (numberOfBooks <= 2)
        {
          numberOfBooksPerRow = 1;
        }
        else if (numberOfBooks <= 5)
        {
          numberOfBooksPerRow = 3;
        }
        else if (numberOfBooks <= 6)
        {
          numberOfBooksPerRow = 4;
        }
        else
        {
          numberOfBooksPerRow = -1;
        }
      }
      else if (orientation == 2)
      {
        if (numberOfBooks <= 2) {
          numberOfBooksPerRow = 1;
        } else {
          // Counts above 2 are capped at 6: for example, 5 books give 5 and 9 give 6.
          numberOfBooksPerRow = Math.min(6, numberOfBooks);
        }
      }
      else {
        numberOfBooksPerRow = numberOfBooks <= 2 ? 1 : Math.min(4, numberOfBooks);
      }
    }
    else if (this.deviceCode == 1048610)
    {
      // Only orientation 1 yields a count here: 3 or 4 books give 2, 5 gives 3, and 6 or more give
      // -1. Any other orientation gives -1.
      if (orientation == 1)
      {
        if (numberOfBooks <= 2)
        {
          numberOfBooksPerRow = 1;
        }
        else if (numberOfBooks <= 4)
        {
          numberOfBooksPerRow = 2;
        }
        else if (numberOfBooks <= 5)
        {
          numberOfBooksPerRow = 3;
        }
        else
        {
          numberOfBooksPerRow = -1;
        }
      }
      else {
        numberOfBooksPerRow = -1;
      }
    }
    else {
      // This code returns -1 in every orientation, whatever the book count; the next code gives 1
      // only in orientation 1.
      if (this.deviceCode == 1048593)
      {
        if (orientation == 1) {
          numberOfBooksPerRow = -1;
        } else {
          numberOfBooksPerRow = -1;
        }
      }
      else if (this.deviceCode == 1048594)
      {
        if (orientation == 1) {
          numberOfBooksPerRow = 1;
        } else {
          numberOfBooksPerRow = -1;
        }
      }
      else {
        // Any other code uses 1 for up to 2 books and otherwise at most 4, so 3 books give 3 and
        // 10 give 4.
        numberOfBooksPerRow = numberOfBooks <= 2 ? 1 : Math.min(4, numberOfBooks);
      }
    }
    Log.d("AvatarDevice", "numberOfBooksPerRow = " + numberOfBooksPerRow);
    return numberOfBooksPerRow;
  }
}

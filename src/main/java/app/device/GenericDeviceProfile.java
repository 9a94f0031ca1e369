/*
 * Fallback profile for phones and tablets that match no specific hardware. Values are worked out
 * at call time from the device type, a bundled asset, shared preferences and the Android id, not
 * kept in fields. getSerialNumber returns a value and also records the Android id, and when that
 * id is unusable a fresh UUID, through DeviceUtils. The component pass disables twelve components
 * on top of the base rules.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;

import hooks.ActivityHooks;

import java.util.UUID;

public class GenericDeviceProfile
  extends DeviceProfile
{
  @Override
  public int getDeviceCode()
  {
    // Always 0, while the hardware-specific profiles use nonzero codes.
    return 0;
  }
  
  @Override
  public String getModelName()
  {
    // The device type is queried again for each branch. Any type other than PHONE_HD, TABLET or
    // TABLET_HD, including PHONE, falls through to "ANDMBL".
    if (DeviceUtils.getDeviceType(NookApplication.getContext()) == DeviceUtils.DeviceType.PHONE_HD) {
      return "ANDMBLHD";
    }
    if (DeviceUtils.getDeviceType(NookApplication.getContext()) == DeviceUtils.DeviceType.TABLET) {
      return "ANDTBL";
    }
    if (DeviceUtils.getDeviceType(NookApplication.getContext()) == DeviceUtils.DeviceType.TABLET_HD) {
      return "ANDTBLHD";
    }
    return "ANDMBL";
  }
  
  @Override
  public String getProductCode()
  {
    // Uses isPhone and isTablet rather than getDeviceType; when neither holds, the literal
    // "unknown" is returned.
    if (DeviceUtils.isPhone()) {
      return "84";
    }
    if (DeviceUtils.isTablet()) {
      return "85";
    }
    return "unknown";
  }
  
  @Override
  public String getSourceId(Context context)
  {
    String sourceId = null;
    // A bundled asset wins when present; its bytes are decoded with the platform default charset
    // and trimmed. Preferences are read only when the asset is absent. With no saved value either,
    // PHONE gets one default and every other type gets the other.
    byte[] assetBytes = NookSystemUtils.readAssetBytes(NookApplication.getContext(), "source_id.txt", true);
    if (assetBytes != null)
    {
      sourceId = new String(assetBytes).trim();
    }
    else
    {
      SharedPreferences sharedPrefs = context.getSharedPreferences("ReferralSourceIDPref", Context.MODE_PRIVATE);
      sourceId = sharedPrefs.getString("source_id", null);
      if (sourceId == null) {
        if (DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE) {
          sourceId = "P001000022";
        } else {
          sourceId = "P001000036";
        }
      }
    }
    Log.d("GenericDevice", "Source Id is " + sourceId);
    return sourceId;
  }
  
  @Override
  public String getSerialNumber()
  {
    // The id is saved before it is checked, so an empty or placeholder value is written too.
    String androidId = ActivityHooks.getAndroidId(NookApplication.getContext());
    DeviceUtils.saveAndroidIdToDb(NookApplication.getContext(), androidId);
    
    UUID uuid = null;
    // An empty id or "00000000" gives a random UUID, which is stored and differs on each run of
    // this path. Any other id gives a name-based UUID that is the same for the same id bytes.
    // Either UUID is returned after a fixed prefix.
    if ((TextUtils.isEmpty(androidId)) || (androidId.equals("00000000")))
    {
      uuid = UUID.randomUUID();
      DeviceUtils.saveUuidToDb(NookApplication.getContext(), uuid.toString());
    }
    else
    {
      uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
    }
    return "Android-NOOK-" + uuid.toString();
  }
  
  @Override
  public boolean isDemoMode()
  {
    // This profile never reports demo mode.
    return false;
  }
  
  @Override
  public void disableUnusedComponents()
  {
    super.disableUnusedComponents();
    PackageManager packageManager = NookApplication.getContext().getPackageManager();
    NookApplication.disableComponent(packageManager, "com.lorvoro.home.widget.ShopWidgetProvider");
    NookApplication.disableComponent(packageManager, "com.lorvoro.quicksearchbox.SearchActivity");
    NookApplication.disableComponent(packageManager, "com.lorvoro.app.highlightsnotes.HighlightsAndNotesActivity");
    NookApplication.disableComponent(packageManager, "com.bn.nook.library.MainActivity");
    NookApplication.disableComponent(packageManager, "com.bn.nook.shop.WebStorefrontActivity");
    NookApplication.disableComponent(packageManager, "com.lorvoro.app.settings.SettingsActivity");
    NookApplication.disableComponent(packageManager, "com.lorvoro.lib.search.SearchRedirectActivity");
    NookApplication.disableComponent(packageManager, "com.bn.nook.nookreads.QuickReadsActivity");
    NookApplication.disableComponent(packageManager, "com.lorvoro.app.OpenRecentBookActivity");
    NookApplication.disableComponent(packageManager, "com.lorvoro.app.settings.ProfileV5Activity");
    NookApplication.disableComponent(packageManager, "com.lorvoro.app.settings.ProfileActivity");
    NookApplication.disableComponent(packageManager, "com.bn.nook.shop.AudiobookStoreActivity");
  }
}

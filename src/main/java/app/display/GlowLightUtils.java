package app.display;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.EpdUtils;

import nook.partner.service.IGlowLightService;

/**
 * Glow light helpers. Some calls go through a bound service connection; others start the service
 * with an action intent and need no binding. Until the binding completes, the getters return
 * fallback values.
 */
public abstract class GlowLightUtils {

	public static final int brightnessMin;
	public static final int coolTemperature;
	public static final int warmTemperature;
	private static ServiceConnection connection = null;
	private static IGlowLightService glowService = null;

	/**
	 * This will initialize all static glow light values;
	 */
	static {
		// These are fixed at class load. Model 1300 uses warm 12 and cool 87; other models use
		// warm 88 and cool 13, so the direction of the scale depends on the model.
		brightnessMin = EpdUtils.isModel1300() ? 0 : 100;
		warmTemperature = EpdUtils.isModel1300() ? 12: 88;
		coolTemperature = EpdUtils.isModel1300() ? 87 : 13; 
	}

	/**
	 * Bind to the glow light service with the given intent, unless a connection already exists.
	 * @param packageContext The context
	 * @param intent The intent used for binding
	 */
	private static void bindGlowService(Context packageContext, Intent intent) {
        // The connection is created only once. While it is non-null, later calls do nothing, even
        // when they pass a different intent.
        if (connection == null) {
        	connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					// The binder arrives asynchronously. Calls made before this point get
					// fallbacks or are dropped.
					setService(IGlowLightService.Stub.asInterface(service));
					Log.d("GlowLightUtils", "onServiceConnected service = " + getService());
					getListener();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
			packageContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}
	
	
	public static void requestCtmDownload(Context packageContext) {
		Intent download = new Intent("action_download_ctm_data");
		download.setComponent(new ComponentName("com.lorvoro.partner", "com.lorvoro.partner.service.GlowLightService"));
		packageContext.startService(download);
	}
	
	/**
	 * Get the brightness, requires connecting to glow light service
	 * 
	 * @param context
	 *            The context
	 * @return int the current brightness level
	 */
	public static int getBrightness(Context context) {
		try {

			IGlowLightService service = getService();
			if (service != null) {
				return service.getStatus();
			} else {
				// When the service is not bound, this starts a bind and returns 0. The real value
				// is returned only by calls made after onServiceConnected.
				connectGlowService(context);
			}
		} catch (RemoteException e) {
			Log.e("GlowLightUtils", "getBrightness ipc failed:" + e);
		}
		return 0;
	}
	
	/**
	 * Get the Color temperature, requires connecting to glow light service
	 * 
	 * @return int the color temperature
	 * 
	 * @see #getManualColorTemperature()
	 */
	public static int getColorTemperature() {
		try {

			IGlowLightService service = getService();
			// Unlike getBrightness, this does not start a bind. It reports the warm value when the
			// service is unbound or the IPC fails.
			if (service != null) {
				return service.getMinLevel();
			}
		} catch (RemoteException e) {
			Log.e("GlowLightUtils", "getColorTemperature ipc failed:" + e);
		}
		return warmTemperature;
	}
	
	
	/**
	 * Get the current CTM mode, requires connecting to glow light service
	 * 
	 * @return int The CTM mode
	 */
	public static int getCtmMode() {
		try {
			
			IGlowLightService service = getService();
			if (service != null) {
				return service.getCurrentLevel();
			}
		} catch (RemoteException e) {
			Log.e("GlowLightUtils", "getCTMMode ipc failed:" + e);
		}
		return 0;
	}
	
	static GlowLightCallback getListener() {
		return null;
	}

	/**
	 * Get the manual color temperature
	 * 
	 * @return int
	 */
	public static int getManualColorTemperature() {
		try {

			IGlowLightService service = getService();
			if (service != null) {
				return service.getMaxLevel();
			}
		} catch (RemoteException e) {
			Log.e("GlowLightUtils",
					"getManualColorTemperature ipc failed:" + e);
		}
		return warmTemperature;
	}
	
	static IGlowLightService getService() {
		return glowService;
	}
	
	public static void connectGlowService(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.lorvoro.partner",
				"com.lorvoro.partner.service.GlowLightService"));
		bindGlowService(context, intent);
	}
	
	/**
	 * Enable CTM. This starts the service with the enable action and binds to it.
	 * 
	 * @param context
	 * @see #enableCtmIntent(Context)
	 * @see #connectGlowService(Context)
	 */
	public static void enableCtm(Context context) {
		Log.d("GlowLightUtils", "enableCTM service = " + glowService);
		// enableCtmIntent starts the service with the enable action on every call. The bind that
		// follows is skipped if a connection already exists.
		bindGlowService(context, enableCtmIntent(context));
	}
	
	/**
	 * Get the previous ctm mode.
	 * 
	 * @return int
	 */
	public static int getPreviousCtmMode() {
		try {
			IGlowLightService service = getService();
			if (service != null) {
				return service.getTargetLevel();
			}
		} catch (RemoteException e) {
			Log.e("GlowLightUtils", "getPreviousCTMMode ipc failed:" + e);
		}
		return 0;
	}
	
	/**
	 * Set the glow light brightness level. Requires connecting to service
	 * 
	 * @param context
	 *            The context
	 * @param level
	 *            The brightness level
	 * @see #getBrightness(Context)
	 * @see #connectGlowService(Context)
	 */
	public static void setBrightness(Context context, int level) {
		try {

			IGlowLightService service = getService();
			// When the service is unbound, the level is discarded and only a bind is started, so
			// the caller must set it again later.
			if (service != null) {
				service.setBrightness(level);
			} else {
				connectGlowService(context);
			}
		} catch (RemoteException e) {
			Log.e("GlowLightUtils", "setBrightness ipc failed:" + e);
		}

	}
	
	static void setService(IGlowLightService iGlowLightService) {
		glowService = iGlowLightService;
	}
	
	/**
	 * Sets the glow lights colour temperature.
	 * 
	 * @param context The context
	 * @param temp The temperature
	 * @see #getColorTemperature()
	 */
	public static void setColorTemperature(Context context, int temp) {
		// This works through startService, so it needs no bound connection. The temperature
		// travels as an intent extra.
		Intent set = new Intent("action_set_color_temperature");
		set.setComponent(new ComponentName("com.lorvoro.partner", "com.lorvoro.partner.service.GlowLightService"));
		set.putExtra("extra_color_temperature", temp);
		context.startService(set);
	}
	
	/**
	 * Start the service with the enable ctm action and return that intent.
	 * 
	 * @param packageContext
	 * @return Intent
	 */
	public static Intent enableCtmIntent(Context packageContext) {
		Intent enable = new Intent("action_enable_ctm");
		enable.setComponent(new ComponentName("com.lorvoro.partner",
				"com.lorvoro.partner.service.GlowLightService"));
		// This starts the service as a side effect. The same intent is returned so that it can
		// also be used for binding.
		packageContext.startService(enable);
		return enable;
	}
	
	/**
	 * Set the CTM mode
	 * @param context The Context
	 * @param level The mode
	 */
	public static void setCtmMode(Context context, int level) {
		Intent mode = new Intent("action_set_ctm_mode");
		mode.setComponent(new ComponentName("com.lorvoro.partner",
				"com.lorvoro.partner.service.GlowLightService"));
		mode.putExtra("extra_ctm_mode", level);
		context.startService(mode);
	}
	
    /**
     * Toggle the glow light through the service, if connected.
     */
    public static void toggleGlowLight() {
        try {
            IGlowLightService service = getService();
            // This does nothing while the service is unbound, and it does not start a bind.
            if (service != null) {
                service.resetSettings();
            }
        } catch (RemoteException e) {
            Log.e("GlowLightUtils", "toggleGlowlight ipc failed:" + e);
        }
    }



    public interface GlowLightCallback {
	}


}

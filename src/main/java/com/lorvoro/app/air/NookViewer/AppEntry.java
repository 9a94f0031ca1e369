/*
 * Runs an AIR runtime inside a plain Android activity. It loads the class
 * com.adobe.air.AndroidActivityWrapper from a dex in the app's assets and forwards nearly every
 * Activity callback to an instance of it through reflection. onCreate loads the dex and builds the
 * wrapper; if that fails, it binds the AIR service, retries when the service connects, and ends
 * the process if the retry also fails. Most forwarding overrides call the platform implementation
 * first, then pass the same arguments, plus the platform result where there is one, to the wrapper
 * method of the same name. All calls go through invokeWrapper, and reflection failures are
 * swallowed.
 */
package com.lorvoro.app.air.NookViewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.DexClassLoaderUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.SyncUtils;

import app.library.model.AudiobooksBridge;

import java.lang.reflect.Method;

public class AppEntry extends Activity {
	/**
	 * Static, so it outlives any one activity instance. Once loaded, later onCreate calls skip the
	 * dex load and only build a new wrapper instance.
	 */
	private static Class wrapperClass;
	/**
	 * Holds the wrapper built for the most recently created AppEntry and is replaced on each call
	 * to loadDexAndCreateWrapper. It stays null until the factory first succeeds.
	 */
	private static Object wrapperInstance;
	/**
	 * Gates invokeWrapper and the explicit checks in onActivityResult, onPause, onRestart and
	 * onResume. It is set true only when loadClass returns a class and is never reset.
	 */
	private static boolean dexLoaded = false;
	
	/**
	 * Package that hosts the AIR service bound by bindAirService.
	 */
	private static String airPackageName = "com.adobe.air";
	
	/**
	 * Set from the launch_from_widget intent extra. When true, onBackPressed closes through
	 * ReaderUtils instead of the platform back handling.
	 */
	private boolean mLaunchFromWidget = false;
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The wrapper gets the platform dialog as its last argument. Before the dex is loaded,
		// wrapperClass is null, getMethod throws, and the platform dialog is returned. After
		// loading, the wrapper's return value replaces it, including null from a failed invoke.
		Dialog ret = super.onCreateDialog(id, args);
		
		try {
			Method onCreateDialog = wrapperClass.getMethod("onCreateDialog", int.class, Bundle.class, Dialog.class);
			ret = (Dialog)invokeWrapper(onCreateDialog, new Object[] {id, args, ret});
		} catch (Exception e) {
			; // fall through	
		}
			
		return ret;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Same forwarding as the Bundle overload, with the platform dialog as the second argument.
		Dialog ret = super.onCreateDialog(id);
	
		try {
			Method onCreateDialog = wrapperClass.getMethod("onCreateDialog", int.class, Dialog.class);
			ret = (Dialog)invokeWrapper(onCreateDialog, new Object[] {id, ret});
		} catch (Exception e) {
			; // fall through	
		}
		
		return ret;			
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// The wrapper is notified after the platform has prepared the dialog; nothing is merged
		// back.
		super.onPrepareDialog(id, dialog);
		
		try {
			Method onPrepareDialog = wrapperClass.getMethod("onPrepareDialog", int.class, Dialog.class);
			invokeWrapper(onPrepareDialog, new Object[] {id, dialog});
		} catch (Exception e) {
			; // fall through
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		super.onPrepareDialog(id, dialog, args);
		
		try {
			Method onPrepareDialog = wrapperClass.getMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
			invokeWrapper(onPrepareDialog, new Object[] {id, dialog, args});
		} catch (Exception e) {
			; // fall through
		}		
	}	

	/**
	 * Calls the wrapper's onCreate(Activity, String[]) and then adjusts the window. It is reached
	 * only after dexLoaded is true, either from onCreate or from the service connection callback.
	 */
	private void invokeWrapperOnCreate()
	{
		try {			
			Method onCreate = wrapperClass.getMethod("onCreate", Activity.class, String[].class);	
			
			// Both flags are fixed at false, so args is always {"", "", "-nodebug", "false",
			// "false"}.
			boolean isDebug = false;
			boolean isUpdate = false;
			String[] args = new String[] { "", "", "-nodebug", Boolean.toString(isDebug), Boolean.toString(isUpdate)};

			invokeWrapper(onCreate, new Object[] {this, args});
		
			// invokeWrapper swallows its own errors, so these window changes run whenever the
			// getMethod lookup succeeds. A lookup failure jumps to the log and skips both.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	 		
			getWindow().getDecorView().setSystemUiVisibility(0x00000001); //View.SYSTEM_UI_FLAG_LOW_PROFILE 0x00000001 		
 		} catch (Exception e) {
			Log.e("AMV", "InvokeWrapperOnCreate", e);
 		}			
	}
	
	/**
	 * Returns null without invoking anything while dexLoaded is false. It also returns null if the
	 * invoked method throws or the arguments do not match. A caller that unboxes the result to
	 * boolean then gets a NullPointerException in its own catch and keeps the platform value. A
	 * caller with an object result receives the null.
	 */
	private Object invokeWrapper(Method method, Object[] args)
	{
		Object returnVal = null;
		
		if (dexLoaded == false) {
			return null;
		}
		
		// Runs on every forwarded call once the dex is loaded, before the argument check.
		AudiobooksBridge.hardStop(this);
		
		// Every caller passes a non-null array, empty for no-argument methods, so the invoke is
		// reached. A null array would skip it and return null.
		if (args != null) {
			try {
				returnVal = method.invoke(wrapperInstance, args);
			} catch (Exception e) {
				; // fall through
			}
		}
		
		return returnVal;
	}

	/**
	 * Fallback used when the asset dex could not be loaded. The service connection serves only as
	 * a trigger: the returned binder is ignored, and any exception while binding is dropped.
	 */
	private void bindAirService() {

		try {
			Intent intent = new Intent("com.adobe.air.AIRServiceAction");
			intent.setClassName(airPackageName, "com.adobe.air.AIRService");
			bindService(intent, new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					// Unbinds before retrying, so the binding lasts only until the connection
					// callback runs.
					unbindService(this);
					loadDexAndCreateWrapper();
					// If the retry still leaves dexLoaded false, the process is ended through
					// NookSystemUtils.exitProcess.
					if (dexLoaded) invokeWrapperOnCreate();
					else
					NookSystemUtils.exitProcess(null);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			}, BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the wrapper class at most once per process, then always asks its factory for an
	 * instance bound to this activity. Catching Throwable also covers class-loading errors; any
	 * failure is logged and leaves dexLoaded as it was.
	 */
	private void loadDexAndCreateWrapper()
	{
		try {
			if (dexLoaded == false) {
				// The returned loader supplies the wrapper class; dexLoaded turns true only when
				// that class is non-null.
				wrapperClass = DexClassLoaderUtils.installDexFromAssets(this, "AMV", "com.adobe.air.dex").loadClass("com.adobe.air.AndroidActivityWrapper");
				if (wrapperClass != null) dexLoaded = true;
			}

			// Invoked with a null receiver, so the factory must be static. It runs on every call,
			// even when the class was already loaded earlier in the process.
			Method wrapper = wrapperClass.getMethod("CreateAndroidActivityWrapper", Activity.class);
			wrapperInstance = wrapper.invoke(null, this);
		} catch (Throwable e) {
			Log.e("AMV", "loadDexAndCreateActivityWrapper", e);
		}
	}
	
	@Override
	public void finishActivityFromChild(Activity child, int requestCode) 
	{
		// Platform first, then the wrapper; there is no result to merge.
		super.finishActivityFromChild(child, requestCode);
		
		try {
			Method finishActivityFromChild = wrapperClass.getMethod("finishActivityFromChild", Activity.class, int.class);
			invokeWrapper(finishActivityFromChild, new Object[] {child, requestCode});
		} catch (Exception e) {
			; // fall through
		}		
	}
	
	@Override
	public void finishFromChild(Activity child) 
	{
		super.finishFromChild(child);
		
		try {
			Method finishFromChild = wrapperClass.getMethod("finishFromChild", Activity.class);
			invokeWrapper(finishFromChild, new Object[] {child});
		} catch (Exception e) {
			; // fall through
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Unlike most forwards, the platform implementation is not called here, and dexLoaded is
		// checked explicitly before the lookup.
		try {
			if (dexLoaded) {
				Method onActivityResult = wrapperClass.getMethod("onActivityResult", int.class, int.class, Intent.class);
				invokeWrapper(onActivityResult, new Object[] { requestCode, resultCode, data });
			}
		} catch (Exception e) {
			; // fall through
		}	
	}
	
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first)
	{
		// If wrapperClass is still null, the lookup throws and the catch leaves this a
		// platform-only call.
		super.onApplyThemeResource(theme, resid, first);
		
		try {
			Method onApplyThemeResource = wrapperClass.getMethod("onApplyThemeResource", Resources.Theme.class, int.class, boolean.class);
			invokeWrapper(onApplyThemeResource, new Object[] { theme, resid, first });
		} catch (Exception e) {
			; // fall through
		}	
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			Method onAttachedToWindow = wrapperClass.getMethod("onAttachedToWindow");
			invokeWrapper(onAttachedToWindow, new Object[] { });
		} catch (Exception e) {
			; // fall through
		}	
	}	
	
	@Override
	public void onBackPressed() 
	{
		// When launched from the widget, ReaderUtils.closeActivity replaces the normal back
		// handling. In both cases the wrapper is told afterwards.
		if (!mLaunchFromWidget)
			super.onBackPressed();
		else
			ReaderUtils.closeActivity(this);
		
		try {
			Method onBackPressed = wrapperClass.getMethod("onBackPressed");
			invokeWrapper(onBackPressed, new Object[] { });
		} catch (Exception e) {
			; // fall through
		}			
	}
	
	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title)
	{
		super.onChildTitleChanged(childActivity, title);
		
		try {
			Method onChildTitleChanged = wrapperClass.getMethod("onChildTitleChanged", Activity.class, CharSequence.class);
			invokeWrapper(onChildTitleChanged, new Object[] { childActivity, title});
		} catch (Exception e) {
			; // fall through
		}			
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		try {
			Method onConfigurationChanged = wrapperClass.getMethod("onConfigurationChanged", Configuration.class);
			invokeWrapper(onConfigurationChanged, new Object[] { newConfig });
		} catch (Exception e) {
			; // fall through
		}			
		
	}

	@Override
	public void onContentChanged() 
	{
		super.onContentChanged();
		
		try {
			Method onContentChanged = wrapperClass.getMethod("onContentChanged");
			invokeWrapper(onContentChanged, new Object[] { });
		} catch (Exception e) {
			; // fall through
		}		
	}	
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Boolean forwards pass the platform result as the last argument and take the wrapper's
		// answer. For example, if super returns false and the wrapper returns true, true is
		// returned. If invokeWrapper yields null, unboxing throws, the catch runs, and false is
		// kept.
		boolean ret = super.onContextItemSelected(item);
		try {		
			Method onContextItemSelected = wrapperClass.getMethod("onContextItemSelected", MenuItem.class, boolean.class);
			ret = (Boolean)(invokeWrapper(onContextItemSelected, new Object[] { item, ret }));
		} catch (Exception e) {
			; // fall through
		}		
		
		return ret;
	}
	
	@Override 
	public void onContextMenuClosed(Menu menu)
	{
		super.onContextMenuClosed(menu);
		try {		
			Method onContextMenuClosed = wrapperClass.getMethod("onContextMenuClosed", Menu.class);
			invokeWrapper(onContextMenuClosed, new Object[] { menu});
		} catch (Exception e) {
			; // fall through
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		// Added before super.onCreate and before any wrapper code runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
				
		// For a recreated activity the class is already loaded, so this only builds a new wrapper
		// bound to this instance.
		loadDexAndCreateWrapper();
		
		// Without the dex, creation continues asynchronously in the service callback, and the
		// wrapper's onCreate runs there instead of here.
		if (!dexLoaded) bindAirService();
		else
		{
			invokeWrapperOnCreate();
			// The widget flag is read only on this direct path; on the service path it keeps its
			// default of false.
			if (getIntent() != null) {
				mLaunchFromWidget = getIntent().getBooleanExtra("launch_from_widget", false);
				Log.d("AMV", "mLaunchFromWidget = " + mLaunchFromWidget);
			}	
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		try {
			Method onCreateContextMenu = wrapperClass.getMethod("onCreateContextMenu", ContextMenu.class, View.class, ContextMenu.ContextMenuInfo.class);
			invokeWrapper(onCreateContextMenu, new Object[] { menu, v, menuInfo });
		} catch (Exception e) {
			; // fall through
		}		
	}
		
	@Override
	public CharSequence onCreateDescription()
	{	
		// Object results are replaced outright once the dex is loaded, so a failed invoke yields
		// null rather than the platform description. Before loading, the lookup fails and the
		// platform value stands.
		CharSequence description = super.onCreateDescription();
		try {
			Method onCreateDescription = wrapperClass.getMethod("onCreateDescription", CharSequence.class);
			description = (CharSequence)invokeWrapper(onCreateDescription, new Object[] { description });
		} catch (Exception e) {
			; // fall through
		}						
		return description; 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean ret = super.onCreateOptionsMenu(menu);
		try {
			Method onCreateOptionsMenu = wrapperClass.getMethod("onCreateOptionsMenu", Menu.class, boolean.class);
			ret = (Boolean)invokeWrapper(onCreateOptionsMenu, new Object[] { menu, ret });			
		} catch (Exception e) {
			; // fall through
		}

		return ret;
	}
	
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu)
	{
		// The panel menu follows the same boolean merge. The wrapper sees the feature id, the menu
		// and the platform answer.
		boolean ret = super.onCreatePanelMenu(featureId, menu);
		try {
			Method onCreatePanelMenu = wrapperClass.getMethod("onCreatePanelMenu", int.class, Menu.class, boolean.class);
			ret = (Boolean)invokeWrapper(onCreatePanelMenu, new Object[] { featureId, menu, ret });
		} catch (Exception e) {
			; // fall through
		}
		
		return ret;	
	}
	
	@Override
	public View onCreatePanelView(int featureId)
	{
		// The wrapper may substitute its own panel view. A null from a failed invoke after loading
		// replaces the platform view.
		View ret = super.onCreatePanelView(featureId);
		try {
			Method onCreatePanelView = wrapperClass.getMethod("onCreatePanelView", int.class, View.class);
			ret = (View)invokeWrapper(onCreatePanelView, new Object[] { featureId, ret });
		} catch (Exception e) {
			; // fall through
		}
		
		return ret;
	}
	
	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas)
	{
		boolean ret = super.onCreateThumbnail(outBitmap, canvas);
		try {
			Method onCreateThumbnail = wrapperClass.getMethod("onCreateThumbnail", Bitmap.class, Canvas.class, boolean.class);
			ret = (Boolean)invokeWrapper(onCreateThumbnail, new Object[] { outBitmap, canvas, ret });			
		} catch (Exception e) {
			; // fall through
		}

		return ret;		
	}	
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		// Called for each inflated view. Every call repeats the getMethod lookup because no Method
		// object is cached anywhere in this class.
		View ret = super.onCreateView(name, context, attrs);
		try {
			Method onCreateView = wrapperClass.getMethod("onCreateView", String.class, Context.class, AttributeSet.class, View.class);
			ret = (View)invokeWrapper(onCreateView, new Object[] { name, context, attrs, ret });
		} catch (Exception e) {
			; // fall through
		}

		return ret;
	}
			
	@Override
	public void onDestroy() 
	{
		// Platform teardown runs before the wrapper's onDestroy. The static wrapperInstance still
		// refers to this activity afterwards.
		super.onDestroy();
		
		try {
			Method onDestroy = wrapperClass.getMethod("onDestroy");
			invokeWrapper(onDestroy, new Object[] { });
		} catch (Exception e) {
			; // fall through
		}		
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			Method onDetachedFromWindow = wrapperClass.getMethod("onDetachedFromWindow");
			invokeWrapper(onDetachedFromWindow, new Object[] { });
		} catch (Exception e) {
			; // fall through
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = super.onKeyDown(keyCode, event);
		// The back key runs onBackPressed here, on key down, before the wrapper sees the key. So
		// back handling, including the widget close path, happens before onKeyDown is forwarded.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		try {
			Method onKeyDown = wrapperClass.getMethod("onKeyDown", int.class, KeyEvent.class, boolean.class);
			// The wrapper receives the platform result, which was computed before onBackPressed
			// ran.
			ret = (Boolean)invokeWrapper( onKeyDown, new Object[] { keyCode, event, ret });
		} catch (Exception e) {
			; // fall through
		}
	
		return ret;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		boolean ret = super.onKeyLongPress(keyCode, event);
		try {
		Method onKeyLongPress = wrapperClass.getMethod("onKeyLongPress", int.class, KeyEvent.class, boolean.class);
		ret = (Boolean)invokeWrapper(onKeyLongPress, new Object[] { keyCode, event, ret});
		} catch (Exception e) {
			; // fall through
		}
		
		return ret;
	}
	
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) 
	{
		boolean ret = super.onKeyMultiple(keyCode, repeatCount, event);
		try {
		Method onKeyMultiple = wrapperClass.getMethod("onKeyMultiple", int.class, int.class, KeyEvent.class, boolean.class);
		ret = (Boolean)invokeWrapper( onKeyMultiple, new Object[] { keyCode, repeatCount, event, ret });
		} catch (Exception e) {
			; // fall through
		}
		
		return ret;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret = super.onKeyUp(keyCode, event);
		try {
		Method onKeyUp = wrapperClass.getMethod("onKeyUp", int.class, KeyEvent.class, boolean.class);
		ret = (Boolean)invokeWrapper(onKeyUp, new Object[] { keyCode, event, ret });
		} catch (Exception e) {
			; // fall through
		}
		
		return ret;
	}
	
	@Override
	public void onLowMemory()
	{
		// The platform implementation is not called; only the wrapper is notified.
		try {
			Method onLowMemory = wrapperClass.getMethod("onLowMemory");
			invokeWrapper(onLowMemory, new Object[] { });
		} catch (Exception e) {
			; // fall through
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		boolean ret = super.onMenuItemSelected(featureId, item);
		try {
			Method onMenuItemSelected = wrapperClass.getMethod("onMenuItemSelected", int.class, MenuItem.class, boolean.class);
			// Menu selection uses the same merge: the wrapper decides the final handled flag from
			// the platform answer.
			ret = (Boolean)invokeWrapper(onMenuItemSelected, new Object[] {featureId, item, ret});
		} catch (Exception e) {
			; // fall through
		}
		
		return ret;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		boolean ret = super.onMenuOpened(featureId, menu);
		try {
			Method onMenuOpened = wrapperClass.getMethod("onMenuOpened", int.class, Menu.class, boolean.class);
			ret = (Boolean)invokeWrapper(onMenuOpened, new Object[] {featureId, menu, ret});
		} catch (Exception e) {
			; // fall through
		}		
		
		return ret;
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// The wrapper sees the new intent after the platform; mLaunchFromWidget is not re-read
		// from it.
		super.onNewIntent(intent);
		try {
			Method onNewIntent = wrapperClass.getMethod("onNewIntent", Intent.class);
			invokeWrapper(onNewIntent, new Object[] { intent});
		} catch (Exception e) {
			; // fall through
		}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = super.onOptionsItemSelected(item);
		try {
			Method onOptionsItemSelected = wrapperClass.getMethod("onOptionsItemSelected", MenuItem.class, boolean.class);
			ret = (Boolean)invokeWrapper(onOptionsItemSelected, new Object[] {item, ret});
		} catch (Exception e) {
			; // fall through
		}					
				
		return ret;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu)
	{
		super.onOptionsMenuClosed(menu);
		try {
			Method onOptionsMenuClosed = wrapperClass.getMethod("onOptionsMenuClosed", Menu.class);
			invokeWrapper(onOptionsMenuClosed, new Object[] { menu });
		} catch (Exception e) {
			; // fall through
		}					
	}
	
	@Override
	public void onPanelClosed(int featureId, Menu menu)
	{
		super.onPanelClosed(featureId, menu);
		try {
			Method onPanelClosed = wrapperClass.getMethod("onPanelClosed", int.class, Menu.class);
			invokeWrapper(onPanelClosed, new Object[] { featureId, menu });
		} catch (Exception e) {
			; // fall through
		}					
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Syncs after the platform pause, then forwards onPause to the wrapper.
		SyncUtils.syncAll();
		try {
			// Explicit check, as in onResume and onRestart, so no lookup is attempted before the
			// dex is loaded.
			if (dexLoaded) {
				Method onPause = wrapperClass.getMethod("onPause");
				invokeWrapper(onPause, new Object[] { });
			}
		} catch (Exception e) {
			; // fall through
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		// Forwarded after the platform post-create step. On the service path this can happen
		// before the wrapper exists.
		super.onPostCreate(savedInstanceState);
		try {
			Method onPostCreate = wrapperClass.getMethod("onPostCreate", Bundle.class);
			invokeWrapper(onPostCreate, new Object[] { savedInstanceState });
		} catch (Exception e) {
			; // fall through
		}					
	}
	
	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		try {
			Method onPostResume = wrapperClass.getMethod("onPostResume");
			invokeWrapper(onPostResume, new Object[] { });
		} catch (Exception e) {
			; // fall through
		}					
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean ret = super.onPrepareOptionsMenu(menu);
		try {
			Method onPrepareOptionsMenu = wrapperClass.getMethod("onPrepareOptionsMenu", Menu.class, boolean.class);
			ret = (Boolean)invokeWrapper(onPrepareOptionsMenu, new Object[] {menu, ret});
		} catch (Exception e) {
			; // fall through
		}					
		
		return ret;
	}
	
	@Override
	public boolean onPreparePanel(int featureId, View v, Menu menu)
	{
		// The wrapper receives the feature id, view, menu and platform answer. Its boolean decides
		// whether the panel is shown.
		boolean ret = super.onPreparePanel(featureId, v, menu);
		try {
			Method onPreparePanel = wrapperClass.getMethod("onPreparePanel", int.class, View.class, Menu.class, boolean.class);
			ret = (Boolean)invokeWrapper(onPreparePanel, new Object[] {featureId, v, menu, ret});
		} catch (Exception e) {
			; // fall through
		}					
		
		return ret;
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		
		try {		
			// Skips the forward entirely until the dex is loaded.
			if (dexLoaded) {
				Method onRestart = wrapperClass.getMethod("onRestart");
				invokeWrapper(onRestart, new Object[] { });
			}
		} catch (Exception e) {
			; // fall through
		}					
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		try {
			Method onRestoreInstanceState = wrapperClass.getMethod("onRestoreInstanceState", Bundle.class);
			invokeWrapper(onRestoreInstanceState, new Object[] { savedInstanceState });
		} catch (Exception e) {
			; // fall through
		}				
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		try {
			// Same explicit dexLoaded check as onPause, so resume before the dex is ready is a
			// platform-only call.
			if (dexLoaded) {
				Method onResume = wrapperClass.getMethod("onResume");
				invokeWrapper(onResume, new Object[] { });
			}
		} catch (Exception e) {
			; // fall through
		}				
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Whatever the wrapper returns becomes the retained object, including null when the invoke
		// fails after the dex is loaded.
		Object ret = super.onRetainNonConfigurationInstance();
		try {
			Method onRetainNonConfigurationInstance = wrapperClass.getMethod("onRetainNonConfigurationInstance", Object.class);
			ret = invokeWrapper(onRetainNonConfigurationInstance, new Object[] {ret});
		} catch (Exception e) {
			; // fall through
		}
		
		return ret;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The wrapper gets the same outState after the platform has written into it.
		super.onSaveInstanceState(outState);
		try {
			Method onSaveInstanceState = wrapperClass.getMethod("onSaveInstanceState", Bundle.class);
			invokeWrapper(onSaveInstanceState, new Object[] { outState });						
		} catch (Exception e) {
			; // fall through
		}				
	}
	
	@Override
	public boolean onSearchRequested() {
		boolean ret = super.onSearchRequested();
		try {
			Method onSearchRequested = wrapperClass.getMethod("onSearchRequested", boolean.class);
			// The only argument is the platform answer, which the wrapper can override.
			ret = (Boolean)invokeWrapper(onSearchRequested, new Object[] { ret });
		} catch(Exception e) {
			; // fall through
		}			
		return ret;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		try {
			Method onStop = wrapperClass.getMethod("onStop");
			invokeWrapper(onStop, new Object[] { });
		} catch (Exception e) {
			; // fall through
		}				
	}
	
	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
		try {
			Method onTitleChanged = wrapperClass.getMethod("onTitleChanged", CharSequence.class, int.class);
			invokeWrapper(onTitleChanged, new Object[] {title, color});
		} catch (Exception e) {
			; // fall through
		}				
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touch events follow the boolean merge. A false from super can become true if the wrapper
		// consumes the event.
		boolean ret = super.onTouchEvent(event);
		try {
			Method onTouchEvent = wrapperClass.getMethod("onTouchEvent", MotionEvent.class, boolean.class);
			ret = (Boolean)invokeWrapper(onTouchEvent, new Object[] { event, ret });
		} catch (Exception e) {
			; // fall through
		}				
		
		return ret;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) 
	{
		// Trackball events use the same merge as touch events.
		boolean ret = super.onTrackballEvent(event);
		try {
			Method onTrackballEvent = wrapperClass.getMethod("onTrackballEvent", MotionEvent.class, boolean.class);
			ret = (Boolean)invokeWrapper(onTrackballEvent, new Object[] { event, ret });
		} catch (Exception e) {
			; // fall through
		}						
		
		return ret;
	}
	
	@Override
	public void onUserInteraction()
	{
		// Forwarded on every user interaction, with a fresh reflective lookup each time.
		super.onUserInteraction();
		try {
			Method onUserInteraction = wrapperClass.getMethod("onUserInteraction");
			invokeWrapper(onUserInteraction, new Object[] { });
		} catch (Exception e) {
			; // fall through
		}		
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		try {
			Method onUserLeaveHint = wrapperClass.getMethod("onUserLeaveHint");
			invokeWrapper(onUserLeaveHint, new Object[] { });
		} catch (Exception e) {
			; // fall through
		}		
	}
	
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params)
	{
		// The wrapper sees the same params object the platform was given.
		super.onWindowAttributesChanged(params);
		try {
			Method onWindowAttributesChanged = wrapperClass.getMethod("onWindowAttributesChanged", WindowManager.LayoutParams.class);
			invokeWrapper(onWindowAttributesChanged, new Object[] { params });
		} catch (Exception e) {
			; // fall through
		}		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{		
		// Forwarded last in this class; like the other unchecked forwards, it fails silently in
		// the catch before the wrapper class is loaded.
		super.onWindowFocusChanged(hasFocus);
		
		try {
			Method onWindowFocusChanged = wrapperClass.getMethod("onWindowFocusChanged", boolean.class);
			invokeWrapper(onWindowFocusChanged, new Object[] { hasFocus });
		} catch (Exception e) {
			; // fall through
		}
	}
			
}

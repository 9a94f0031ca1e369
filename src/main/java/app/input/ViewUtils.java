/*
 * Static view helpers for converting dp to pixels, reading bar heights from theme, platform or app
 * dimensions, sizing to the widest adapter row, restyling selected rows, widening dialogs,
 * switching password visibility and clearing the permanent-menu-key flag through reflection. They
 * share no state, and each call works only on its arguments.
 */
package app.input;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import app.resources5.Dimens;
import app.resources5.ViewIds;
import com.lorvoro.view.NookAlertDialog;
import style.NookStyle;

public abstract class ViewUtils {

	public static int dpToPx(Context context, int dps) {
		// The scale is densityDpi over the 160 dpi baseline, and the cast truncates: at 240 dpi, 5
		// dp is 7.5 and returns 7.
		final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
		return (int)(dps * scale);
	}


	public static int getActionBarHeight(ContextThemeWrapper context) {
		TypedValue typedValue = new TypedValue();

		// app-defined fallback height
		int barHeight;
		Resources resources = context.getResources();
		barHeight = resources.getDimensionPixelSize(Dimens.action_bar_height);

		// prefer the theme's action bar size when it provides one
		if ( context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			barHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
					displayMetrics);
		}
		return barHeight;
	}
	public static int getNavigationBarHeight (Context context)
	{
		int barHeight = 0;
		Resources resources = context.getResources();

		// getIdentifier returns 0 when the platform dimension is absent, and the result then stays
		// 0.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			barHeight = resources.getDimensionPixelSize(resourceId);
		}
		return barHeight;
	}

	public static int getStatusBarHeight (Context context)
	{
		int statusBarHeight = 0;

		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}

		// Falls back to the app's own dimension when the platform lookup is missing or gives zero.
		if (statusBarHeight <= 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(Dimens.status_bar_height);
		}

		return statusBarHeight;
	}

	public static int measureAdapterWidthWithMargin(Context context, Adapter adapter) {
		// Adds 5% to the widest row and truncates: a 200 px row gives 210.
		return (int) (measureAdapterWidth(context, adapter) * 1.05f);
	}

	public static int measureAdapterWidth(Context context, Adapter adapter) {
		FrameLayout parent = new FrameLayout(context);
		int maxWidth = 0;

		int count = adapter.getCount();
		View child = null;

		for (int i = 0; i < count; i++) {
			// The previous child is passed back as the convert view so the adapter can reuse one
			// view, and the throwaway FrameLayout only serves as parent. With no items the result
			// is 0.
			child = adapter.getView(i, child, parent);
			child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int width = child.getMeasuredWidth();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}

		return maxWidth;
	}

	/**
	 * Walks the view tree. Text views switch between the two typefaces, and the image with the
	 * highlight id is shown or hidden while keeping its space. Groups recurse into their children,
	 * and other views are left alone.
	 */
	public static void applyBoldStyle(View view, boolean bold) {
		if ( view instanceof TextView) {
			if (bold) {
				((TextView) view).setTypeface(NookStyle.getTypeface("lato_black", Typeface.NORMAL));
			}
			else {
				((TextView) view).setTypeface(NookStyle.getTypeface("lato", Typeface.NORMAL));
			}
		}
		else if (view instanceof ImageView) {
			if (view.getId() == ViewIds.highlight_icon) {
				view.setVisibility(bold ? View.VISIBLE : View.INVISIBLE);
			}
		}
		else if ( view instanceof  ViewGroup ) {
			for ( int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				applyBoldStyle(((ViewGroup) view).getChildAt(i), bold);
			}
		}

	}

	public static void setDialogFullWidth(NookAlertDialog dialog) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		WindowManager.LayoutParams dlgLayoutParams = dialog.getWindow().getAttributes();
		// Copying the current attributes first means only the width and height change.
		layoutParams.copyFrom(dlgLayoutParams);

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);

	}

	public static void setPasswordVisible(boolean visible, EditText view) {
		int currentPos = view.getSelectionStart();
		int passwordFlag = visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_TEXT_VARIATION_PASSWORD;

		// Replaces only the variation bits and keeps the input class and flags, so a text field
		// stays TYPE_CLASS_TEXT while switching between the two password variations.
		view.setInputType(passwordFlag | (view.getInputType() & ~InputType.TYPE_MASK_VARIATION));
		// A password variation can switch the field to a monospace typeface, so the default is set
		// back.
		view.setTypeface(Typeface.DEFAULT);

		// Restores the caret position read before the input type changed.
		view.setSelection(currentPos);
	}

	public static void showDialog(Activity activity, final  Dialog dialog) {
		dialog.show();
	}
	/**
	 * Makes ViewConfiguration report that the device has no permanent menu key.
	 */
	public static void disablePermanentMenuKey(Context context) {
		// Any reflection failure is caught below, leaving the configuration as it was.
		try {
			ViewConfiguration config = ViewConfiguration.get(context);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception ex) {
			// Ignore
		}
	}
}

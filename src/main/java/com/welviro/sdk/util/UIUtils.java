/*
 * Android view helpers: reflective binding of @UIOutlet fields to views, keyboard and focus
 * control, tinting of drawables, menu icons and image views from color resource ids, and queries
 * on display, theme and configuration. Both connectUIOutlets forms feed bindOutlets through a
 * ViewFinder built over either an Activity or a root View, so they share one lookup path. Each
 * Fragment overload passes fragment.getActivity() to its Context counterpart, and those treat a
 * null context or a color id of 0 as no tint.
 */
package com.welviro.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import android.support.v4.content.ContextCompat;

import android.support.v4.graphics.drawable.DrawableCompat;

public abstract class UIUtils
{
	/**
	 * Walks from the target's own class up through its superclasses; each field annotated with a
	 * non-zero id gets its view looked up and stored, private fields included. A missing view is
	 * skipped unless the annotation is required, in which case a RuntimeException is thrown, as it
	 * is for a reflective access failure.
	 */
	@SuppressWarnings ("ConstantConditions")
	private static void bindOutlets (ViewFinder vf, Object target)
	{
		try
		{
			for (Class<?> cls = target.getClass (); cls != null; cls = cls.getSuperclass ())
			{
				for (Field fld : cls.getDeclaredFields ())
				{
					UIOutlet outlet = fld.getAnnotation (UIOutlet.class);
					
					if (outlet != null)
					{
						int id = outlet.value ();
						
						if (id != 0)
						{
							View v = vf.findView (id);
							
							if (v != null)
							{
								// The field must be able to hold the found view; a TextView field
								// accepts a Button, but a mismatch throws.
								if (fld.getType ().isAssignableFrom (v.getClass ()))
								{
									fld.setAccessible (true);
									fld.set (target, v);
								}
								else {throw new RuntimeException (String.format ("Invalid component type for field: %s", fld.getName ()));}
							}
							else if (outlet.required ()) {throw new RuntimeException (String.format ("View component for Field: %s was not found", fld.getName ()));}
						}
					}
				}
				
				// Stop once the hierarchy reaches framework classes
				Package superPackage = cls.getSuperclass () == null ? null : cls.getSuperclass ().getPackage ();
				// The check runs after the current class's fields are bound, so a class extending
				// an android.* base is still scanned but that base is not; a hierarchy without
				// such a base ends when getSuperclass returns null.
				if (superPackage != null && superPackage.getName ().startsWith ("android")) {break;}
			}
		}
		catch (IllegalAccessException ex)
		{
			throw new RuntimeException (ex);
		}
	}
	
	/**
	 * Forwards to clearFocusIfActive, which takes the context first.
	 */
	@Deprecated
	public static void clearFocus (@Nullable EditText editText, @Nullable Context context)
	{
		clearFocusIfActive (context, editText);
	}
	
	/**
	 * Only fields that currently hold focus are touched: the keyboard is hidden through that
	 * field's window token, then the focus is dropped. A null context or an empty list does
	 * nothing.
	 */
	public static void clearFocusIfActive (@Nullable Context context, EditText... editTexts)
	{
		if (context == null || editTexts == null || editTexts.length == 0) {return;}
		
		for (View editText : editTexts)
		{
			if (editText.hasFocus ())
			{
				InputMethodManager imm = (InputMethodManager) context.getSystemService (Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow (editText.getWindowToken (), InputMethodManager.HIDE_NOT_ALWAYS);
				
				editText.clearFocus ();
			}
		}
	}
	
	/**
	 * Views are found with root.findViewById, so the target can be any object whose outlets live
	 * in that view tree.
	 */
	public static void connectUIOutlets (View root, Object target)
	{
		bindOutlets (new ViewFinder (root), target);
	}
	
	public static void dumpDisplayMetrics (Context ctx)
	{
		DisplayMetrics dm = ctx.getResources ().getDisplayMetrics ();
		
		String densityDpiString;
		// Only the six listed buckets are named; any other density value prints as Unknown.
		switch (dm.densityDpi)
		{
			case DisplayMetrics.DENSITY_LOW: densityDpiString = "LDPI";
				break;
			case DisplayMetrics.DENSITY_MEDIUM: densityDpiString = "MDPI";
				break;
			case DisplayMetrics.DENSITY_TV: densityDpiString = "TVDPI";
				break;
			case DisplayMetrics.DENSITY_HIGH: densityDpiString = "HDPI";
				break;
			case DisplayMetrics.DENSITY_XHIGH: densityDpiString = "XHDPI";
				break;
			case DisplayMetrics.DENSITY_XXHIGH: densityDpiString = "XXHDPI";
				break;
			default: densityDpiString = "Unknown";
		}
		
		float densityScaleFactor = dm.density;
		float scaledDensity = dm.scaledDensity;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		
		int pixelWidth = dm.widthPixels;
		int pixelHeight = dm.heightPixels;
		
		System.out.println ("******* Display Metrics **********");
		System.out.println ("Density DPI: " + densityDpiString + "\n" +
			"Density Scale Factor: " + densityScaleFactor + "\n" +
			"Scaled Density: " + scaledDensity + "\n" +
			"Actual DPI: (" + xdpi + ", " + ydpi + ")\n" +
			"Screen Size: (" + pixelWidth + ", " + pixelHeight + ")");
		System.out.println ("**********************************");
	}
	
	public static String getAppVersion (@Nullable Context ctx)
	{
		try
		{
			return ctx != null ? ctx.getPackageManager ().getPackageInfo (ctx.getPackageName (), 0).versionName : "Unknown";
		}
		catch (PackageManager.NameNotFoundException nnfe)
		{
			return "Unknown";
		}
	}
	
	/**
	 * A quantity of 0 uses the separate singularId string instead of the plural resource; any
	 * other count, 1 included, goes through getQuantityString, and params format whichever string
	 * is chosen.
	 */
	public static String getQuantityString (Resources res, int id, int singularId, int quantity, Object... params)
	{
		return quantity == 0 ? res.getString (singularId, params) : res.getQuantityString (id, quantity, params);
	}
	
	/**
	 * Returns (0, 0) when there is no context or window manager, otherwise the default display's
	 * size in pixels.
	 */
	public static Point getScreenSize (@Nullable Context ctx)
	{
		Point ret = new Point ();
		
		if (ctx != null)
		{
			WindowManager wm = (WindowManager) ctx.getSystemService (Context.WINDOW_SERVICE);
			if (wm != null) {wm.getDefaultDisplay ().getSize (ret);}
		}
		
		return ret;
	}
	
	@Nullable
	public static String getText (TextView edt)
	{
		return edt == null ? null : edt.getText ().toString ();
	}
	
	/**
	 * Resolves the theme attribute and converts it to pixels with the activity's display metrics;
	 * the int cast drops any fraction.
	 */
	public static int getThemeDimension (Activity context, int resId)
	{
		TypedValue tv = new TypedValue ();
		context.getTheme ().resolveAttribute (resId, tv, true);
		DisplayMetrics dm = new DisplayMetrics ();
		context.getWindowManager ().getDefaultDisplay ().getMetrics (dm);
		return (int) tv.getDimension (dm);
	}
	
	/**
	 * Does nothing unless the fragment is attached and has a view, since the window token comes
	 * from that view.
	 */
	public static void hideKeyboard (Fragment fragment)
	{
		if (fragment != null && fragment.getActivity () != null && fragment.getView () != null)
		{
			InputMethodManager imm = (InputMethodManager) fragment.getActivity ().getSystemService (Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow (fragment.getView ().getWindowToken (), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * A real IME action counts only if it is the search action. IME_NULL means a hardware key:
	 * only the first ENTER key-down passes, so the matching key-up and auto-repeats do not fire a
	 * second search. IME_NULL with no event is treated as a search.
	 */
	public static boolean isSearchAction (int actionId, KeyEvent event)
	{
		if (actionId != EditorInfo.IME_NULL) {return actionId == EditorInfo.IME_ACTION_SEARCH;}
		
		if (event != null) {return event.getKeyCode () == KeyEvent.KEYCODE_ENTER && event.getAction () == KeyEvent.ACTION_DOWN && event.getRepeatCount () == 0;}
		return true;
	}
	
	/**
	 * Focus is taken at once, but the keyboard request is posted on the view and runs after the
	 * platform's long animation time, in milliseconds, so it comes after the focus change has been
	 * handled.
	 */
	public static void requestFocus (@Nullable final EditText editText, @Nullable final Context context)
	{
		if (editText == null || context == null) {return;}
		
		editText.requestFocus ();
		editText.postDelayed (new Runnable ()
		{
			@Override
			public void run ()
			{
				InputMethodManager imm = (InputMethodManager) context.getSystemService (Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput (editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, context.getResources ().getInteger (android.R.integer.config_longAnimTime));
	}
	
	public static void tintCompoundDrawables (Fragment fragment, TextView target, @ColorRes int color)
	{
		// A detached fragment gives a null activity, and the Context overload then clears all four
		// drawables, because tintDrawable returns null for each.
		tintCompoundDrawables (fragment.getActivity (), target, color);
	}
	
	public static Drawable tintDrawable (Fragment fragment, Drawable drawable, @ColorRes int color)
	{
		return tintDrawable (fragment.getActivity (), drawable, color);
	}
	
	public static void tintIcon (Fragment fragment, MenuItem target, @ColorRes int color)
	{
		tintIcon (fragment.getActivity (), target, color);
	}
	
	/**
	 * Walks the checked-state entries from the end and unchecks only positions still marked true.
	 */
	public static void uncheckAll (ListView lst)
	{
		SparseBooleanArray checked = lst.getCheckedItemPositions ();
		for (int i = checked.size () - 1; i >= 0; i--)
		{
			if (!checked.valueAt (i)) {continue;}
			lst.setItemChecked (checked.keyAt (i), false);
		}
	}
	
	public static void connectUIOutlets (Activity context)
	{
		bindOutlets (new ViewFinder (context), context);
	}
	
	@Nullable
	public static String getText (EditText edt)
	{
		if (edt != null)
		{
			Editable val = edt.getText ();
			return val != null ? val.toString () : null;
		}
		else {return null;}
	}
	
	/**
	 * getCompoundDrawables returns left, top, right and bottom, and each slot is set again with
	 * its tinted copy. An empty slot stays empty, but a null context or a color of 0 makes
	 * tintDrawable return null for all four, which removes every drawable.
	 */
	public static void tintCompoundDrawables (Context ctx, TextView target, @ColorRes int color)
	{
		Drawable[] drawables = target.getCompoundDrawables ();
		target.setCompoundDrawablesWithIntrinsicBounds (
			tintDrawable (ctx, drawables[0], color), // Left
			tintDrawable (ctx, drawables[1], color), // Top
			tintDrawable (ctx, drawables[2], color), // Right
			tintDrawable (ctx, drawables[3], color)  // Bottom
		               );
	}
	
	/**
	 * mutate() gives the wrapped drawable its own state, so the tint does not spread to other
	 * drawables loaded from the same resource. Callers must use the returned drawable; null comes
	 * back for a null context, a null drawable or a color id of 0.
	 */
	public static Drawable tintDrawable (Context ctx, Drawable drawable, @ColorRes int color)
	{
		if (ctx == null || drawable == null || color == 0) {return null;}
		
		final Drawable wrappedDrawable = DrawableCompat.wrap (drawable).mutate ();
		DrawableCompat.setTint (wrappedDrawable, ContextCompat.getColor (ctx, color));
		return wrappedDrawable;
	}
	
	/**
	 * Mutates the drawable associated with the given menu item.
	 */
	public static void tintIcon (Context ctx, MenuItem target, @ColorRes int color)
	{
		if (ctx == null || target == null || color == 0) {return;}
		// The tinted wrapper is set back on the item because it may be a different object from the
		// icon it wraps.
		Drawable icon = target.getIcon ();
		
		if (icon != null)
		{
			final Drawable wrappedDrawable = DrawableCompat.wrap (icon).mutate ();
			DrawableCompat.setTint (wrappedDrawable, ContextCompat.getColor (ctx, color));
			target.setIcon (wrappedDrawable);
		}
	}
	
	/**
	 * Tints the given ImageView with a color filter.
	 */
	public static void tintIcon (Fragment fragment, ImageView target, @ColorRes int color)
	{
		tintIcon (fragment.getActivity (), target, color);
	}
	
	@SuppressWarnings ("deprecation")
	public static void tintIcon (Context ctx, ImageView target, @ColorRes int color)
	{
		if (ctx == null || target == null || color == 0) {return;}
		
		// SRC_IN keeps the image's alpha and replaces its colors with the tint, so a shaped icon
		// becomes a solid silhouette in that color.
		int tintColor = ContextCompat.getColor (ctx, color);
		target.setColorFilter (new PorterDuffColorFilter (tintColor, PorterDuff.Mode.SRC_IN));
	}
	
	public static void tintIcon (Fragment fragment, ImageButton target, @ColorRes int color)
	{
		tintIcon (fragment.getActivity (), target, color);
	}
	
	@SuppressWarnings ("deprecation")
	public static void tintIcon (Context ctx, ImageButton target, @ColorRes int color)
	{
		if (ctx == null || target == null || color == 0) {return;}
		
		final int tintColor = ContextCompat.getColor (ctx, color);
		target.setColorFilter (new PorterDuffColorFilter (tintColor, PorterDuff.Mode.SRC_IN));
	}
	
	/**
	 * Removes any color filter from the given ImageView.
	 */
	@SuppressWarnings ("deprecation")
	public static void clearTint (ImageView target)
	{
		if (target != null) {target.setColorFilter (null);}
	}
	
	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5. With no context the dp
	 * value is returned as is.
	 */
	public static int dpToPixels (int dpSize, @Nullable Context ctx)
	{
		if (ctx != null)
		{
			float scale = ctx.getResources ().getDisplayMetrics ().density;
			return (int) (dpSize * scale + 0.5f);
		}
		else {return dpSize;}
	}
	
	public static int getColor (@Nullable Context ctx, @ColorRes int color)
	{
		// Falls back to black when there is no context or the id is 0.
		return ctx != null && color != 0 ? ContextCompat.getColor (ctx, color) : Color.BLACK;
	}
	
	public static boolean hasAndroidM ()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	public static boolean hasJellyBean ()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	public static boolean hasLollipop ()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public static boolean isLandscape (@Nullable Context ctx)
	{
		return ctx != null && ctx.getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public static boolean isPortrait (Context ctx)
	{
		return ctx.getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	public static boolean isTablet (Context context)
	{
		// Compares only the size bits of screenLayout, so both large and xlarge screens count as
		// tablets.
		return (context.getResources ().getConfiguration ().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Each constructor sets one source and leaves the other null; findView searches the activity's
	 * window when one is set, otherwise the view's subtree, and returns null when neither is set.
	 */
	private static class ViewFinder
	{
		private Activity activity;
		private View view;
		
		public ViewFinder (Activity activity)
		{
			this.activity = activity;
			this.view = null;
		}
		
		public ViewFinder (View view)
		{
			this.view = view;
			this.activity = null;
		}
		
		public View findView (int id)
		{
			if (activity != null) {return activity.findViewById (id);}
			else if (view != null) {return view.findViewById (id);}
			else {return null;}
		}
	}
}

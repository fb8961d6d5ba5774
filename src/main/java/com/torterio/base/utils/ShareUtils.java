/*
 * Reads and writes boolean flags in the context's default shared preferences, with one loader for
 * keys that default to true when unset and one for keys that default to false.
 */
package com.torterio.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ShareUtils
{
	public static void saveOptionBoolean(Context context, String key, boolean value)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(key, value);

		// commit writes synchronously and blocks the caller until the value is stored.
		editor.commit();
	}

	public static boolean loadOptionTrue(Context context, String key)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key, true);
	}

	public static boolean loadOptionFalse(Context context, String key)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key, false);
	}
}

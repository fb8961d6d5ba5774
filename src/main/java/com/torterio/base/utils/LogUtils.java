package com.torterio.base.utils;

import android.util.Log;

/**
 * Log helpers with a tag and a message; they forward to android.util.Log.
 */
public class LogUtils
{
	/**
	 * Nothing is filtered here, so every call reaches Log at its level.
	 */
	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg)
	{
		Log.w(tag, msg);
	}
}

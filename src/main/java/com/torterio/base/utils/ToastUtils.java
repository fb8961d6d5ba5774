/*
 * Shows a toast from a string resource id or from a literal string; alert uses the short duration
 * and alertL the long one, and each call makes and shows a new toast at once.
 */
package com.torterio.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils
{
	public static final void alert(Context context, int strId)
	{
		Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
	}

	public static final void alertL(Context context, int strId)
	{
		Toast.makeText(context, strId, Toast.LENGTH_LONG).show();
	}

	public static final void alert(Context context, String str)
	{
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public static final void alertL(Context context, String str)
	{
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}
}

package com.torterio.base.utils;

/**
 * String helpers.
 */
public class StringUtils
{
	/**
	 * Joins the string forms of its arguments, numbers included, in order.
	 */
	public static String buildString(Object... parts)
	{
		StringBuilder builder = new StringBuilder();
		for (Object part : parts)
		{
			// A null part is appended as the text "null", and no parts give an empty string.
			builder.append(part);
		}
		return builder.toString();
	}
}

package com.torterio.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torterio.base.NS;

import java.io.File;

/**
 * Helpers for the recording folder and file names.
 */
public class FileUtils
{
	/**
	 * Characters a file name can't hold.
	 */
	private static final String INVALID_FILENAME_CHARS = "\\/:*?\"<>|";

	/**
	 * The folder chosen in the settings, else the default one on the SD card.
	 */
	public static String getParentDir(Context context)
	{
		String dir = NS.loadOptionString(context, NS.PK_DIR_PATH);
		// isEmpty treats null and "" alike, so either one falls back to the default folder.
		if (TextUtils.isEmpty(dir))
		{
			dir = NS.SDCardPath + NS.DIR_RECORDER;
		}
		return dir;
	}

	public static String getSDCardParent()
	{
		// getParent returns null when the path has no parent part.
		return new File(NS.SDCardPath).getParent();
	}

	public static boolean isValidFilename(String filename)
	{
		// A null name throws here, and an empty name passes as valid.
		for (char c : filename.toCharArray())
		{
			if (c < ' ' || INVALID_FILENAME_CHARS.indexOf(c) >= 0)
			{
				return false;
			}
		}
		return true;
	}
}

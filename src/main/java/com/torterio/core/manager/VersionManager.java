/*
 * Provides one lazily created instance, also reachable through AppRuntime.getVersionManager, whose
 * version check takes the calling activity.
 */
package com.torterio.core.manager;

import com.torterio.base.activity.AdActivity;

public final class VersionManager implements IManager
{
	private static VersionManager INSTANCE;

	private VersionManager()
	{
	}

	public static VersionManager get()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new VersionManager();
		}

		return INSTANCE;
	}

    public void checkVersion(final AdActivity activity)
    {
    }

    private void showUpdateDialog(final AdActivity activity, final int serverCode, final int updateMode, final String updateContent)
    {
    }
}

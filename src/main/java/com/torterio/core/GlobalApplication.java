/*
 * Keeps the running application in a static field during onCreate so other code can reach its
 * context, and sets up notifications, the app locale and crash reporting at startup. get returns
 * null until onCreate has run. The version getters read this app's own package info and fall back
 * to an empty name or to code 0 if the lookup throws.
 */
package com.torterio.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.torterio.base.NS;
import com.torterio.recorder.helper.NotificationHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class GlobalApplication extends Application {

    private static GlobalApplication INSTANCE;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls below so anything they reach through get() already sees
        // this instance.
        INSTANCE = this;
        NotificationHelper.init();
        initLanguage();

        CrashReport.initCrashReport(getApplicationContext());
    }

    public static GlobalApplication get() {
        return INSTANCE;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public void initLanguage() {

        final Resources res = getResources();

        final Configuration config = res.getConfiguration();

        // The locale from NS replaces the locale in the current resource configuration, and
        // updateConfiguration applies it with the current display metrics.
        config.locale = NS.getLocale(this);

        final DisplayMetrics dm = res.getDisplayMetrics();

        res.updateConfiguration(config, dm);
    }

    public String getVersionName() {
        String versionName = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }


}

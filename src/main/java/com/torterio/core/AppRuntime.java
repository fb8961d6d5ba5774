/*
 * Gives one lazily created access point to the version and setting managers; each getter forwards
 * to that manager's own lazy singleton, so no state is kept here.
 */
package com.torterio.core;

import com.torterio.core.manager.SettingManager;
import com.torterio.core.manager.VersionManager;

public class AppRuntime {

    private static AppRuntime INSTANCE = null;

    private AppRuntime(){

    }

    public static AppRuntime get(){
        if(INSTANCE == null){
            INSTANCE = new AppRuntime();
        }

        return INSTANCE;
    }

    public VersionManager getVersionManager(){
        return VersionManager.get();
    }

    public SettingManager getSettingManager(){
        return SettingManager.get();
    }

}

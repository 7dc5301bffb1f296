/*
 * Holds an app name, an app id and an integer icon, all set once by the constructor; getAppIcon
 * boxes the int into an Integer.
 */
package com.belbetia.sdl_sync.common;

public class ConnectionConfig {
    private  String  appName;
    private  String  appId;
    private int appIcon;

    public ConnectionConfig(String appName,String appId ,int appIcon ) {
        this.appName = appName;
        this.appId = appId;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }
    public String getAppId() {
        return appId;
    }
    public Integer getAppIcon() {
        return appIcon;
    }
}

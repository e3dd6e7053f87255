/*
 * Read-only view of one installed app: its name, package, version code and name, and its
 * first-install and last-update times.
 */
package com.ixbenia.miguring.model;

/**
 * 已安装应用的信息。
 */
public class ApkInfo {
    // 应用名称
    private String appName;
    // 包名
    private String packageName;
    // 版本号
    private int versionCode;
    // 版本名称
    private String versionName;
    // 首次安装时间
    private long firstInstallTime;
    // 最后更新时间
    private long lastUpdateTime;

    /**
     * The getters return the fields as stored; unset strings read null and unset numbers read 0.
     */
    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

}

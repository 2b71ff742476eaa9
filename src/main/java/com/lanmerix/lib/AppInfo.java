package com.lanmerix.lib;

/**
 * Holds one installed app's identity fields and checks them against a fixed list of names and
 * package ids.
 */
public class AppInfo {
    String appName = "";
    String packageName = "";
    String versionName = "";
    int versionCode = 0;

    private boolean isSafe = true;

    public void print() {
    }

    /**
     * Any single substring match marks the app unsafe. The matches are case-sensitive and cover
     * appName or packageName only.
     */
    boolean IsSafe() {
        // isSafe is never set back to true, so once one call flags this instance, every later call
        // returns false.
        if (appName.contains("八门神器")) {
            isSafe = false;
        }
        if (packageName.contains("com.mc.sq")) {
            isSafe = false;
        }
        if (appName.contains("烧饼启动器")) {
            isSafe = false;
        }
        if (appName.contains("烧饼修改器")) {
            isSafe = false;
        }
        if (packageName.contains("com.sb.secret")) {
            isSafe = false;
        }
        if (appName.contains("gamekiller")) {
            isSafe = false;
        }

        if (packageName.contains("gamecheater")) {
            isSafe = false;
        }
        if (packageName.contains("gamehack")) {
            isSafe = false;
        }
        if (appName.contains("手机游侠")) {
            isSafe = false;
        }
        if (packageName.contains("com.saitsoft.gamecheater")) {
            isSafe = false;
        }

        if (appName.contains("泡椒游侠")) {
            isSafe = false;
        }
        if (appName.contains("葫芦侠")) {
            isSafe = false;
        }
        if (packageName.contains("com.huluxia.gametools")) {
            isSafe = false;
        }
        if (appName.contains("泡椒修改器")) {
            isSafe = false;
        }

        if (packageName.contains("com.paojiao.youxia")) {
            isSafe = false;
        }
        if (appName.contains("虫虫助手")) {
            isSafe = false;
        }

        return isSafe;
    }

}

/*
 * Wraps one installed package's label, package name, version and first signing certificate, and
 * tests it against a fixed list of label and package-name fragments. CheckInstalledApps builds one
 * of these for each package the PackageManager reports and signals the handler on the first match.
 * GetKeyHash reduces the signing certificate to a short digest that callers can compare against an
 * expected value.
 */
package com.lanmerix.lib;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppInfo {
    String appName = "";
    String packageName = "";
    String versionName = "";
    int versionCode = 0;

    private boolean isSafe = true;
    /**
     * Raw bytes of the first signing certificate, left null when the PackageInfo carries no
     * signatures, which makes GetKeyHash return "".
     */
    private byte[] signature;

    public AppInfo(PackageInfo info, PackageManager pm) {
        appName = info.applicationInfo.loadLabel(pm).toString();
        packageName = info.packageName;
        versionName = info.versionName;
        versionCode = info.versionCode;
        if (info.signatures != null && info.signatures.length > 0) {
            signature = info.signatures[0].toByteArray();
        }
    }

    /**
     * Sends message 103 to the handler when any installed app is not safe.
     */
    public static void CheckInstalledApps(PackageManager pm, Handler handler) {
        // The loop stops at the first package that fails, so a call sends at most one message
        // however many packages match.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (!new AppInfo(info, pm).IsSafe()) {
                handler.sendEmptyMessage(103);
                return;
            }
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Base64 of the SHA-1 of the first signing certificate; "" when the package carries none.
     */
    public String GetKeyHash() {
        if (signature == null) {
            return "";
        }
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(signature), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public void print() {
    }

    /**
     * isSafe starts true and is only ever set to false, so once any rule has matched, this call
     * and every later call on the same object return false. Each rule is a case-sensitive
     * substring test on the label or the package name. All rules run even after a match.
     */
    boolean IsSafe() {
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

        // Package-name fragments match anywhere in the name, so "gamehack" also matches a name
        // such as "x.gamehack.y".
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

/*
 * Runs the start-up integrity and update check for the game activity. StartCheckUpdate first
 * compares the signing-certificate hash with a fixed value; on a mismatch it shows a dialog whose
 * two buttons both end the process. Otherwise a worker thread requests the update server with the
 * current version code and maps the "type:message" reply to one of four update types. It then
 * posts the matching dialog or delayed continuation to the UI thread and asks the activity for the
 * purchase type. The game continues only through the listener's CheckUpdateFinished, and the
 * loading dialog lives in a static field shared by all instances.
 */
package com.lanmerix.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Base64;

import com.lanmerix.wc4.WC4Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class CheckUpdate {
    private static final String TAG = "CheckUpdate";
    private WC4Activity wc4Activity;
    private static final String CheckUpdateUrl = "https://www.game-studio.example/Games/WC4/Upgrade/official/";
    private static final String OfficialPage = "https://www.game-studio.example/Games/WC4/Download/?type=global";
    private static final String OfficialPageModify = "https://www.game-studio.example/Games/WC4/Download/?type=global";
    /**
     * Codes returned by GetUpdateType; NetError also covers any reply word it does not recognise.
     */
    private static final int Update_Type_NetError = -1;
    private static final int Update_Type_NoNew = 0;
    private static final int Update_Type_Normal = 1;
    private static final int Update_Type_Force = 2;
    /**
     * Connect and read timeouts in milliseconds (5000 each), also part of the loading dialog's
     * fallback hide time.
     */
    private static int mNetworkTime = 5 * 1000;
    /**
     * Milliseconds (2000) to wait before hiding the loading dialog and before CheckUpdateFinished
     * fires on the no-update and network-failure paths.
     */
    private static long mDialogDelay = 2 * 1000;
    /**
     * Static, so it is shared across instances; only LoadingDialog creates it and only
     * HideLoadingDialog clears it.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Set by StartCheckUpdate before the worker thread starts, since every continuing path calls
     * it.
     */
    private CheckUpdateFinishedListener mListener;


    public interface CheckUpdateFinishedListener {
        public abstract void CheckUpdateFinished();
    }

    public CheckUpdate(WC4Activity wc) {
        wc4Activity = wc;
        mProgressDialog = null;
    }

    public void StartCheckUpdate(CheckUpdateFinishedListener listener) {
        mListener = listener;
        boolean isOk = false;
        // 檢查是否修改過
        if (wc4Activity.apkInfo.GetKeyHash().equals("BKJ2fc/MpmAHGYvbX7qTPFQuaU0=")) {
            isOk = true;
        } else {
            // The dialog is built on the UI thread and cannot be cancelled, so only its two
            // buttons close it; both exit the process and the listener is never called on this
            // path.
            wc4Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder b = new AlertDialog.Builder(wc4Activity);
                    String message = new String(Base64.decode("5oKo55qE5a6J6KOd5YyF5LiN5a6M5pW077yM6KuL6YeN5paw5LiL6LyJ77yB".getBytes(), Base64.DEFAULT));
                    String title = new String(Base64.decode("5o+Q56S6".getBytes(), Base64.DEFAULT));
                    String not = new String(Base64.decode("6YCA5Ye6".getBytes(), Base64.DEFAULT));
                    String go = new String(Base64.decode("6YeN5paw5LiL6LyJ".getBytes(), Base64.DEFAULT));

                    b.setMessage(message);
                    b.setTitle(title);
                    b.setCancelable(false);
                    b.setPositiveButton(go, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            OpenBrowserLink(OfficialPageModify);
                            System.exit(0);
                            return;
                        }
                    });
                    b.setNegativeButton(not, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            System.exit(0);
                            return;
                        }
                    });
                    AlertDialog dial = b.create();
                    dial.show();
                    return;
                }
            });
        }
        if (isOk) {
            // The request runs off the main thread because Android rejects network calls made on
            // it.
            Thread thread = new Thread(FoundServer);
            thread.start();
        }
    }

    /**
     * Runs on the worker thread; RequestPurchaseType is called as soon as CheckForUpdate returns,
     * before the user has answered any dialog it posted.
     */
    private Runnable FoundServer = new Runnable() {
        public void run() {
            CheckForUpdate();
            wc4Activity.RequestPurchaseType();
            return;
        }
    };

    /**
     * Any exception in the request leaves httpsResp null, which becomes NetError. The dialog
     * choice sits in finally, so it runs whether the request succeeded or failed.
     */
    private void CheckForUpdate() {
        InputStream inputStream = null;
        HttpsURLConnection httpsURLConnection = null;
        int versionCode;
        versionCode = wc4Activity.apkInfo.getVersionCode();
        // This only posts to the UI thread, so the request may start before the dialog is visible.
        ShowLoadingDialog();
        String httpsResp = null;
        try {
            // The version code goes in the query, so version 12 adds "?versionCode=12". The system
            // property, when set, replaces the base address.
            String url = System.getProperty("wc4.update.url", CheckUpdateUrl) + "?versionCode=" + versionCode;
            httpsURLConnection = (HttpsURLConnection) ((new URL(url)).openConnection());
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setConnectTimeout(mNetworkTime);
            httpsURLConnection.setReadTimeout(mNetworkTime);
            httpsURLConnection.connect();
            inputStream = httpsURLConnection.getInputStream();
            httpsResp = convertStreamToString(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Hiding is delayed by mDialogDelay so the loading dialog stays up about two seconds
            // even after a fast reply.
            HideLoadingDialog(mDialogDelay);
            String resp = null;
            int type = Update_Type_Normal;
            if (httpsResp != null) {
                // The reply is expected as "type:message". For example, "forceUpdate:Please
                // update" gives Force with the message "Please update". Any text after a second
                // colon is dropped, and a reply with no message gives an empty one.
                String[] arrayResp = httpsResp.split(":");
                type = GetUpdateType(arrayResp[0]);
                resp = arrayResp.length > 1 ? arrayResp[1] : "";
            } else {
                type = Update_Type_NetError;
                resp = "發現更新";
            }
            switch (type) {
                case Update_Type_NoNew:
                    ShowNoNewUpdateDialog();
                    break;
                case Update_Type_Normal:
                    ShowFoundDialog(resp);
                    break;
                case Update_Type_Force:
                    ShowForceDialog(resp);
                    break;
                case Update_Type_NetError:
                default:
                    NetWorkFailed();
                    break;
            }

            // The stream may already have been closed by convertStreamToString. An IOException
            // here is only printed, after the dialog has already been posted.
            try {
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Matching is exact and case-sensitive. An empty reply splits to [""] and, like "ForceUpdate"
     * or "forceUpdate " with a trailing space, falls to default and gives NetError. The starting
     * value Normal is always replaced.
     */
    private int GetUpdateType(String strType){
        int type = Update_Type_Normal;
        switch (strType) {
            case "noNewUpdate":
                type = Update_Type_NoNew;
                break;
            case "forceUpdate":
                type = Update_Type_Force;
                break;
            case "foundUpdate":
                type = Update_Type_Normal;
                break;
            case "networkFailed":
                type = Update_Type_NetError;
                break;
            default:
                type = Update_Type_NetError;
                break;
        }
        return type;
    }
    /**
     * readLine strips line breaks, so "a\nb" becomes "ab". The stream is closed here even if
     * reading fails, and the failure is thrown on so that partial text is never returned.
     */
    public static String convertStreamToString(InputStream is) {
        // With no charset given, the reader uses the platform default, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The check runs on a worker thread while dialogs must be built on the UI thread, so this and
     * the other Show methods only post the real work.
     */
    private void ShowForceDialog(final String message) {
        wc4Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ForceUpdateDialog(message);
                return;
            }
        });
    }

    private void ShowFoundDialog(final String message) {
        wc4Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FoundUpdateDialog(message);
                return;
            }
        });
    }

    private void ShowNoNewUpdateDialog() {
        wc4Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoNewUpdateDialog();
                return;
            }
        });
    }

    /**
     * No dialog is shown here. After mDialogDelay the game continues through the listener. The
     * Handler is created inside the posted runnable, so it binds to the UI thread's looper.
     */
    private void NetWorkFailed() {
        wc4Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mListener.CheckUpdateFinished();
                        return;
                    }
                }, mDialogDelay);
                return;
            }
        });
    }

    private void ShowLoadingDialog() {
        wc4Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog();
                return;
            }
        });
    }

    /**
     * Both buttons end the process and the dialog cannot be cancelled, so a forced update never
     * reaches CheckUpdateFinished.
     */
    private void ForceUpdateDialog(final String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(wc4Activity);

        b.setMessage(message);
        b.setTitle("發現新版本");
        b.setCancelable(false);
        b.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                OpenBrowserLink(OfficialPage);
                System.exit(0);
                return;
            }
        });
        b.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                System.exit(0);
                return;
            }
        });
        AlertDialog dial = b.create();
        dial.show();

    }

    /**
     * Update opens the download page and exits. Cancel dismisses the dialog and lets the game
     * continue through the listener.
     */
    private void FoundUpdateDialog(final String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(wc4Activity);

        b.setMessage(message);
        b.setTitle("發現新版本");
        b.setCancelable(false);
        b.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                OpenBrowserLink(OfficialPage);
                System.exit(0);
                return;
            }
        });
        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
                mListener.CheckUpdateFinished();
                return;
            }
        });
        AlertDialog dial = b.create();
        dial.show();
    }

    /**
     * An existing dialog is reused. When one is newly shown, a fallback hide is scheduled after
     * 5000 + 2000 + 1000 = 8000 ms, so it still closes if the hide from CheckForUpdate never
     * comes.
     */
    private void LoadingDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(wc4Activity);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("正在檢查更新.....");
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
            HideLoadingDialog(mNetworkTime + mDialogDelay + 1000);
        }
    }

    /**
     * Two hides are normally scheduled. Whichever runs first dismisses the dialog and nulls the
     * field, so the other finds it null and does nothing, and the next LoadingDialog builds a
     * fresh one.
     */
    private void HideLoadingDialog(final long delay) {
        wc4Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        return;
                    }
                }, delay);
                return;
            }
        });
    }

    /**
     * No dialog is shown here. After mDialogDelay the game continues through the listener.
     */
    private void NoNewUpdateDialog() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                mListener.CheckUpdateFinished();
                return;
            }
        }, mDialogDelay);

    }

    /**
     * Every caller exits the process as soon as this returns.
     */
    private void OpenBrowserLink(final String Url) {
        ecNative.showWebsite(Url);
    }
}

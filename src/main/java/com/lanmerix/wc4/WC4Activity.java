/*
 * Hosts the game. onCreate stores this activity, its engine view, handler, WeChat pay helper and
 * event checker in static fields, which the static methods here and other classes read, so all of
 * them need onCreate to have run. It then unpacks the package's files into the files directory and
 * checks installed apps, and once the update check reports finished it calls
 * CheckIabEventFromServer(false). Purchase uses WeChat Pay if RequestPurchaseType found the WeChat
 * app, else Alipay if that app is installed; otherwise it sends message 105 to the handler.
 * Results and purchase info go to native code on the GL thread through queueEvent.
 */
package com.lanmerix.wc4;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanmerix.lib.AppInfo;
import com.lanmerix.lib.CheckUpdate;
import com.lanmerix.lib.ecDialog;
import com.lanmerix.lib.unzipAPK;
import com.lanmerix.promotion.ecIabEvent;
import com.lanmerix.wxpay.PrepareWxPay;

public class WC4Activity extends Activity {
	private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

	private static WC4Activity mActivity;
	public static ecGLSurfaceView mGLView;
	public static ecHandler mHandler;
	public static PrepareWxPay mWxPay;
	public static ecIabEvent mIabEvent;
	public static String SET_ORDER_ID = "";
	/**
	 * Stays false until RequestPurchaseType runs, so before that Purchase never chooses WeChat
	 * Pay.
	 */
	private static boolean mUseWxPay = false;

	public AppInfo apkInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mGLView = new ecGLSurfaceView(this);
		setContentView(mGLView);

		mHandler = new ecHandler(this);
		mWxPay = new PrepareWxPay(this);
		mIabEvent = new ecIabEvent(getApplicationInfo(), "WC4");
		try {
			// If the game's own package info can't be found, apkInfo stays null and startup goes
			// on.
			apkInfo = new AppInfo(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES), getPackageManager());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		unzipAPK.unZipFiles(getPackageResourcePath(), getFilesDir().getAbsolutePath() + "/");
		AppInfo.CheckInstalledApps(getPackageManager(), mHandler);

		// The event check runs only from this callback, so if the update check never finishes, no
		// event check is made.
		new CheckUpdate(this).StartCheckUpdate(new CheckUpdate.CheckUpdateFinishedListener() {
			public void CheckUpdateFinished() {
				mIabEvent.CheckIabEventFromServer(false);
			}
		});
	}

	/**
	 * Returns null until onCreate has run, like GetContext.
	 */
	public static Activity GetActivity() {
		return mActivity;
	}

	public static Context GetContext() {
		return mActivity;
	}

	/**
	 * Purchase reads the stored flag, so this must be called before Purchase for WeChat Pay to be
	 * used.
	 */
	public void RequestPurchaseType() {
		mUseWxPay = mWxPay.api.isWXAppInstalled();
	}

	/**
	 * orderId is stored before the channel is chosen. Example: with mUseWxPay false and no Alipay
	 * package, Purchase(4, "ALI0006") stores the id and only sends message 105.
	 */
	public static void Purchase(int productId, String orderId) {
		SET_ORDER_ID = orderId;
		if (mUseWxPay) {
			mWxPay.Pay(productId, orderId);
		} else if (!IsAppInstalled(ALIPAY_PACKAGE)) {
			mHandler.sendEmptyMessage(105);
		} else {
			mHandler.aliapy_iap(productId);
		}
	}

	/**
	 * Any installed version counts; getPackageInfo throws NameNotFoundException when the package
	 * is absent, which gives false.
	 */
	private static boolean IsAppInstalled(String packageName) {
		try {
			mActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * queueEvent runs the native call on the GL thread rather than on the caller's thread; final
	 * lets the Runnable capture result.
	 */
	public static void ResPurchase(final int result) {
		mGLView.queueEvent(new Runnable() {
			public void run() {
				ecNativeLib.nativeResPurchase(result);
			}
		});
	}

	public static void GetAppsFlyPurchaseInfo() {
		mGLView.queueEvent(new Runnable() {
			public void run() {
				ecNativeLib.nativeGetAppsFlyPurchaseInfo();
			}
		});
	}

	/**
	 * The dialog can't be cancelled, so its one button is the only way out, and it reports result
	 * 1 through ResPurchase.
	 */
	public void AlipayInstallDialog() {
		ecDialog.Builder b = new ecDialog.Builder(this);
		b.setMessage("请先安装支付宝，再进行支付！");
		b.setTitle("提示");
		b.setCancelable(false);
		b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ResPurchase(1);
			}
		});
		b.create().show();
	}

	/**
	 * type 1 picks the emulator message and any other value picks the cheat-tool message; the only
	 * button ends the process.
	 */
	public void EmulatorDisableDialog(int type) {
		ecDialog.Builder b = new ecDialog.Builder(this);
		b.setMessage(type == 1 ? "检测到模拟器，游戏无法运行！" : "检测到作弊工具，请卸载后再进入游戏！");
		b.setTitle("提示");
		b.setCancelable(false);
		b.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		b.create().show();
	}
}

/*
 * Fetches a promotion config over HTTPS on a background thread, passing the device serial and game
 * name in the query. A non-empty response is cached under the app's data directory. A non-purchase
 * check falls back to that cache when the fetch yields nothing. The resulting text, with the
 * stored order number and product id, is then queued to native code on the GL thread. Purchase
 * checks show a blocking progress dialog. Static helpers format the current time and compare two
 * time strings for expiry.
 */
package com.lanmerix.promotion;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;

import com.lanmerix.lib.ecDialog;
import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.wc4.WC4Activity;
import com.lanmerix.wc4.ecNativeLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class ecIabEvent {
	private static final String TAG = ecIabEvent.class.getSimpleName();
	private String mGameName;
	private static final String mIabEventUrl = "https://dl.gamevendor.example/promotion/iab_event/";
	private String mOrderNum = "";
	private int mProductId = 0;
	/**
	 * Static, so each constructor call overwrites the path shared by every instance. CheckIabEvent
	 * needs a constructor to have run first.
	 */
	private static String mSavePath;

	public ecIabEvent(ApplicationInfo ai, String gameName) {
		mGameName = gameName;
		mSavePath = ai.dataDir + File.separator + "ecPromotion";

		File destDir = new File(mSavePath);

		// mkdir does not create missing parents, so dataDir must already exist.
		if (!destDir.isDirectory() || !destDir.exists()) {
			destDir.mkdir();
		}
	}

	public void CheckIabEventFromServer(boolean isPurchase) {
		if (isPurchase) {
			new Thread(IabEventServer).start();
		} else {
			new Thread(IabEventServerSilence).start();
		}
	}

	public void SetOrderNum(String orderNum) {
		mOrderNum = orderNum;
	}

	public void SetProductId(int productId) {
		mProductId = productId;
	}

	private Runnable IabEventServer = new Runnable() {
		public void run() {
			CheckIabEvent(true);
		}
	};

	private Runnable IabEventServerSilence = new Runnable() {
		public void run() {
			CheckIabEvent(false);
		}
	};

	private void CheckIabEvent(final boolean isPurchase) {
		// Reaches native code unchanged when the fetch fails and no cache is used. A purchase
		// check never reads the cache.
		String content = "error";
		if (isPurchase) {
			ShowLoadingDialog();
		}
		InputStream is = null;

		HttpsURLConnection mURLConnection = null;
		String result = null;
		try {
			String sn = Build.SERIAL;
			String data = "?sn=" + sn + "&game=" + mGameName;
			// The system property "wc4.iabevent.url", if set, replaces the default base URL. The
			// query string is always appended.
			String url = System.getProperty("wc4.iabevent.url", mIabEventUrl) + data;
			ecLogUtil.ecLogDebug(TAG, url);

			mURLConnection = (HttpsURLConnection) new URL(url).openConnection();
			mURLConnection.setRequestMethod("GET");
			mURLConnection.setUseCaches(false);
			// Only the connect timeout is set here. Reading the response uses the connection's
			// default read timeout.
			mURLConnection.setConnectTimeout(5000);// 设置连接超时时间
			mURLConnection.connect();
			is = mURLConnection.getInputStream();
			result = convertStreamToString(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even for silent checks. The hide step does nothing while no dialog exists.
			HideLoadingDialog();
			if (mURLConnection != null) {
				mURLConnection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			File cacheFile = new File(mSavePath + File.separator + "iab_event.cfg");
			// An empty or failed response leaves any earlier cache file untouched.
			if (result != null && result.length() > 0) {

				FileOutputStream fos;
				try {
					fos = new FileOutputStream(cacheFile);
					fos.write(result.getBytes());
					fos.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				content = result;
			} else if (cacheFile.exists() && cacheFile.isFile() && !isPurchase) {
				ecLogUtil.ecLogDebug(TAG, "Read Cache File");
				content = getFileContent(cacheFile.toString());
			}
			// Order number and product id are captured now, so later setter calls cannot change
			// what the queued task sends.
			final String jsonContent = content;
			final String tempOrderNum = mOrderNum;
			final int tempProductId = mProductId;
			WC4Activity.mGLView.queueEvent(new Runnable() {
				public void run() {
					if (isPurchase) {
						ecNativeLib.nativeDecryptText(jsonContent, tempOrderNum, tempProductId);
					} else {
						// Silent checks always send product id 0.
						ecNativeLib.nativeDecryptText(jsonContent, tempOrderNum, 0);
					}
				}
			});
		}
	}

	public static void ShowExpiredDialog() {
		WC4Activity.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				ecDialog.Builder mError = new ecDialog.Builder(WC4Activity.GetContext());
				mError.setMessage("\"假日特惠\"活动已经结束！");
				mError.setTitle("提示");
				mError.setCancelable(false);
				mError.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				mError.create().show();
			}
		});
	}

	/**
	 * Created, shown, and cleared only inside runOnUiThread tasks, so it is touched on the UI
	 * thread.
	 */
	private ProgressDialog mProgressDialog;

	private void ShowLoadingDialog() {
		WC4Activity.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				LoadingDialog();
			}
		});
	}

	private void LoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(WC4Activity.GetContext());
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("请等待.....");
		}

		// A second show request while the dialog is visible neither restarts it nor starts another
		// timer.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();

			// 超时后自动关闭ProgressDialog
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(7000); // 沉睡7秒
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					HideLoadingDialog();
				}
			}).start();
		}
	}

	private void HideLoadingDialog() {
		WC4Activity.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Created inside a UI-thread task, so the delayed dismissal also runs on the UI
				// thread, 1 second later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							// Clearing the field makes the next LoadingDialog build a fresh
							// dialog.
							mProgressDialog = null;
						}
					}
				}, 1000);
			}
		});
	}

	/**
	 * Line breaks are dropped when lines are joined. A read IOException becomes a
	 * RuntimeException, which CheckIabEvent catches as a general Exception.
	 */
	private static String convertStreamToString(InputStream is) {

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
	 * Time is always formatted for the Asia/Shanghai zone, whatever the device zone is.
	 */
	public static String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		TimeZone tzone = TimeZone.getTimeZone("Asia/Shanghai");
		sdf.setTimeZone(tzone);
		// 获取当前时间
		Date date = new Date();
		String curTime = sdf.format(date);
		return curTime;
	}

	/**
	 * Both strings are parsed in the device's default zone. The result is true only when curTime
	 * is strictly later. A parse failure returns false, so the event is treated as not expired.
	 */
	public static boolean compareTime(String curTime, String endTime) {
		boolean isExpired = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		// 两个时间对象
		long curDateStr = 0;
		long endDateStr = 0;
		try {
			curDateStr = sdf.parse(curTime).getTime();
			endDateStr = sdf.parse(endTime).getTime();
			if (curDateStr > endDateStr) {
				isExpired = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isExpired;
	}

	/**
	 * Lines are decoded as UTF-8 and joined without breaks. If the file cannot be opened, the
	 * result is "", and if reading fails partway, the text read so far.
	 */
	private static String getFileContent(String filePath) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		String strLine = "";
		FileInputStream fis;
		try {
			fis = new FileInputStream(filePath);
			reader = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
			while ((strLine = reader.readLine()) != null) {
				sb.append(strLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}

/*
 * Provides shared helpers for the app's screens: Volley queues, a progress dialog, a file download
 * whose status is tracked through the system DownloadManager, opening the downloaded file, and
 * GB2312 URL encoding. fileDownLoad stores the download id in the default SharedPreferences and
 * registers a completion receiver. When the receiver fires, queryDownloadStatus reads that id,
 * closes the dialog, and on success passes saveFileName to OpenFile. The dialog from
 * openProgressDialog is hidden through mHandler after closeProgressDialog's 1 ms post. onDestroy
 * dismisses the dialog and removes the instance from the shared list.
 */
package com.valsafen.db;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cache.preferences.LDPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bugtags.library.Bugtags;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.HttpsStack;

import tool.MyIntent;

import widget.dialog.MboxProgressDialog;

/**
 * Base for the app's activities. It tracks every live instance in a shared static list and records
 * the time of each touch.
 */
public class BaseActivity extends Activity {

	private Timer timer;
	private final int fiveM = 300000;
	/**
	 * Each activity adds itself in onCreate and removes itself in onDestroy, and closeActivity calls
	 * finish on every entry in this list.
	 */
	private static List<Activity> mBaseActAry = new ArrayList<Activity>();
	private RequestQueue requestQueue;
	private RequestQueue httpsRequestQueue;
	private LDPreferences ldPreferences;
	protected Boolean isInvokCamera = false;
	private Boolean isForeground = true;
	private DownloadManager downloadManager;
	private SharedPreferences prefs;
	private String mimeString;
	/**
	 * Key in the default SharedPreferences for the pending download's id. While it is present,
	 * fileDownLoad checks that download's status instead of enqueueing a new one.
	 */
	private static final String DL_ID = "downloadId";
	/**
	 * Holds the name from the latest fileDownLoad call, and OpenFile receives it when the download
	 * succeeds. A second call before completion replaces the name that will be opened.
	 */
	private String saveFileName;
	/**
	 * Returns the application-wide queue that MyApplication builds in its onCreate, so all
	 * activities share one queue.
	 */
	public RequestQueue getRequestQueue() {
		return ((MyApplication) getApplication()).mQueue;
	}

	/**
	 * Builds the HTTPS queue with an HttpsStack on the first call and reuses it afterwards. Each
	 * activity instance owns its own queue.
	 */
	public RequestQueue getHttpsRequestQueue(){
		if (httpsRequestQueue == null) {
			HttpsStack hurlStack = new HttpsStack();
			httpsRequestQueue = Volley.newRequestQueue(this, hurlStack);
		}
		return httpsRequestQueue;
	}

	protected void setActionBarSupportNavigateUp() {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before any touch arrives, because dispatchTouchEvent writes through it on
		// every event.
		ldPreferences = new LDPreferences(this);
		mBaseActAry.add(this);


	}


	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);

	}

	protected  void InvokGesturePass(){
	}
	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();

	}


	/**
	 * Finishes every tracked activity, this one included. Each one leaves the list later, in its
	 * own onDestroy, not inside this loop.
	 */
	public void closeActivity(){
		for (Activity mActivity:mBaseActAry){
			mActivity.finish();
		}
	}


/**
 * Stores the current time in milliseconds as the recover time on every touch event, then hands the
 * event to Bugtags and to normal dispatch. The stored value therefore follows the latest touch.
 */
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	long currentTime = System.currentTimeMillis();
	ldPreferences.setRecoverTime(currentTime);

	Bugtags.onDispatchTouchEvent(this, ev);
	return super.dispatchTouchEvent(ev);
}
	/**
	 * Creates the dialog on first use and afterwards reshows the same instance if it is hidden. A
	 * call while it is already showing does nothing.
	 */
	public void openProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new MboxProgressDialog(this);
			progressDialog.show();
		} else if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Dismisses after a 1 ms delay: the runnable sends an empty message, and mHandler's
	 * handleMessage does the dismiss. The dialog object is kept, so the next openProgressDialog
	 * reshows it.
	 */
	public void closeProgressDialog() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 1);

	}

	private MboxProgressDialog progressDialog;
	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs the activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dismisses any dialog and drops the reference before leaving the shared list, so
		// closeActivity no longer reaches this instance.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		mBaseActAry.remove(this);
		super.onDestroy();
	}

	/**
	 * Scans running processes for one whose name equals this package and whose importance is
	 * foreground. A null process list or no match gives false.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}



	/**
	 * Tracks one download at a time: if an id is already stored under DL_ID, this call only checks
	 * that download's status. Either way, the completion receiver is registered on every call.
	 */
	public void fileDownLoad(final String urls,final String docid,final String userid,final String fileName) {
		this.saveFileName = fileName;
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (!prefs.contains(DL_ID)) {
			String url = "http://api.shop-service.example";
			Uri resource = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(resource);
			// Wi-Fi and mobile data are allowed, but roaming is not.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI| DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);

			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			// The MIME type comes from the extension of urls. For example, a value ending in
			// report.pdf gives pdf and then application/pdf, while an extension MimeTypeMap does
			// not know gives null.
			String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(urls);
			mimeString = mimeTypeMap.getMimeTypeFromExtension(fileExtensionFromUrl);
			request.setMimeType(mimeString);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			// Saves into the public external download directory under fileName, the same path
			// OpenFile builds when it opens the file.
			request.setDestinationInExternalPublicDir("/download/", fileName);
			request.setTitle(fileName);


			long id = downloadManager.enqueue(request);
			openProgressDialog();
			// commit writes synchronously, so the id is stored before queryDownloadStatus can read
			// it.
			prefs.edit().putLong(DL_ID, id).commit();
		} else {
			queryDownloadStatus();
		}
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Reacts to any download-complete broadcast. It reads the broadcast's id, but
	 * queryDownloadStatus looks up the id stored under DL_ID.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long downloadCompletedId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			queryDownloadStatus();
		}
	};

	/**
	 * Relies on prefs and downloadManager having been set by fileDownLoad. On success the file is
	 * opened and DL_ID is removed, which lets the next call enqueue its own file. On failure the
	 * download is removed and all default preferences are cleared, not just DL_ID, which lets the
	 * next call enqueue again.
	 */
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		// An empty cursor, or a status other than successful or failed such as running or pending,
		// changes nothing, and the cursor is still closed.
		if (c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));

			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				closeProgressDialog();
				prefs.edit().remove(DL_ID).commit();
				OpenFile(saveFileName);
				break;
			case DownloadManager.STATUS_FAILED:
				closeProgressDialog();
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				prefs.edit().clear().commit();
				break;
			}
		}
		c.close();
	}

	/**
	 * Chooses an opener by substring match anywhere in the name, checked in the order xls, mp4,
	 * jpg, doc, pdf, txt, and the first hit wins. So report.xlsx gets the Excel intent and
	 * notes.docx the Word intent. Each path is the external storage root plus /download/ plus the
	 * name, and any other name only shows a short toast.
	 */
	public void OpenFile(String filename) {
		if (filename.contains("xls")) {
			String SCAN_PATH = Environment.getExternalStorageDirectory()
					.toString()+"/download/" + filename;
			Intent it = MyIntent.getExcelFileIntent(SCAN_PATH);
			startActivity(it);
		} else if (filename.contains("mp4")) {
			String SCAN_PATH = Environment.getExternalStorageDirectory()
					.toString() + "/download/" + filename;
			Intent it = MyIntent.getVideoFileIntent(SCAN_PATH);
			startActivity(it);
		} else if (filename.contains("jpg")) {
			String SCAN_PATH = Environment.getExternalStorageDirectory()
					.toString() + "/download/" + filename;
			Intent it = MyIntent.getImageFileIntent(SCAN_PATH);
			startActivity(it);
		} else if (filename.contains("doc")) {
			String SCAN_PATH = Environment.getExternalStorageDirectory()
					.toString() + "/download/" + filename;
			Intent it = MyIntent.getWordFileIntent(SCAN_PATH);
			startActivity(it);
		} else if (filename.contains("pdf")) {
			String SCAN_PATH = Environment.getExternalStorageDirectory()
					.toString() + "/download/" + filename;
			Intent it = MyIntent.getPdfFileIntent(SCAN_PATH);
			startActivity(it);
		} else if (filename.contains("txt")) {
			Intent it = MyIntent.getTextFileIntent(Environment
					.getExternalStorageDirectory().toString() + "/download/"
					+ filename, true);
			startActivity(it);
		} else {
			Toast.makeText(this, "暂不支持此文件打开！请安装第三方软件打开。",
					Toast.LENGTH_SHORT).show();
		}
	}

	public String encodeGB(String value){
		String[] strings = value.split("/");
		for (int i = 1; i < strings.length; i++) {
			try {
				strings[i] = URLEncoder.encode(strings[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strings[0] = strings[0]+"/"+strings[i];
		}
		strings[0]=strings[0].replaceAll("\\+","%20");
		return strings[0];
	}


}

/*
 * Offers an update when a download URL is stored. checkver reads the URL from NDPreferences and
 * records in isNeedUpdate whether one exists. It shows at most one dialog at a time, and the
 * dialog's confirm button opens the URL with ACTION_VIEW.
 */
package tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cache.preferences.NDPreferences;

import com.android.volley.RequestQueue;

/**
 * 版本更新：服务器在返回头里给出新版本的下载地址（RequestManager把它存进NDPreferences），
 * 有地址时提示用户下载。
 */
public class UpdateManager {
    private Context mContext;
    private RequestQueue mQueue;
    private int mVersionCode;
    private boolean isShowDialog = false;
    /**
     * 1 when the last checkver call found a non-empty URL, otherwise 0; it stays 0 until checkver
     * first runs.
     */
    private int isNeedUpdate = 0;

    public UpdateManager(Context context, RequestQueue queue, int versionCode) {
        mContext = context;
        mQueue = queue;
        mVersionCode = versionCode;
    }

    public void checkver() {
        final String url = new NDPreferences(mContext).getUpgradeUrl();
        isNeedUpdate = url != null && url.length() > 0 ? 1 : 0;
        // isShowDialog blocks a second dialog while one is showing; the dismiss listener clears
        // it, so a later call can show the dialog again.
        if (isNeedUpdate == 1 && !isShowDialog) {
            isShowDialog = true;
            new AlertDialog.Builder(mContext).setTitle("发现新版本")
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The URL is captured when the dialog is built, so a URL stored
                            // afterwards does not change this button's target.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    })
                    .setNegativeButton("以后再说", null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isShowDialog = false;
                        }
                    }).show();
        }
    }

    public boolean getIsShowDialog() {
        return isShowDialog;
    }

    public int getIsNeedUpdate() {
        return isNeedUpdate;
    }
}

/*
 * Gives fragments the same helpers as the activity base: a progress dialog that is shown and later
 * dismissed through a handler, an HTTPS Volley queue built lazily, and Bugtags calls on resume and
 * pause. The queue lives until onDestroy, which stops it and clears the field.
 */
package com.valsafen.db;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bugtags.library.Bugtags;

import net.HttpsStack;

import widget.dialog.MboxProgressDialog;

public class BaseFragment extends Fragment {
    private RequestQueue requestQueue;
    private MboxProgressDialog progressDialog;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };
    /**
     * Uses getActivity() as the dialog context, so it needs an attached fragment. An existing
     * hidden dialog is reshown rather than replaced.
     */
    public void openProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new MboxProgressDialog(getActivity());
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Dismisses through a 1 ms delayed post that sends an empty message to mHandler, and the
     * dialog instance is kept for reuse.
     */
    public void closeProgressDialog() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 1);

    }

    private RequestQueue httpsRequestQueue;
    public RequestQueue getHttpsRequestQueue(){
        if (httpsRequestQueue == null) {
            HttpsStack hurlStack = new HttpsStack();
            httpsRequestQueue = Volley.newRequestQueue(getActivity(), hurlStack);
        }
        return httpsRequestQueue;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bugtags.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        Bugtags.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        // Stopping the queue and clearing the field lets a later getHttpsRequestQueue call build a
        // fresh one.
        if (httpsRequestQueue != null) {
            httpsRequestQueue.stop();
            httpsRequestQueue = null;
        }
        super.onDestroy();
    }
}

/*
 * Dispatches request results, delivered as Messages, to four empty hooks that subclasses override.
 * A SUCCESS message calls both success overloads with the bundled RequestBean, the response text
 * and the code from arg1. Any other what value takes the error path, which can hand the request to
 * the application for a relogin instead.
 */
package net;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valsafen.db.MyApplication;

public class NetHandler extends Handler {

    public static final int SUCCESS = 200;
    public static final int ERROR = 400;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Bundle bundle = null;
        String response = "";
        String error = "";
        RequestBean bean = null;
        // ERROR and any unknown what value share the error path.
        switch (msg.what) {
            case SUCCESS:
                bundle = msg.getData();
                response = bundle.getString("response");
                bean = (RequestBean) bundle.getSerializable("request_bean");
                // With NormalPostRequest this is the server's head code, which is 1 on success.
                int code = msg.arg1;
                success(bean, response);
                success(bean, response, code);
                break;
            case ERROR:
            default:
                int errcode = msg.arg1;
                SaveNetHandle mSaveHandle = null;
                bundle = msg.getData();
                bean = (RequestBean) bundle.getSerializable("request_bean");
                // Code 21 with a SaveNetHandle whose context is an Activity hands the bean and
                // this handler to the application's ReLogin and returns without calling the error
                // hooks. Without such a context, the error hooks run as usual.
                if(errcode == 21){
                    mSaveHandle = (SaveNetHandle) msg.obj;
                    if(mSaveHandle != null && mSaveHandle.context instanceof Activity){
                        Activity activity = (Activity) mSaveHandle.context;
                        // Precondition: the app's Application class must be MyApplication, or this
                        // cast throws.
                        MyApplication mApplication = (MyApplication) activity.getApplication();
                        mApplication.ReLogin(bean,this);
                        return;
                    }
                }
                error = bundle.getString("error");
                error(bean, error);
                error(bean,error,errcode);
                break;
        }
    }

    /**
     * Both overloads of each hook run for every result, so a subclass can override whichever one
     * it needs.
     */
    public void success(RequestBean bean, String response){

    }

    public void error(RequestBean bean,String error){

    }

    public void success(RequestBean bean, String response, int code){

    }

    public void error(RequestBean bean,String error,int code){

    }
}

/*
 * Turns a RequestBean into a Volley POST and reports the outcome as a Message to the handler given
 * at construction. The Message carries SUCCESS or ERROR in what, the bean plus the response or
 * error text in its Bundle, and a code in arg1. The response's head object decides which case
 * applies. Unless the sign-error branch cuts it short, the response is then written to
 * NDPreferences. A 403 head code clears local caches and shows a toast; that toast is a static
 * field shared by all instances and also guards that branch.
 */
package net;

import Model.HeadModel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cache.netcache.CacheTools;
import cache.preferences.LDPreferences;
import cache.preferences.NDPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsafen.db.R;

import java.util.HashMap;
import java.util.Map;

import log.MLog;

import tool.GsonUtils;

/**
 * 请求网络 自定义类
 */
public class RequestManager implements IRequestManager<String, RequestBean> {
    
    /**
     * 请求成功，返回结果有效
     */
    private static final int OK = 0;

    /**
     * 提示码，与OK一样按请求成功处理
     */
    private static final int ADVICE = 20001;
    
    /**
     * Head code that triggers handleSignError, but only while no toast has been stored yet.
     */
    private static final int SIGN_ERROR=403;
    
    
    /**
     * Context
     */
    private Context context;

    /**
     * Handler
     */
    private Handler handler;

    /**
     * 构造方法
     * 
     * @param	context
     */
    public RequestManager(Context context, Handler handler) {
        // Either may be null: a null handler suppresses all result messages, and a null context
        // makes saveCommonPreference do nothing.
        this.context = context;
        this.handler = handler;
    }
    
    /**
     * 保存公共配置信息
     * @param response
     */
    private void saveCommonPreference(String response) {
    	if (context == null) {
			return;
		}
		// Stores the head's code and upgrade url, so each response overwrites the values saved by
		// the previous one.
		HeadModel head = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
		if (head != null) {
			int code=head.getCode();
			String url=head.getUrl();
			NDPreferences preferences=new NDPreferences(context);
			preferences.setHttpCode(code);
			preferences.setUpgradeUrl(url);
		}
    }
	
	@Override
	public Request<String> buildRequest(final RequestBean bean) {
		
		MLog.d("post data====" + bean.getUrl() + bean.getBody());
        StringRequest request = new StringRequest(Request.Method.POST,
                bean.getUrl(), new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					
					MLog.d("response data====" + response);
					
                    if (handler != null) {
						
						Message msg = new Message();
						Bundle data = new Bundle();
						
						// A null parse result means no usable head, so the response is passed on
						// as SUCCESS with arg1 set to 100000 instead of a server code.
						HeadModel head= GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
						if (head==null) {
							msg.what = NetHandler.SUCCESS;
							data.putSerializable("request_bean", bean);
							data.putString("response", response);
							msg.setData(data);
							msg.arg1 = 100000;
							handler.sendMessage(msg);
						}else {
							
							int code=head.getCode();

							// Codes 0 and 20001 both count as success, and arg1 carries the server
							// code.
							if (code == OK || code == ADVICE) {
								msg.what = NetHandler.SUCCESS;
								data.putSerializable("request_bean", bean);
								data.putString("response", response);
								msg.setData(data);
								msg.arg1 = head.getCode();
								handler.sendMessage(msg);
							}else if(code == SIGN_ERROR && toast==null){
								handleSignError(code);
								return;
							}else {
								// Every other code becomes ERROR, with the head's msg as the error
								// text.
								msg.what = NetHandler.ERROR;
								data.putSerializable("request_bean", bean);
								data.putString("error", head.getMsg());
								msg.setData(data);
								msg.arg1 = head.getCode();
								handler.sendMessage(msg);
							}	
						}	
					}
                    // Runs even when handler is null, so preferences are updated whether or not
                    // anyone receives the message.
                    saveCommonPreference(response);
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError volleyError) {
                    if (handler != null) {
						Message msg = new Message();
						msg.what = NetHandler.ERROR;
						Bundle data = new Bundle();
						data.putSerializable("request_bean", bean);
						data.putString("error", volleyError.getMessage());
						msg.setData(data);
						// 未知错误，extra为0
						msg.arg1 = 0;
						handler.sendMessage(msg);
					}
				}
			}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Unchecked cast of the bean's body; infoRouter supplies a HashMap of strings,
				// which Volley sends as form parameters.
				return (Map<String, String>) bean.getBody();
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Accept", "application/json");
				header.put("Content-Type", "application/json; charset=UTF-8");
				return header;
			}
		};
        // 设置超时时间，不重试
        request.setRetryPolicy(new RetryPolicy() {
			
			@Override
			public int getCurrentTimeout() {
				// 120000 ms is a two-minute timeout. Because retry rethrows at once, a failed
				// attempt goes straight to onErrorResponse.
				return 120000;
			}
			
			@Override
			public int getCurrentRetryCount() {
				return 0;
			}
			
			@Override
			public void retry(VolleyError volleyError) throws VolleyError {
				throw volleyError;
			}
		});
        return request;
	}
	
	
	/**
	 * Shared by every RequestManager instance; while it stays non-null, 403 responses are routed
	 * as ordinary errors.
	 */
	public static Toast toast;
	
	/**
	 * 签名错误时清除本地缓存并提示
	 * @param errorcode
	 */
	private void handleSignError(int errorcode) {
		
		// Clears LDPreferences and the net cache before showing the sign_error string.
		if (errorcode==SIGN_ERROR) {
			//清除本地内存缓存
			new LDPreferences(context).clearLDPreferences();
			CacheTools.deleteCache(context);
			toast = Toast.makeText(context, context.getString(R.string.sign_error), Toast.LENGTH_SHORT);
			toast.show();
		}
		
	}
}

/*
 * Holds process-wide state and runs background networking for the app. onCreate builds the shared
 * Volley queue and its bitmap-cached ImageLoader, restores the bill list from its file cache, and
 * starts a handler loop that polls the win-info list every WININFO_BROADCAST_TIME seconds. Once
 * DefPublic.UserInfo is set, that loop also starts a second loop that sends keepToken every
 * KEEP_TOKEN_TIME seconds. These requests report to netHandler, which refreshes mWinInfoBroadcast
 * or, after a login response, sets DefPublic.UserInfo, replays the request saved by ReLogin, and
 * broadcasts the login and list actions.
 */
package com.valsafen.db;

import Model.HeadModel;
import Model.account.openLogin;
import Model.duobao.goodsList;
import Model.duobao.winInfoBroadcast;
import Model.duobao.winInfoBroadcastData;
import Model.my.userLogin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.widget.Toast;

import cache.file.LogWriter;
import cache.netcache.ListCacheFactory;
import cache.netcache.MapCacheFactory;
import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;
import net.fendarel.userRouter;

import org.json.JSONException;
import org.json.JSONObject;

import tool.GsonUtils;
import tool.Tools;

import widget.dialog.MboxProgressDialog;

public class MyApplication extends Application {
    private static final String TAG = MyApplication.class.getName();
    public ImageLoader mImageLoader;
    /**
     * Created once in onCreate. BaseActivity.getRequestQueue returns it, and every request method
     * here adds to it.
     */
    public RequestQueue mQueue = null;
    /**
     * onCreate swaps in an empty list when the cache yields none, so after onCreate it is non-null
     * unless reassigned.
     */
    public List<goodsList> mBillList = null;
    /**
     * Set once in onCreate from Tools.crossToken.
     */
    public String crossTokens = "";
    public LogWriter mLogWriter = null;
    private MboxProgressDialog progressDialog;
    /**
     * Dismisses and then cancels the application-level dialog, on the thread that created the
     * application.
     */
    private Handler mHandlerProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
				progressDialog.cancel();
			}
		}
	};
	private RequestQueue requestQueue;
	/**
	 * Set by the latest ReLogin call. A successful login response replays this request through
	 * reLoading, so a newer ReLogin replaces an earlier pending one.
	 */
	private NetHandler mOtherNetHandle;
	private RequestBean mBean;
	private RequestQueue httpsRequestQueue;


	public void closeProgressDialog() {

		mHandlerProgress.postDelayed(new Runnable() {

			@Override
			public void run() {
				mHandlerProgress.sendEmptyMessage(0);
			}
		}, 1);

	}

	/**
	 * If a dialog exists and is already showing, it is dismissed and a new one is created for the
	 * given context in its place.
	 */
	public void openProgressDialog(Context context) {
		if (progressDialog == null && context != null) {
			progressDialog = new MboxProgressDialog(context);
			progressDialog.show();
		} else if (!progressDialog.isShowing()) {
			progressDialog.show();
		}else {
			if (context != null) {
				progressDialog.dismiss();
				progressDialog=new MboxProgressDialog(context);
				progressDialog.show();
			}
		}
	}
    /**
     * Replaced as a whole on each parsed win-info response, and left unchanged when the data
     * element does not parse.
     */
    public List<winInfoBroadcastData> mWinInfoBroadcast = new ArrayList<>();
    /**
     * Routes responses by a substring of the request URL, handling /winInfoBroadcast, /userLogin
     * and /openLogin, and ignores other URLs.
     */
    private NetHandler netHandler = new NetHandler() {
        @Override
        public void success(RequestBean requestBean, String data) {
            if(requestBean.getUrl().contains("/winInfoBroadcast")) {
                winInfoBroadcast winfo = GsonUtils.gsonElement2Bean(data, "data", winInfoBroadcast.class);
                if (winfo != null) {
                    mWinInfoBroadcast.clear();
                    mWinInfoBroadcast.addAll(winfo.winList);
                }
            }else if(!requestBean.getUrl().contains("/winInfoBroadcast")){
                if(requestBean.getUrl().contains("/userLogin")){
                    HeadModel head = GsonUtils.gsonElement2Bean(data, "head", HeadModel.class);
                    // Only a parsed head leads further. The user data is then stored, the saved
                    // request is replayed with the new token, and the login broadcast goes out
                    // before the list broadcast.
                    if (head != null) {
						userLogin login = GsonUtils.gsonElement2Bean(data, "data", userLogin.class);
						DefPublic.UserInfo = login;
						reLoading(mBean, mOtherNetHandle);
						Intent intent = new Intent();
						intent.setAction(DefPublic.BROADCAST_LOGININ);
						sendBroadcast(intent);
						Intent listsIntent = new Intent();
						listsIntent.setAction(DefPublic.BROADCAST_LISTS);
						sendBroadcast(listsIntent);
					}
				}else if(requestBean.getUrl().contains("/openLogin")){
					HeadModel head = GsonUtils.gsonElement2Bean(data, "head", HeadModel.class);
					if (head != null) {
						openLogin login = GsonUtils.gsonElement2Bean(data, "data", openLogin.class);
						// The open-login payload nests the user record inside userInfo.
						DefPublic.UserInfo = login.userInfo;
						reLoading(mBean, mOtherNetHandle);
						Intent intent = new Intent();
						intent.setAction(DefPublic.BROADCAST_LOGININ);
						sendBroadcast(intent);
						Intent listsIntent = new Intent();
						listsIntent.setAction(DefPublic.BROADCAST_LISTS);
						sendBroadcast(listsIntent);
					}
                }
            }



        }

        // Errors from all these requests are dropped.
        @Override
        public void error(RequestBean requestBean, String errid, int code) {

        }
    };


    Handler handler = new Handler();
    /**
     * Reschedules itself right after sending the poll, so the next poll follows
     * WININFO_BROADCAST_TIME seconds later; a value of 30 gives a 30000 ms delay. While
     * DefPublic.isLoginKeep is true, the keep-alive loop is not started again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                winInfoBroadcast(getApplicationContext());
                handler.postDelayed(this, DefPublic.WININFO_BROADCAST_TIME*1000);
                if(DefPublic.UserInfo != null) {
                    if (!DefPublic.isLoginKeep) {
                        handlerkeepLogin.postDelayed(runnablekeepLogin, 0);
                        DefPublic.isLoginKeep = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };
    Handler handlerkeepLogin = new Handler();
    /**
     * Reposts itself every KEEP_TOKEN_TIME seconds whether or not a user is set. It sends
     * keepToken with the current token only while DefPublic.UserInfo is non-null.
     */
    Runnable runnablekeepLogin = new Runnable() {
        @Override
        public void run() {
            if(DefPublic.UserInfo != null) {
                keepToken(MyApplication.this, DefPublic.UserInfo.token);
            }
            handlerkeepLogin.postDelayed(this, DefPublic.KEEP_TOKEN_TIME*1000);
        }
    };
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The shared queue is built before the first poll, which the last line posts with no
        // delay.
        DefPublic.AppVersion=Tools.getVersion(getApplicationContext());
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        crossTokens= Tools.crossToken();
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
            // The loader checks MyImageCache for a URL before fetching it.
            mImageLoader = new ImageLoader(mQueue, new MyImageCache());
        }
        mBillList=getBillListCache();
        if(mBillList==null){
            mBillList=new ArrayList<>();
        }
        handler.postDelayed(runnable, 0);
    }

    /**
     * Scans linearly by goodsId and skips null entries. A null list or no match returns false.
     */
    public boolean haveBillListItem(int goodsId) {
        if (mBillList != null) {
            for (int i = 0; i < mBillList.size(); i++) {
                goodsList billItem = mBillList.get(i);
                if(billItem!=null&&billItem.goodsId==goodsId){
                    return true;
                }
            }

        }
        return false;
    }

    public int getBillListSize(){
        if(mBillList!=null){
            return mBillList.size();
        }
        return 0;
    }

    /**
     * Reads and writes share the cache key bill_list, and onCreate treats a null result as an
     * empty list.
     */
    public List<goodsList> getBillListCache(){
        ListCacheFactory<goodsList> billCache=new ListCacheFactory<>(this, "bill_list");
        return billCache.getList();
    }

    /**
     * Writes the whole list under bill_list. A null list only shows a short failure toast.
     */
    public void cacheBillListCache(){
        if(mBillList!=null){
            ListCacheFactory<goodsList> billCache=new ListCacheFactory<>(this, "bill_list");
            billCache.cacheList(mBillList);
        }else{
            Toast.makeText(getApplicationContext(),"清单列表保存失败！",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Loads the record stored under login_info straight into DefPublic.UserInfo, cast to
     * userLogin. cacheLoginCache writes that entry.
     */
    public void getLoginCache(){
        MapCacheFactory cacheFactory=new MapCacheFactory<>(this, "login_info");
        DefPublic.UserInfo = (userLogin) cacheFactory.getCacheValue("login_info");
    }


    /**
     * A null UserInfo leaves the stored entry as it was.
     */
    public void cacheLoginCache(){
        if(DefPublic.UserInfo!=null){
            MapCacheFactory cacheFactory=new MapCacheFactory<>(this, "login_info");
            cacheFactory.setCacheValue("login_info", DefPublic.UserInfo);
        }
    }

    /**
     * Gives whole seconds since the epoch as text, truncated: 5999 ms gives 5.
     */
    public String buildReqTime() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * Bounds memory by bytes, not by entry count. sizeOf counts row bytes times height, so a 100
     * by 100 ARGB_8888 bitmap weighs 400 times 100, which is 40000, against the 15 MiB limit of
     * 15728640.
     */
    class MyImageCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mCache;

        public MyImageCache() {
            int maxSize = 15 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }

    /**
     * Each request builder here wraps a router-built bean in a NormalPostRequest that reports to
     * netHandler, then queues it on mQueue.
     */
    private void winInfoBroadcast(Context context) {
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.winInfoBroadcast(), netHandler);
        mQueue.add(postReq.getReq());
    }

    private void keepToken(Context context,String token){
        userRouter userrouter = new userRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(userrouter.keepToken(token), netHandler);
        mQueue.add(postReq.getReq());
    }

    private void userLogin(Context context,String rLoginName, String rPasswd) {
        userRouter userrouter = new userRouter(this);
        NormalPostRequest postReq = new NormalPostRequest(userrouter.userLogin(rLoginName, rPasswd), netHandler);
        mQueue.add(postReq.getReq());
    }

    private void openLogin( int openType, String openId, String openTk, String nickName, String face, String sex){
        userRouter userrouter = new userRouter(this);
        NormalPostRequest postReq = new NormalPostRequest(userrouter.openLogin(openType,openId,openTk,nickName,face,sex), netHandler);
        mQueue.add(postReq.getReq());
    }

    /**
     * Replays the saved request with the fresh token. It decrypts the body's data field, sets
     * token in the JSON, re-encrypts and signs the new body, and sends it to the same URL with the
     * caller's original handler. Nothing is sent without a user and token, and the saved body must
     * be a Map holding the encrypted data string.
     */
    private void reLoading(RequestBean bean,NetHandler nethandle){
        if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null)
        {
            new userRouter(this);
            String data = (String) ((Map)bean.getBody()).get("data");
            Map<String, String> rebody = new HashMap<String, String>();
            String jsondata = Tools.decryptData(data);
            try {
                JSONObject objdata = new JSONObject(jsondata);
                objdata.put("token", DefPublic.UserInfo.token);
                rebody.put("data", Tools.encryptData(objdata.toString()));
                Tools.signValue(rebody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NormalPostRequest postReq = new NormalPostRequest(Tools.buildReqestBean(this, bean.getUrl(),rebody), nethandle);
            mQueue.add(postReq.getReq());

        }
    }
    private LDPreferences ldp = null;

    /**
     * Logs in again from stored credentials according to the login type, after saving the request
     * and handler that are replayed once netHandler sees the login succeed. The first type sends
     * the stored name and encrypted password only when the name is non-empty. The three open types
     * send openType 1, 2 or 3 with the stored open id, token, name, image and sex as text, and any
     * other type sends nothing.
     */
    public void ReLogin(RequestBean bean, NetHandler otherNetHandle){
        mOtherNetHandle = otherNetHandle;
        mBean = bean;
        ldp = new LDPreferences(this);
        DefPublic.LOGIN_TYPE = ldp.getLoginType();
        if (DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_FIRST) {
            String username = ldp.getUserName();
            if (username != null && username.length() > 0) {
                String username_pswd = ldp.getEncryptPswd();
                userLogin(this,username,username_pswd);
            }
        } else if(DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_WEIXIN) {
            String openid = ldp.getOpenID();
            String username = ldp.getOpenName();
            String userimg = ldp.getOpenImg();
            String access_token = ldp.getAccessToken();
            int sex = ldp.getOpenSex();
            openLogin(1, openid, access_token, username, userimg, sex+"");
        }  else if(DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_QQ) {
            String openid = ldp.getOpenID();
            String username = ldp.getOpenName();
            String userimg = ldp.getOpenImg();
            String access_token = ldp.getAccessToken();
            int sex = ldp.getOpenSex();
            openLogin(2, openid, access_token, username, userimg, sex+"");
        }  else if(DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_WEIBO) {
            String openid = ldp.getOpenID();
            String username = ldp.getOpenName();
            String userimg = ldp.getOpenImg();
            String access_token = ldp.getAccessToken();
            int sex = ldp.getOpenSex();
            openLogin(3, openid, access_token, username, userimg, sex+"");
        }
    }

    /**
     * Write failures are printed and not rethrown.
     */
    public void logWriterFile(String log){
        try {
            mLogWriter.print(log);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Base for the routers that build request data. It keeps the Context used to read device and
 * account details, and builds a query string of client parameters. It also stamps body maps with a
 * channel id, time stamp and MD5 digest, wraps 3DES encryption and decryption with the shared key,
 * and packs a URL and body into a RequestBean. Subclasses fill a body map, call signValue on it,
 * then pass it to buildReqestBean.
 */
package net.fendarel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import java.net.URLEncoder;
import java.util.Map;

import net.RequestBean;

import tool.MD5Util;
import tool.ThreeDESUtil;
import tool.Tools;

/**
 * @info 请求url  基类
 */
public class BaseRouter {

    /**
     * 版本号
     */
    public static final String CLIENT_VERSION = "v";
    /**
     * 手机标识
     */
    public static final String UA = "ua";
    /**
     * Imei
     */
    public static final String IMEI = "imei";
    /**
     * Imsi
     */
    public static final String IMSI = "imsi";
    /**
     * MAC
     */
    public static final String MAC = "mac";
    /**
     * 网络类型
     */
    public static final String NET_TYPE = "net";
    /**
     * 运营商
     */
    public static final String CARRIER_TYPE = "isp";
    /**
     * 用户id
     */
    public static final String UID = "eid";
    
    /**
     * 签名字段
     */
    public static final String SIGN = "sign";
    /**
     * 请求时间戳
     */
    public static final String CTS = "cts";
    /**
     * Context
     */
    private Context context;
    /**
     * 接口前缀
     */
    public static final String PREFIX_URL = "https://api.service.example";
    /**
     * H5前缀
     */
    public static final String H5_PREFIX_URL = "https://m.service.example/h5";
    /**
     * 服务器地址：所有接口url的前缀
     */
    public static String baseUrl = "https://api.mall.example";
    
    /**
     * The context must be non-null for createGetUrl, which reads the package manager, device
     * details and LDPreferences from it.
     */
    public BaseRouter(Context context) {
		this.context = context;
	}
    

	/**
     * 功能：创建get url
     *
     */
    public String createGetUrl(String time) {
        // Builds ?v=..&ua=&imei=..&imsi=..&mac=..&net=..&isp=..&eid=..&cts= in this fixed order;
        // for time 123 the string ends in &cts=123.
        StringBuffer request_url = new StringBuffer();
        // 请求参数
        request_url.append("?");
        /**
         * 版本号参数
         */
        request_url.append(CLIENT_VERSION);
        request_url.append("=");
        // 获取版本号
        PackageInfo info;
        // If the package can't be found, the stack trace is printed, v is left empty and building
        // continues.
        try {
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            String version = info.versionName;
            request_url.append(URLEncoder.encode(version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        request_url.append("&");
        /**
         * 手机标识
         */
        request_url.append(UA);
        request_url.append("=");
        // The ua value is always empty.
        request_url.append("");

        request_url.append("&");
        /**
         * 手机imei
         */
        request_url.append(IMEI);
        request_url.append("=");
        request_url.append(
                URLEncoder.encode(Tools.getDeviceId((context))));

        request_url.append("&");
        /**
         * 手机imsi
         */
        request_url.append(IMSI);
        request_url.append("=");
        request_url.append(URLEncoder.encode(Tools.getIMSI((context))));

        request_url.append("&");
        /**
         * mac
         */
        request_url.append(MAC);
        request_url.append("=");
        request_url.append(URLEncoder.encode(Tools.getMacAddress(context)));
        
        request_url.append("&");
        /**
         * 网络类型
         */
        request_url.append(NET_TYPE);
        request_url.append("=");
        // Network type, carrier, uid and time are appended as they are, without the URL encoding
        // applied to version, imei, imsi and mac.
        request_url.append(Tools.getNetType(context));

        request_url.append("&");
        /**
         * 运营商
         */
        request_url.append(CARRIER_TYPE);
        request_url.append("=");
        request_url.append(Tools.getCarrierType(context));

        request_url.append("&");
        /**
         * 用户id
         */
        request_url.append(UID);
        request_url.append("=");
        request_url.append(new LDPreferences(context).getUid());
        
        request_url.append("&");
        /**
         * 请求时间戳
         */
        request_url.append(CTS);
        request_url.append("=");
        request_url.append(time);
        
        return request_url.toString().trim();
    }

    /**
     * 向参数中加入签名字段
     * @param map
     * @return 始终为null
     */
	public String signValue(Map<String, String> map){
		// A null map is left untouched; otherwise any existing channelId, timeStamp or digest
		// entries are overwritten.
		String timeStamp = null;
		if (map!=null) {
			timeStamp = Tools.getFormateSystemTime();
			map.put("channelId", DefPublic.channelId);
			map.put("timeStamp", timeStamp);
			// The digest is the MD5 of channelId, timeStamp and the secret key joined in that
			// order. It does not depend on any other body field.
			String digest = MD5Util.generateMD5(DefPublic.channelId + timeStamp + DefPublic.screatKey);
			map.put("digest", digest);
		}
		return null;
	}

	
    public String encryptData(String json) {
    	String encrypted = "";
		try {
			// Appending an empty string turns a null argument into the text null before
			// encryption.
			json += "";
			encrypted = ThreeDESUtil.encryptThreeDESECB(json, DefPublic.screatKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty string is returned if encryption throws.
		return encrypted;
	}
    
    public String decryptData(String json) {
    	String decrypted = "";
		try {
			decrypted = ThreeDESUtil.decryptThreeDESECB(json, DefPublic.screatKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty string is returned if decryption throws.
		return decrypted;
	}
	
    
	/**
	 * 获取当前请求时间戳（秒）
	 * @return
	 */
	public String buildReqTime() {
		// Integer division drops the milliseconds, so 1999 ms gives 1.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
	
	/**
	 * 构造请求参数
	 */
	public RequestBean buildReqestBean(String url, Object obj) {
		// The bean also carries this router's Context alongside the url and body.
		RequestBean bean = new RequestBean();
		bean.setUrl(url);
		bean.setBody(obj);
		bean.setContext(context);
		return bean;
	}
}

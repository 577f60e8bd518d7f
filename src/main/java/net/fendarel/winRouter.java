/*
 * Builds request descriptions for the prize records, rankings, payment and home-data endpoints.
 * Each method calls buildReqTime, appends a path constant to baseUrl, encrypts a JSONObject into
 * the form field "data", passes the map to signValue, and returns buildReqestBean. Some methods
 * include token only when it passes a length check.
 */
package net.fendarel;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.RequestBean;

import org.json.JSONException;
import org.json.JSONObject;

public class winRouter extends BaseRouter {

    /**
     * Paths appended to the baseUrl inherited from BaseRouter.
     */
    public static final String userWinRecords = "/userWinRecords";
    public static final String winRankList = "/winRankList";
    public static final String dopay = "/dopay";
    public static final String h5pay = "/h5pay";
    public static final String payInfo = "/payInfo";
    public static final String baseInfo = "/baseInfo";
    public static final String loadFootImages = "/loadFootImages";

    public winRouter(Context context) {
        super(context);
    }

    /**
     *中外奖记录
     * @param isAll
     * @param pageNum
     * @param pageSize
     * @param token
     * @return
     */
    public RequestBean userWinRecords(int isAll,int pageNum,int pageSize,String token) {
        buildReqTime();
        String url = baseUrl + userWinRecords;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("isAll",isAll);
            jsob.put("token",token);
            jsob.put("pageNum",pageNum);
            jsob.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 中外奖排行榜
     * @param pageNum
     * @param pageSize
     * @param token
     * @return
     */
    public RequestBean winRankList(int pageNum,int pageSize,String token) {
        buildReqTime();
        String url = baseUrl + winRankList;
        JSONObject jsob = new JSONObject();
        try {
            // token is optional here. Strings of two characters or fewer are left out, so a caller
            // without a session can pass "". A null token throws a NullPointerException that is
            // not caught.
            if (token.length()>2) {
                jsob.put("token",token);
            }
            jsob.put("pageNum",pageNum);
            jsob.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 支付
     * @param token
     * @param price
     * @param clientType
     * @param payType
     * @param type
     * @return
     */
    public RequestBean dopay(String token,float price,int clientType,int payType,int type) {
        buildReqTime();
        String url = baseUrl + dopay;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("token",token);
            // price is widened from float to double by JSONObject.put, so 0.1f is serialized as
            // 0.10000000149011612. dopay sends clientType and type under their own key names,
            // unlike h5pay.
            jsob.put("price",price);
            jsob.put("clientType",clientType);
            jsob.put("payType",payType);
            jsob.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * h5支付
     * @param token
     * @param price
     * @param clientType 以 "type" 发送
     * @param payType
     * @param type 以 "childType" 发送
     * @return
     */
    public RequestBean h5pay(String token,float price,int clientType,int payType,int type) {
        buildReqTime();
        String url = baseUrl + h5pay;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("token",token);
            jsob.put("price",price);
            jsob.put("type",clientType);
            jsob.put("payType",payType);
            jsob.put("childType",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    public RequestBean payInfo(String token,String payId) {
        buildReqTime();
        String url = baseUrl + payInfo;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("token",token);
            // payId is sent as a JSON string, not as a number.
            jsob.put("payId",payId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 基本信息数据
     * @param token
     * @return
     */
    public RequestBean baseInfo(String token) {
        buildReqTime();
        String url = baseUrl + baseInfo;
        JSONObject jsob = new JSONObject();
        try {
            // The threshold here is more than four characters, stricter than the two used by
            // winRankList. With a shorter token the body is {}.
            if (token.length()>4) {
                jsob.put("token",token);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 加载底部图片
     * @return
     */
    public RequestBean loadFootImages() {
        buildReqTime();
        String url = baseUrl + loadFootImages;
        JSONObject jsob = new JSONObject();
        Map<String, String> params = new HashMap<String, String>();
        // The body is the empty object "{}", which is still encrypted and signed like any other
        // request.
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }




}

/*
 * Turns each endpoint's arguments into a RequestBean aimed at baseUrl plus one of the path
 * suffixes below, and hands that bean back to the caller. Every call builds a fresh JSONObject and
 * HashMap, so the only state shared between calls is what BaseRouter holds, such as baseUrl and
 * the time set by buildReqTime. Several methods leave optional fields out after a length or zero
 * test, so the server finds those keys absent rather than empty. Three methods send an empty
 * object, and goIndexlist sends bare text instead of JSON.
 */
package net.fendarel;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.RequestBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request for each mainRouter endpoint. Every method follows the same order: stamp the
 * request time, pack the arguments into one JSON object, pass its text through encryptData under the
 * single key "data", sign the map, then build the RequestBean. The signing step and the bean
 * builder belong to BaseRouter.
 */
public class mainRouter extends BaseRouter {
    /**
     * Hands the context straight to BaseRouter; mainRouter declares only static constants, so it
     * has no instance state of its own to set up.
     */
    public mainRouter(Context mContext) {
        super(mContext);
    }

    /*--------------------------------------请求url后缀-----------------------------------------------*/
    public static final String getindexlist="/index";//获取首页广告数据
    /**
     * Each suffix starts with a slash and is appended to baseUrl with no separator added; within
     * this class every constant is read by exactly one method.
     */
    public static final String winInfoBroadcast="/winInfoBroadcast";//中奖信息播报
    public static final String advertList="/advertList";//获取广告列表数据
    public static final String goodsRecords="/goodsRecords";//最新揭晓
    public static final String appLoadInfo="/appLoadInfo";//增加启动统计
    public static final String getClassification="/getClassification";//商品分类
    public static final String getGoods="/getGoods";//商品详情
    public static final String joinRecords="/joinRecords";//参与记录
    public static final String winHistory="/winHistory";//期数数据
    public static final String userBuyRecords="/userBuyRecords";//个人参与记录数据
    public static final String findGoods="/findGoods";//查找
    public static final String userStoreList="/userStoreList";//收藏列表
    public static final String storeGoods="/storeGoods";//收藏
    public static final String goodsOpen="/goodsOpen";//获取商品翻页数据
    public static final String delStoreGoods="/delStoreGoods";//删除收藏记录
    public static final String howToPlay = "/howToPlay";//获取游戏规则
    public static final String shoppingList = "/shoppingList";//购物清单
    public static final String goodsOpenWin = "/goodsOpenWin";//获取开奖结果
    public static final String winValue = "/winValue";//加载计算开奖结果所需数据
    public static final String advertProp = "/advertProp";//获取中奖弹出随机广告位
    public static final String initAdvInfo = "/initAdvInfo";//加载广告数据
    public static final String getDetails = "/getDetails";//详情数据
    public static final String getOrderDetail = "/getOrderDetail";//订单详情

    /*--------------------------------------接口-----------------------------------------------*/
    //获取首页广告数据
    public RequestBean goIndexlist(int index){
        buildReqTime();
        String url = baseUrl + getindexlist;
        Map<String, String> maps = new HashMap<>();
        // Unlike the other methods, this one sends the raw decimal text of index instead of a JSON
        // object. An index of 3 goes to encryptData as "3", not as {"index":3}.
        maps.put("data",encryptData(""+index));
        // signValue receives the same one-key map shape as in the JSON-based methods, so only the
        // plaintext inside "data" differs.
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //中奖信息播报
    public RequestBean winInfoBroadcast(){
        buildReqTime();
        // winInfoBroadcast here is the String field, not this method: Java keeps field and method
        // names apart, so the URL becomes baseUrl plus "/winInfoBroadcast". The same resolution
        // applies in every method that shares its constant's name.
        String url = baseUrl + winInfoBroadcast;
        // With no fields added, toString yields "{}", so encryptData receives that two-character
        // text.
        JSONObject jsonData=new JSONObject();
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //获取广告列表数据
    public RequestBean advertList(int sort,int sortType,int advertSite,int pageNum,int pageSize){
        buildReqTime();
        String url = baseUrl + advertList;
        JSONObject jsonData=new JSONObject();
        // A JSONException is only printed. The method then carries on and returns a bean holding
        // whatever keys were put before the exception.
        try {
            jsonData.put("sort",sort);
            jsonData.put("sortType",sortType);
            jsonData.put("advertSite",advertSite);
            jsonData.put("pageNum",pageNum);
            jsonData.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //最新揭晓
    public RequestBean goodsRecords(int pageNum,int pageSize,int Classifictionid){
        buildReqTime();
        String url = baseUrl + goodsRecords;
        JSONObject jsonData=new JSONObject();
        try {
            jsonData.put("pageNum",pageNum);
            jsonData.put("pageSize",pageSize);
            // A nonzero id, including a negative one, is sent as classifyId, and zero switches to
            // the isAll key. The value written under isAll is always 0, because that branch runs
            // only when the id is 0. For example, id 7 gives
            // {"pageNum":1,"pageSize":10,"classifyId":7}, while id 0 gives
            // {"pageNum":1,"pageSize":10,"isAll":0}.
            if (Classifictionid!=0){
                jsonData.put("classifyId",Classifictionid);
            }else {
                jsonData.put("isAll",Classifictionid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //商品分类
    public RequestBean getClassification(int moduleId){
        buildReqTime();
        String url = baseUrl + getClassification;
        JSONObject jsonData=new JSONObject();
        try {
            jsonData.put("moduleId",moduleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }

    //商品详情
    public RequestBean getGoods(int goodId,int issqu,String token){
        buildReqTime();
        String url = baseUrl + getGoods;
        JSONObject jsonData=new JSONObject();
        try {
            // goodId goes out under goodsId and issqu under issue, the same pair of keys the other
            // goods methods use.
            jsonData.put("goodsId",goodId);
            jsonData.put("issue",issqu);
            // org.json removes the key when put is given a null value, so a null token leaves
            // token out of the payload instead of sending it as null.
            jsonData.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //参与记录
    public RequestBean joinRecords(int goodid,int issqu,String lastDate,int pageNum,int pageSize){
        buildReqTime();
        String url = baseUrl + joinRecords;
        JSONObject jsonData=new JSONObject();
        try {
            jsonData.put("goodsId",goodid);
            jsonData.put("issue",issqu);
            // lastDate is sent only when it is longer than six characters, so "" or a short
            // placeholder leaves the key out. lastDate must not be null: length() is called on it,
            // and the resulting NullPointerException is not caught by the JSONException handler.
            if (lastDate.length()>6){
                jsonData.put("lastDate",lastDate);
            }
            jsonData.put("pageNum",pageNum);
            jsonData.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //期数数据
    public RequestBean winHistory(int goodid,int pageNum,int pageSize){
        buildReqTime();
        String url = baseUrl + winHistory;
        JSONObject jsonData=new JSONObject();
        try {
            jsonData.put("goodsId",goodid);
            jsonData.put("pageNum",pageNum);
            jsonData.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }

    //个人参与记录数据
    public RequestBean userBuyRecords(String token,int status,String useriId,int pageNum,int pageSize){
        buildReqTime();
        String url = baseUrl + userBuyRecords;
        JSONObject jsonData=new JSONObject();
        try {
            // token and userId are each sent only when longer than three characters, so an empty
            // string omits the key, while status, pageNum and pageSize are always sent. Neither
            // string may be null, because length() would throw and the exception would leave the
            // method uncaught.
            if (token.length()>3){
                jsonData.put("token",token);
            }
            jsonData.put("status",status);
            if (useriId.length()>3){
                jsonData.put("userId",useriId);
            }
            jsonData.put("pageNum",pageNum);
            jsonData.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //查找
    public RequestBean findGoods(int classidid,String searechs,int pageNum,int pageSize){
        buildReqTime();
        String url = baseUrl + findGoods;
        JSONObject jsonData=new JSONObject();
        try {
            // Only a positive classidid becomes classifyId, so 0 or a negative value sends no
            // classifyId key at all. keyWord is put every time, even when empty: classidid 0 with
            // an empty search gives {"keyWord":"","pageNum":1,"pageSize":20}.
            if (classidid>0){
                jsonData.put("classifyId",classidid);
            }
            jsonData.put("keyWord",searechs);
            jsonData.put("pageNum",pageNum);
            jsonData.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //收藏列表
    public RequestBean userStoreList(String token,String userId,int pageNum,int pageSize){
        buildReqTime();
        String url = baseUrl + userStoreList;
        JSONObject jsonData=new JSONObject();
        try {
            // Same three-character rule as userBuyRecords: a token or userId of length 3 or less
            // is left out, and null for either throws out of the method.
            if (token.length()>3){
                jsonData.put("token",token);
            }
            if (userId.length()>3){
                jsonData.put("userId",userId);
            }
            jsonData.put("pageNum",pageNum);
            jsonData.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //收藏
    public RequestBean storeGoods(int goodsid,int issqu,String token){
        buildReqTime();
        String url = baseUrl + storeGoods;
        JSONObject jsonData=new JSONObject();
        try {
            // The payload has the same three keys as getGoods; only the URL suffix differs.
            jsonData.put("goodsId",goodsid);
            jsonData.put("issue",issqu);
            jsonData.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //删除收藏
    public RequestBean delStoreGoods(int collid,String token){
        buildReqTime();
        String url = baseUrl + delStoreGoods;
        JSONObject jsonData=new JSONObject();
        try {
            // collid goes out as collectionId alongside the token, and no paging fields are sent.
            jsonData.put("collectionId",collid);
            jsonData.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }

    //加载计算开奖结果所需数据
    public RequestBean winValue(int goodid,int Issue){
        buildReqTime();
        String url = baseUrl + winValue;
        JSONObject jsonData=new JSONObject();
        try {
            jsonData.put("goodsId",goodid);
            jsonData.put("issue",Issue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //详情数据
    public RequestBean getDetails(String goodid,int Issue,String userID){
        buildReqTime();
        String url = baseUrl + getDetails;
        JSONObject jsonData=new JSONObject();
        try {
            // goodsId is a String here, so JSON writes it quoted. goodid "12" yields
            // "goodsId":"12", whereas int-based methods such as winValue yield "goodsId":12.
            jsonData.put("goodsId",goodid);
            jsonData.put("issue",Issue);
            jsonData.put("userId",userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    /**-------------------------------获取订单详情------------------------------------------*/
    public RequestBean getOrderDetail(String token){
        buildReqTime();
        String url = baseUrl + getOrderDetail;
        JSONObject jsonData=new JSONObject();
        try {
            // Whatever string is passed becomes the value of orderId, and no token key is sent.
            jsonData.put("orderId",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //获取游戏规则
    public RequestBean howToPlay(){
        buildReqTime();
        String url = baseUrl + howToPlay;
        // Same empty-object payload as winInfoBroadcast: encryptData receives "{}".
        JSONObject jsonData=new JSONObject();
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //获取开奖结果
    public RequestBean goodsOpenWin(int goodid,int Issue){
        buildReqTime();
        String url = baseUrl + goodsOpenWin;
        JSONObject jsonData=new JSONObject();
        try {
            // Same goodsId and issue pair as winValue; the two requests differ only in the suffix.
            jsonData.put("goodsId",goodid);
            jsonData.put("issue",Issue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //获取商品翻页数据
    public RequestBean goodsOpen(int goodid,int Issue,String token){
        buildReqTime();
        String url = baseUrl + goodsOpen;
        JSONObject jsonData=new JSONObject();
        try {
            // The threshold for token here is five characters, not the three used by
            // userBuyRecords and userStoreList. A token of length 4 or 5 is sent by those methods
            // but omitted here.
            if (token.length()>5){
                jsonData.put("token",token);
            }
            jsonData.put("goodsId",goodid);
            jsonData.put("issue",Issue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //购物清单
    public RequestBean shoppingList(JSONArray goodslist){
        buildReqTime();
        String url = baseUrl + shoppingList;
        JSONObject jsonData=new JSONObject();
        try {
            // The array is nested as a value, so toString writes its elements inline, as in
            // {"goodsList":[...]}.
            jsonData.put("goodsList",goodslist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //加载广告数据
    public RequestBean initAdvInfo(int advSite){
        buildReqTime();
        String url = baseUrl + initAdvInfo;
        JSONObject jsonData=new JSONObject();
        try {
            // The advSite argument is sent under the key type.
            jsonData.put("type",advSite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }
    //获取中奖弹出随机广告位
    public RequestBean advertProp(){
        buildReqTime();
        String url = baseUrl + advertProp;
        JSONObject jsonData=new JSONObject();
        Map<String, String> maps = new HashMap<>();
        maps.put("data",encryptData(jsonData.toString()));
        signValue(maps);
        return this.buildReqestBean(url, maps);
    }

    /**
     * 功能：用于请求启动信息
     */
    public RequestBean appLoadInfo(String sid,
                                   String deviceToken,
                                   int deviceType,
                                   String mobile,
                                   String imei,
                                   String imsi,
                                   String version,
                                   String userIP,
                                   String useriId,
                                   String appverson
    ){
        buildReqTime();
        String url = baseUrl + appLoadInfo;
        JSONObject jsonData=new JSONObject();
        try {
            // All ten arguments are sent: useriId becomes userId and appverson becomes appVersion,
            // while version keeps its own key. A null string argument is dropped from the JSON
            // rather than sent as null.
            jsonData.put("sid",sid);
            jsonData.put("deviceToken",deviceToken);
            jsonData.put("deviceType",deviceType);
            jsonData.put("mobile",mobile);
            jsonData.put("imei",imei);
            jsonData.put("imsi",imsi);
            jsonData.put("version",version);
            jsonData.put("userIP",userIP);
            jsonData.put("userId",useriId);
            jsonData.put("appVersion",appverson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        map.put("data",encryptData(jsonData.toString()));
        signValue(map);
        return buildReqestBean(url, map);
    }
}

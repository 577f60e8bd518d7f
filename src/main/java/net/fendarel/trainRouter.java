/*
 * Builds RequestBean objects for five endpoints under the /app path and returns them to the
 * caller. Each method stamps the time with buildReqTime, fills a fresh HashMap, runs signValue on
 * that map, then calls buildReqestBean with baseUrl plus the path. Every field value is a String,
 * and int arguments are turned into decimal text first.
 */
package net.fendarel;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.RequestBean;

/**
 * Unlike mainRouter, these endpoints send each argument as a separate plain form field and skip
 * encryptData. signValue therefore signs the individual fields rather than one "data" string.
 */
public class trainRouter extends BaseRouter {
    /*-----------------------------------------------------实例化信息----------------------------------------------------*/
    public trainRouter(Context mContext) {
        // Only forwards the context; the class holds no instance fields of its own.
        super(mContext);
    }

    /*--------------------------------------请求url后缀-----------------------------------------------*/
    public static final String recommendationtrainlist="/app/recommendationtrainlist";//推荐列表
    public static final String getapptrainlist="/app/getapptrainlist";//特惠列表
    public static final String traindetail="/app/traindetail";//特惠详情
    public static final String trainmemberdetail="/app/trainmemberdetail";//特惠个人信息
    public static final String addtrainmember="/app/addtrainmember";//特惠参加


    /*--------------------------------------接口-----------------------------------------------*/
    /**
     * 特惠列表
     * @param type 列表类型
     * @param pagenumber 页码
     * @param pagesize   多少个一页
     * @return
     */
    public RequestBean goGetapptrainlist(String type,String pagenumber,String pagesize){
        buildReqTime();
        // The path is a literal equal to the getapptrainlist constant rather than a read of it, so
        // editing the constant alone does not change this URL. The same holds in the four methods
        // below.
        String url = baseUrl + "/app/getapptrainlist";
        Map<String, String> maps = new HashMap<>();
        // The type argument is sent under the key classtype. The paging values go out exactly as
        // the caller's strings, such as "1" and "10".
        maps.put("classtype",type);
        maps.put("pagenumber",pagenumber);
        maps.put("pagesize",pagesize);
        signValue(maps);
        return buildReqestBean(url, maps);
    }
    /**
     * 推荐列表
     * @param id 数据id
     * @param pagenumber 页码
     * @param pagesize   多少个一页
     * @return
     */
    public RequestBean goRecommendationtrainlist(String id,String pagenumber,String pagesize){
        buildReqTime();
        String url = baseUrl + "/app/recommendationtrainlist";
        Map<String, String> maps = new HashMap<>();
        maps.put("id",id);
        maps.put("pagenumber",pagenumber);
        maps.put("pagesize",pagesize);
        signValue(maps);
        return buildReqestBean(url, maps);
    }
    /**
     * 特惠详情
     * @return
     */
    public RequestBean goTrainDetail(String id){
        buildReqTime();
        String url = baseUrl + "/app/traindetail";
        Map<String, String> maps = new HashMap<>();
        maps.put("id",id);
        signValue(maps);
        return buildReqestBean(url, maps);
    }
    /**
     * 特惠个人信息
     * @param id 数据id
     * @return
     */
    public RequestBean goTrainMemberDetail(String id){
        buildReqTime();
        String url = baseUrl + "/app/trainmemberdetail";
        Map<String, String> maps = new HashMap<>();
        maps.put("id",id);
        signValue(maps);
        return buildReqestBean(url, maps);
    }
    /**
     * 特惠参加
     * @return
     */
    public RequestBean goAddTrainMember(
            String certid,//证件号码
            String identityname,
            int sex ,//性别
            String phonenumber ,//电话
            int usetaxpaper,// 是否需要发票
            int paymethod,// 支付方式
            String postaddress,//邮寄地址
            String singledatelist,
            String doubledatelist,
            String breakfastdatelist,//早餐
            String lunchdatelist,//午餐
            String dinnerdatelist,//晚餐
            String id//数据ID
    ){
        buildReqTime();
        String url = baseUrl + "/app/addtrainmember";
        Map<String, String> maps = new HashMap<>();
        maps.put("certid",certid);
        maps.put("identityname",identityname);
        // int arguments become decimal text by string concatenation, so sex 1 is sent as "1"; the
        // same applies to usetaxpaper and paymethod.
        maps.put("sex",sex+"");
        maps.put("phonenumber",phonenumber);
        maps.put("usetaxpaper",usetaxpaper+"");
        maps.put("paymethod",paymethod+"");
        maps.put("postaddress",postaddress);
        maps.put("singledatelist",singledatelist);
        maps.put("doubledatelist",doubledatelist);
        maps.put("breakfastdatelist",breakfastdatelist);
        maps.put("lunchdatelist",lunchdatelist);
        maps.put("dinnerdatelist",dinnerdatelist);
        maps.put("id",id);
        // signValue runs only after all thirteen fields are in the map, so each of them is present
        // when it reads the map.
        signValue(maps);
        return buildReqestBean(url, maps);
    }
}

/*
 * Builds signed RequestBeans for the education news endpoints. Each method joins PREFIX_NEW_URL
 * with one of the path constants and fills a string map with paging or id fields. signValue then
 * adds channelId, timeStamp and digest, and buildReqestBean wraps the map with the router's
 * Context. RequestManager.buildRequest posts such a map as the request's form parameters.
 */
package net.fendarel;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.RequestBean;

public class infoRouter extends BaseRouter
{
	/**
	 * Every method in this class builds its URL from this prefix rather than from BaseRouter's
	 * PREFIX_URL or baseUrl.
	 */
	public static final String PREFIX_NEW_URL = "http://203.0.113.10/education";
	//商学院分专题推荐的所有文章
	public static final String recommendationlist="/app/recommendationlist";
	//商学院具体文章详情
	public static final String recommendationinfo="/app/recommendationinfo";
	//课程推荐
	public static final String informationfocuspics="/app/informationfocuspics";
	//商学院主页推荐
	public static final String indexrecommendationnews="/app/indexrecommendationnews";
	//行业主页列表
	public static final String indexindustrynews="/app/indexindustrynews";
	//院校主页列表
	public static final String indexcollegenews="/app/indexcollegenews";
	//VIP主页列表
	public static final String indexvipnews="/app/indexvipnews";
	//新闻资讯详情页
	public static final String appnewsdetail="/app/appnewsdetail";
	//新闻资讯评论列表
	public static final String getnewscommendlist="/app/getnewscommendlist";
	//新闻资讯添加评论
	public static final String addnewscomment="/app/addnewscomment";
	//TOP、点评专家
	public static final String getapptoptrainlist="/app/getapptoptrainlist";
	
	
	public infoRouter(Context context)
	{
		super(context);
	}
	
	/*============================================商学院资讯============================================================*/
	//商学院分专题推荐的所有文章
	public RequestBean goRecommendationlist(String pagenumber,
			String pagesize) {
		buildReqTime();
		// The url is PREFIX_NEW_URL followed by the recommendationlist path; pagenumber and
		// pagesize are put into the body exactly as given.
		String url = PREFIX_NEW_URL + recommendationlist;
		Map<String, String> body = new HashMap<String, String>();
		body.put("pagenumber", pagenumber);
		body.put("pagesize", pagesize);
		// signValue changes body in place; its null return is ignored, and the signed map itself
		// is what gets sent.
		signValue(body);
		return buildReqestBean(url, body);
	}
	//商学院具体文章详情
	public RequestBean goRecommenDationInfo(int id) {
		buildReqTime();
		String url = PREFIX_NEW_URL + recommendationinfo;
		Map<String, String> body = new HashMap<String, String>();
		// The int id is sent as its decimal string, so 42 becomes "42".
		body.put("id", String.valueOf(id));
		signValue(body);
		return buildReqestBean(url, body);
	}
	//课程轮播
	 public RequestBean goInformationfocuspics(String pagenumber,
	 String pagesize) {
	 buildReqTime();
	 // Same paging body as goRecommendationlist; only the endpoint path differs.
	 String url = PREFIX_NEW_URL + informationfocuspics;
	 Map<String, String> body = new HashMap<String, String>();
	 body.put("pagenumber", pagenumber);
	 body.put("pagesize", pagesize);
	 signValue(body);
	 return buildReqestBean(url, body);
	 }
	 //商学院分主页推荐
	 public RequestBean goIndexRecommendationNews(String pagenumber,
	 String pagesize) {
	 buildReqTime();
	 // Paging body identical to the other list calls, aimed at the home recommendation path.
	 String url = PREFIX_NEW_URL + indexrecommendationnews;
	 Map<String, String> body = new HashMap<String, String>();
	 body.put("pagenumber", pagenumber);
	 body.put("pagesize", pagesize);
	 signValue(body);
	 return buildReqestBean(url, body);
	 }
	
	 //行业主页列表
	 public RequestBean goIndexindustrynews(String pagenumber,
	 String pagesize) {
	 buildReqTime();
	 // Industry home list, with the same paging fields.
	 String url = PREFIX_NEW_URL + indexindustrynews;
	 Map<String, String> body = new HashMap<String, String>();
	 body.put("pagenumber", pagenumber);
	 body.put("pagesize", pagesize);
	 signValue(body);
	 return buildReqestBean(url, body);
	 }
	 //院校主页列表
	 public RequestBean goIndexcollegenews(String pagenumber,
	 String pagesize) {
	 buildReqTime();
	 // College home list, with the same paging fields.
	 String url = PREFIX_NEW_URL + indexcollegenews;
	 Map<String, String> body = new HashMap<String, String>();
	 body.put("pagenumber", pagenumber);
	 body.put("pagesize", pagesize);
	 signValue(body);
	 return buildReqestBean(url, body);
	 }
	 //VIP主页列表
	 public RequestBean goIndexvipnews(String pagenumber,
	 String pagesize) {
	 buildReqTime();
	 // VIP home list, with the same paging fields.
	 String url = PREFIX_NEW_URL + indexvipnews;
	 Map<String, String> body = new HashMap<String, String>();
	 body.put("pagenumber", pagenumber);
	 body.put("pagesize", pagesize);
	 signValue(body);
	 return buildReqestBean(url, body);
	 }
	 //聊聊详情页
	 public RequestBean goAppnewsdetail(String id) {
	 buildReqTime();
	 String url = PREFIX_NEW_URL + appnewsdetail;
	 Map<String, String> body = new HashMap<String, String>();
	 // Unlike goRecommenDationInfo, the id already arrives as a string and is sent under the same
	 // key, id.
	 body.put("id", id);
	 signValue(body);
	 return buildReqestBean(url, body);
	 }
	 //聊聊评论列表
	 public RequestBean goGetnewscommendlist(String id,String pagenumber,
	 String pagesize) {
		 buildReqTime();
		 String url = PREFIX_NEW_URL + getnewscommendlist;
		 Map<String, String> body = new HashMap<String, String>();
		 // Comments are selected by the news id together with the two paging fields.
		 body.put("id", id);
		 body.put("pagenumber", pagenumber);
		 body.put("pagesize", pagesize);
		 signValue(body);
		 return buildReqestBean(url, body);
	 }
	 //聊聊添加评论
	 public RequestBean goAddnewscomment(String id, String context ,String train_commend_id) {
	 buildReqTime();
	 String url = PREFIX_NEW_URL + addnewscomment;
	 Map<String, String> body = new HashMap<String, String>();
	 // Here the news id goes under the key news_id, not id as in the detail and comment-list
	 // calls.
	 body.put("news_id", id);
	 // context is the comment text, a String sent under the key context, not the Android Context
	 // held by BaseRouter.
	 body.put("context", context);
	 // train_commend_id is added only when it is non-null and non-empty, so an empty string leaves
	 // the key out entirely.
	 if (train_commend_id != null && train_commend_id.length()>0) {
		body.put("train_commend_id", train_commend_id); 
	}
	 signValue(body);
	 return buildReqestBean(url, body);
	 }
	
	 //TOP、点评专家
	 public RequestBean goGetapptoptrainlist(String pagenumber,
	 String pagesize) {
	 buildReqTime();
	 // Expert list, with the same paging fields as the other list calls.
	 String url = PREFIX_NEW_URL + getapptoptrainlist;
	 Map<String, String> body = new HashMap<String, String>();
	 body.put("pagenumber", pagenumber);
	 body.put("pagesize", pagesize);
	 signValue(body);
	 return buildReqestBean(url, body);
	 }
}

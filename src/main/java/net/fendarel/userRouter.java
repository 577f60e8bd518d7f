/*
 * Builds the request descriptions for the user-account API: login, registration, profile,
 * addresses, sign-ins, purchases, uploads, phone and password changes, feedback and token
 * keep-alive. Nearly every method follows the same sequence: call buildReqTime, append a path
 * constant to the inherited baseUrl, put the arguments into a fresh JSONObject, encrypt its text
 * into the single form field "data", pass the map to signValue, and return buildReqestBean(url,
 * params). The two social-login methods are the exception. They build a complete https URL with a
 * query string for an outside host and send an empty, unencrypted and unsigned params map.
 */
package net.fendarel;

import android.content.Context;

import cache.preferences.DefPublic;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.RequestBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own. Each method creates its own JSONObject and params map, so
 * per-call state here is limited to what buildReqTime sets in BaseRouter.
 */
public class userRouter extends BaseRouter {

    public static final String userWeixin =  "api.weixin.qq.com/sns/oauth2/access_token";
    public static final String userinfoWeixin =  "api.weixin.qq.com/sns/userinfo";
    /**
     * Each of these paths is appended directly to baseUrl, so a baseUrl ending in '/' would
     * produce '//' in the joined URL.
     */
    public static final String userLogin = "/userLogin";
    public static final String userLogout = "/userLogout";
    public static final String userRegister = "/userRegister";
    public static final String getUserInfo = "/getUserInfo";
    public static final String editUserInfo = "/editUserInfo";
    public static final String userAddrList = "/userAddrList";
    public static final String addUserAddr = "/addUserAddr";
    public static final String delAddr = "/delAddr";
    public static final String userBuy = "/userBuy";
    public static final String userSignList = "/userSignList";
    public static final String userSign = "/userSign";
    public static final String openLogin = "/openLogin";
    public static final String fileUpload = "/fileUpload";
    public static final String validateMobileCode = "/validateMobileCode";
    public static final String modifyMobile = "/modifyMobile";
    public static final String payList = "/payList";
    public static final String modifyPwd = "/modifyPwd";
    public static final String getLastClient = "/getLastClient";
    public static final String keepToken = "/keepToken";
    public static final String feedBack = "/feedBack";
    public static final String checkVerCode = "/checkVerCode";
    public static final String resetPwd = "/resetPwd";
    public static final String perfectPwd = "/perfectPwd";
    public static final String upload = "/upload";

    public userRouter(Context context) {
        super(context);
    }

    public RequestBean userLogin(String loginName,String password) {
        // buildReqTime runs before the payload is encrypted and signed, so whatever it records is
        // already set when encryptData and signValue run.
        buildReqTime();
        String url = baseUrl + userLogin;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("loginName",loginName);
            jsob.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        // The whole JSON body travels as one encrypted string under the key "data". signValue
        // receives the map with this entry already present.
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     *登出
     * @param token
     * @return
     */
    public RequestBean userLogout(String token) {
        buildReqTime();
        String url = baseUrl + userLogout;
        JSONObject jsob = new JSONObject();
        try {
            // A null token makes org.json remove the key instead of storing null, so the encrypted
            // body becomes {}.
            jsob.put("token",token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 用户注册
     * @param sid
     * @param validCode
     * @param username
     * @param password
     * @param regType
     * @return
     */
    public RequestBean userRegister(String sid,String validCode,String username,String password,int regType) {
        buildReqTime();
        String url = baseUrl + userRegister;
        JSONObject jsob = new JSONObject();
        try {
            // The validCode parameter is sent under the key "verCode", the same key checkVerCode,
            // modifyMobile and perfectPwd use.
            jsob.put("verCode",validCode);
            jsob.put("sid",sid);
            jsob.put("username",username);
            jsob.put("password",password);
            // regType is stored as a JSON number, not as a string.
            jsob.put("regType",regType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 获取用户信息
     * @param token
     * @return
     */
    public RequestBean getUserInfo(String token) {
        buildReqTime();
        String url = baseUrl + getUserInfo;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("token",token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 修改用户信息
     * @param token
     * @param mobile
     * @param email
     * @param username
     * @param sex
     * @param address
     * @param realName
     * @param identityCard
     * @param userLogo
     * @return
     */
    public RequestBean editUserInfo(String token,String mobile,String email,
                                    String username,String sex,String address,
                                    String realName,String identityCard,String userLogo) {
        buildReqTime();
        String url = baseUrl + editUserInfo;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("token",token);
            // Optional fields are sent only when long enough. mobile, email, address, identityCard
            // and userLogo need more than four characters, while username, sex and realName need
            // at least one. For example, mobile "1234" is dropped but "12345" is sent. Every
            // argument must be non-null, because length() on null throws a NullPointerException
            // that the JSONException handler does not catch.
            if (mobile.length()>4) {
                jsob.put("mobile",mobile);
            }
            if (email.length()>4) {
                jsob.put("email",email);
            }
            if (username.length()>0) {
                jsob.put("username",username);
            }
            if (sex.length()>0) {
                // sex must parse as an integer, or Integer.valueOf throws a NumberFormatException
                // out of the method. The value put on the next line is still the original string,
                // so "1" goes out as the JSON string "1", not the number 1.
                int isex= Integer.valueOf(sex);
                jsob.put("sex",sex);
            }
            if (address.length()>4) {
                jsob.put("address",address);
            }
            if (realName.length()>0) {
                jsob.put("realName",realName);
            }
            if (identityCard.length()>4) {
                jsob.put("identityCard",identityCard);
            }
            if (userLogo.length()>4) {
                jsob.put("userLogo",userLogo);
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
     * 地址列表
     * @param token
     * @return
     */
    public RequestBean userAddrList(String token) {
        buildReqTime();
        String url = baseUrl + userAddrList;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("token",token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 添加地址
     * @param addrId
     * @param token
     * @param provinceName
     * @param cityName
     * @param userName
     * @param mobile
     * @param addr
     * @return
     */
    public RequestBean addUserAddr(int addrId,String token,String provinceName,String cityName,String userName,String mobile,String addr) {
        buildReqTime();
        String url = baseUrl + addUserAddr;
        JSONObject jsob = new JSONObject();
        try {
            // addrId is included only when it is zero or greater. Passing -1 leaves the key out of
            // the body entirely.
            if (addrId>-1) {
                jsob.put("addrId",addrId);
            }
            jsob.put("token",token);
            // The body key is "proviceName", not the parameter name, and renaming it changes what
            // the server receives.
            jsob.put("proviceName",provinceName);
            jsob.put("cityName",cityName);
            jsob.put("userName",userName);
            jsob.put("mobile",mobile);
            jsob.put("addr",addr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 删除地址
     * @param addrId
     * @param token
     * @return
     */
    public RequestBean delAddr(int addrId,String token) {
        buildReqTime();
        String url = baseUrl + delAddr;
        JSONObject jsob = new JSONObject();
        try {
            // Unlike in addUserAddr, addrId is always sent here, including negative values.
            jsob.put("addrId",addrId);
            jsob.put("token",token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 签名列表
     * @param pageNum
     * @param pageSize
     * @param token
     * @return
     */
    public RequestBean userSignList(int pageNum,int pageSize,String token) {
        buildReqTime();
        String url = baseUrl + userSignList;
        JSONObject jsob = new JSONObject();
        try {
            // pageNum and pageSize are passed through as JSON numbers with no range check.
            jsob.put("pageNum",pageNum);
            jsob.put("pageSize",pageSize);
            jsob.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 签名
     * @param token
     * @return
     */
    public RequestBean userSign(String token) {
        buildReqTime();
        String url = baseUrl + userSign;
        JSONObject jsob = new JSONObject();
        try {

            jsob.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 微信登录 获取 access_token
     * @return
     */
    public RequestBean weixinAccessToken(String code) {
        buildReqTime();
        // code is URL-encoded before it is appended. URLEncoder.encode without a charset uses the
        // platform default encoding. The other query values come from DefPublic constants and are
        // concatenated directly.
        String url ="https://"+userWeixin+"?appid="+DefPublic.APP_ID_WEIXING+"&secret="+DefPublic.APP_SECRET_WEIXING+"&code="+URLEncoder.encode(code)+"&grant_type=authorization_code";
        // The params map stays empty and neither encryptData nor signValue is called. This
        // endpoint takes its arguments in the query string rather than in the encrypted data
        // field.
        Map<String, String> params = new HashMap<String, String>();
        return buildReqestBean(url, params);

    }

    /**
     * 微信登录 用户信息
     * @return
     */
    public RequestBean weixinUserinfo() {
        buildReqTime();
        // The access token and openid are read from DefPublic static fields at call time. Because
        // the method takes no arguments, callers must set those fields before calling it.
        String url ="https://"+userinfoWeixin+"?access_token="+DefPublic.WEI_XING_access_token+"&openid="+ DefPublic.WEI_XING_openid;
        Map<String, String> params = new HashMap<String, String>();
        return buildReqestBean(url, params);

    }

    /**
     * 第三方登录
     * @param type
     * @param openId
     * @param accessToken
     * @param nickName
     * @param face
     * @param sex
     * @return
     */
    public RequestBean openLogin(int type,String openId,String accessToken,
                                 String nickName,String face,String sex) {
        buildReqTime();
        String url = baseUrl + openLogin;
        JSONObject jsob = new JSONObject();
        try {

            // type goes out as a JSON number. sex is sent as a string, the same way editUserInfo
            // sends it.
            jsob.put("type",type);
            jsob.put("openId",openId);
            jsob.put("accessToken",accessToken);
            jsob.put("nickName",nickName);
            jsob.put("face",face);
            jsob.put("sex",sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    public RequestBean userBuy(double totalPrice, JSONArray buyList, String token) {
        buildReqTime();
        String url = baseUrl + userBuy;
        JSONObject jsob = new JSONObject();
        try {
            // A NaN or infinite totalPrice makes JSONObject.put throw a JSONException. That also
            // skips buyList and token, so the request is built with an empty body {}.
            jsob.put("totalPrice",totalPrice);
            // buyList is nested as a JSON array, not a string, so its elements appear inline
            // inside the encrypted body.
            jsob.put("buyList",buyList);
            jsob.put("token",token);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 文件上传
     * @param fileName
     * @param context
     * @param token
     * @param isGzip
     * @return
     */
    public RequestBean fileUpload(String fileName,String context,String token,int isGzip) {
        buildReqTime();
        String url = baseUrl + fileUpload;
        JSONObject jsob = new JSONObject();
        try {
            // context is sent exactly as the caller passes it; nothing here compresses or encodes
            // it. isGzip is sent as a plain number.
            jsob.put("fileName",fileName);
            jsob.put("context",context);
            jsob.put("token",token);
            jsob.put("isGzip",isGzip);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }


    /**
     * 根据手机号验证已存在否
     * @param mobile
     * @param type
     * @return
     */
    public RequestBean validateMobileCode(String mobile,int type) {
        buildReqTime();
        String url = baseUrl + validateMobileCode;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("mobile",mobile);
            // mobile is a string and type a JSON number. Neither is checked for length or range
            // here.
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
     * 修改手机号
     * @param mobile
     * @param verCode
     * @param oldPwd
     * @param token
     * @return
     */
    public RequestBean modifyMobile(String mobile,String verCode,String oldPwd,String token) {
        buildReqTime();
        String url = baseUrl + modifyMobile;
        JSONObject jsob = new JSONObject();
        try {
            // oldPwd is sent alongside the new mobile and verCode in the same encrypted body.
            jsob.put("mobile",mobile);
            jsob.put("verCode",verCode);
            jsob.put("oldPwd",oldPwd);
            jsob.put("token",token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 消费记录列表
     * @param token
     * @param pageNum
     * @param pageSize
     * @param type
     * @return
     */
    public RequestBean payList(String token,int pageNum,int pageSize,int type) {
        buildReqTime();
        String url = baseUrl + payList;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("token",token);
            // The order of keys put into the JSONObject does not affect what the server receives,
            // since it reads them by name.
            jsob.put("pageNum",pageNum);
            jsob.put("pageSize",pageSize);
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
     * 最后客户端获取
     * @param type
     * @return
     */
    public RequestBean getLastClient(int type) {
        buildReqTime();
        String url = baseUrl + getLastClient;
        JSONObject jsob = new JSONObject();
        try {

            // This is one of the requests that carries no token, so it can be built before login.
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
     * 修改密码
     * @param oldPwd
     * @param newPwd
     * @param token
     * @return
     */
    public RequestBean modifyPwd(String oldPwd,String newPwd,String token) {
        buildReqTime();
        String url = baseUrl + modifyPwd;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("oldPwd",oldPwd);
            jsob.put("newPwd",newPwd);
            jsob.put("token",token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * token 心跳
     * @param token
     * @return
     */
    public RequestBean keepToken(String token) {
        buildReqTime();
        String url = baseUrl + keepToken;
        JSONObject jsob = new JSONObject();
        try {

            // The body holds only the token, so a null token produces {} just as in userLogout.
            jsob.put("token",token);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 意见反馈
     * @param token
     * @param version
     * @param type
     * @param context
     * @return
     */
    public RequestBean feedBack(String token,String version,String type,String context) {
        buildReqTime();
        String url = baseUrl + feedBack;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("token",token);
            jsob.put("version",version);
            // Unlike the other type parameters in this class, type here is a string, so it is sent
            // as a JSON string.
            jsob.put("type",type);
            jsob.put("context",context);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 校验验证码是否正确
     * @param mobile
     * @param verCode
     * @return
     */
    public RequestBean checkVerCode(String mobile,String verCode) {
        buildReqTime();
        String url = baseUrl + checkVerCode;
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("mobile",mobile);
            jsob.put("verCode",verCode);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 重置密码
     * @param mobile
     * @param authKey
     * @param newPwd
     * @return
     */
    public RequestBean resetPwd(String mobile,String authKey,String newPwd) {
        buildReqTime();
        String url = baseUrl + resetPwd;
        JSONObject jsob = new JSONObject();
        try {
            // resetPwd sends no token. mobile and authKey take its place in the body.
            jsob.put("mobile",mobile);
            jsob.put("authKey",authKey);
            jsob.put("newPwd",newPwd);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }

    /**
     * 绑定手机号，并设置密码
     * @param token
     * @param mobile
     * @param verCode
     * @param pwd
     * @return
     */
    public RequestBean perfectPwd(String mobile,String verCode,String pwd,String token) {
        buildReqTime();
        String url = baseUrl + perfectPwd;
        JSONObject jsob = new JSONObject();
        try {
            // The signature takes token last, after mobile, verCode and pwd, even though the
            // javadoc lists it first. Callers must follow the signature order.
            jsob.put("token",token);
            jsob.put("mobile",mobile);
            jsob.put("verCode",verCode);
            jsob.put("pwd",pwd);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", encryptData(jsob.toString()));
        signValue(params);
        return buildReqestBean(url, params);

    }



}

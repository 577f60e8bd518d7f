/*
 * Carries the head part of a server reply. Gson's SerializedName maps the JSON keys code and msg
 * onto the private fields returnCode and error. The fields token, loginid, userinfoid and url map
 * by their own names. Callers reach every field only through its getter and setter, and each of
 * those just copies the value in or out.
 */
package Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Project HeadModel <BR>
 * <p>
 * Description  http封装头数据 <BR>
 */
public class HeadModel extends BaseModel implements Serializable {
    /**
     * Exposed through getCode/setCode; the reply names it "code".
     */
    @SerializedName("code")
    private int returnCode;
    /**
     * Exposed through getMsg/setMsg; the reply names it "msg".
     */
    @SerializedName("msg")
    private String error;
    private String token;
    /**
     * Like the other int fields, this stays 0 when the reply does not carry it.
     */
    private int loginid;
    private int userinfoid;
    private String url;


    public int getCode() {
        return returnCode;
    }

    public void setCode(int code) {
        this.returnCode = code;
    }

    public String getMsg() {
        return error;
    }

    public void setMsg(String msg) {
        this.error = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginid() {
        return loginid;
    }

    public void setLoginid(int loginid) {
        this.loginid = loginid;
    }

    public int getUserinfoid() {
        return userinfoid;
    }

    public void setUserinfoid(int userinfoid) {
        this.userinfoid = userinfoid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

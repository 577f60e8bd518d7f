/*
 * A serializable holder for a request's URL, body and Context; because the Context is transient,
 * it is null after the bean is deserialized.
 */
package net;

import android.content.Context;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一次请求的描述：url、请求体（签过名的参数Map）和发起请求的Context
 */
public class RequestBean implements Serializable {
    private String url;
    private Object body;
    private transient Context context;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 请求体的JSON形式，POST给服务器
     */
    public JSONObject getJsonBody() {
        // Requires body to be a Map; any other non-null type makes the cast throw
        // ClassCastException.
        return new JSONObject((Map) body);
    }
}

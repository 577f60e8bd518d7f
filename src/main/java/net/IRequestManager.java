/*
 * Declares how a request description of type B becomes a Volley request whose response type is T.
 */
package net;

import com.android.volley.Request;

public interface IRequestManager<T, B> {
    /**
     * 提供获取请求的方法
     */
    public Request<T> buildRequest(B b);
}

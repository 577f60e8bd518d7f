/*
 * A Volley POST request whose body comes from an HttpEntity that a subclass supplies through
 * getHttpEntity. getBody writes that entity into a byte array. The reply is decoded to a string
 * and handed to the listener when Volley delivers it.
 */
package net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * 上传文件用的POST请求，请求体是子类给出的multipart实体
 */
public class MultipartRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
    }

    /**
     * 请求体，由子类构建
     */
    protected HttpEntity getHttpEntity() {
        // With this default, getBody returns null, so the POST goes out with no body.
        return null;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        HttpEntity entity = getHttpEntity();
        if (entity == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            // A write failure is reported as AuthFailureError, the only checked exception getBody
            // may throw.
            throw new AuthFailureError("multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the Content-Type header, or UTF-8 when none is given; an
            // unsupported charset name drops to the platform default below.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}

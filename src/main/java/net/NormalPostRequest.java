/*
 * Builds a Volley JSON POST request from a RequestBean and routes its outcome to a NetHandler as
 * Messages. A reply counts as success only when its "head" element has code 1. Other head codes
 * and transport failures are sent as ERROR messages with the code in arg1 and a SaveNetHandle in
 * obj, which NetHandler uses to start a relogin. The request is only built here; getReq() hands it
 * out.
 */
package net;

import Model.HeadModel;

import android.os.Bundle;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tool.GsonUtils;

public class NormalPostRequest {

    private Map<String, String> mMap;
    private NetHandler handler;
    private RequestBean bean;
    private SaveNetHandle mSaveHandle;

    public JsonRequest<JSONObject> getReq() {
        return jsonRequest;
    }

    private JsonRequest<JSONObject> jsonRequest;

    /**
     * JsonObjectRequest 返回的是JSONObject格式
     *
     */
    public NormalPostRequest(RequestBean requestBody, NetHandler netHandler) {

        handler = netHandler;
        bean = requestBody;
        // SaveNetHandle carries the handler and the request's context so NetHandler can start a
        // relogin for this request.
        mSaveHandle = new SaveNetHandle();
        mSaveHandle.netHandler = netHandler;
        mSaveHandle.context = requestBody.getContext();
        jsonRequest = new MyJsonRequest(com.android.volley.Request.Method.POST, requestBody.getUrl(), requestBody.getJsonBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String response = jsonObject.toString();
                        if (handler != null) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            // Only the "head" element is parsed into HeadModel; on success the
                            // handler still receives the full JSON text.
                            HeadModel headModel = GsonUtils.gsonElement2Bean(response,"head",HeadModel.class);
                            // Code 1 means success. Any other value, such as 21, goes out as ERROR
                            // with the server's message and that code.
                            if(headModel.getCode() == 1){
                                msg.what = NetHandler.SUCCESS;
                                bundle.putSerializable("request_bean", bean);
                                bundle.putString("response", response);
                                msg.setData(bundle);
                                msg.arg1 = headModel.getCode();
                                msg.obj = mSaveHandle;
                                handler.sendMessage(msg);
                            }else {
                                msg.what = NetHandler.ERROR;
                                bundle.putSerializable("request_bean", bean);
                                bundle.putString("error", headModel.getMsg());
                                msg.setData(bundle);
                                msg.arg1 = headModel.getCode();
                                msg.obj = mSaveHandle;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String error = volleyError.getMessage();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                msg.what = NetHandler.ERROR;
                bundle.putSerializable("request_bean", bean);
                bundle.putString("error", error);
                msg.setData(bundle);
                // Transport failures always carry code 404, whatever the actual HTTP status, so
                // they never trigger the code-21 relogin.
                msg.arg1 = 404;
                msg.obj = mSaveHandle;
                handler.sendMessage(msg);
            }
        }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns only these two JSON headers, an Accept header and a Content-Type header.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
    }


    public NormalPostRequest(String url, String requestBody
            , com.android.volley.Response.Listener<JSONObject> listener
            , com.android.volley.Response.ErrorListener errorListener) {

    }

}

/*
 * Builds Volley multipart upload requests for a RequestBean whose body maps part names to
 * MultiRequestBody entries, each either a text value or a file path. Results are not returned
 * directly. The listeners pack the bean and the response text or error message into a Message and
 * send it to the Handler given at construction, using NetHandler's SUCCESS and ERROR codes. The
 * entity and the Content-Type header share one fixed boundary string.
 */
package net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import log.MLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class MultipartRequestManager implements IRequestManager<String,RequestBean> {

    private Context context;
    private Handler handler;

    public MultipartRequestManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public Request<String> buildRequest(final RequestBean bean) {
        // 网络请求服务
        MultipartRequest request = new MultipartRequest(bean.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MLog.d("response=====" + response);

                        // The bean travels in the bundle so the handler can tell which request
                        // this result answers.
                        Message msg = new Message();
                        msg.what = NetHandler.SUCCESS;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("request_bean", bean);
                        bundle.putString("response", response);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MLog.d("response error=====" + volleyError.getMessage());

                // arg1 is never set here and stays 0, so NetHandler's error path never takes its
                // code-21 relogin branch for these requests.
                Message msg = new Message();
                msg.what = NetHandler.ERROR;
                Bundle bundle = new Bundle();
                bundle.putSerializable("request_bean", bean);
                bundle.putString("error", volleyError.getMessage());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
        ) {
            @Override
            protected HttpEntity getHttpEntity() {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                // This boundary must match the one announced in getBodyContentType(), or the
                // receiver cannot split the parts.
                String BOUNDARY = "-------****-------";
                builder.setBoundary(BOUNDARY);
                // Precondition: the bean body must be this map type; anything else fails here with
                // a ClassCastException.
                Map<String, MultiRequestBody> requestBodies = (Map<String, MultiRequestBody>) bean.getBody();
                Iterator<String> iterator = requestBodies.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Type 0 is sent as a UTF-8 text field, and any other type is treated as a
                    // file path.
                    if (requestBodies.get(key).getType() == 0) {
                        builder.addTextBody(key, requestBodies.get(key).getBoby(), ContentType.create("text/plain", "UTF-8"));
                    } else {
                        String filePath = requestBodies.get(key).getBoby();
                        File file = new File(filePath);
                        // Missing files are skipped without error. An existing file is added under
                        // the part name "filename" with an image/jpeg type, whatever its key.
                        if (file.exists()) {
                            builder.addPart("filename", new FileBody(file,
                                    ContentType.create("image/jpeg"), file.getName()));
                        }
                    }
                }
                return builder.build();
            }

            @Override
            public String getBodyContentType() {
                String BOUNDARY = "-------****-------";
                return "multipart/form-data; boundary=" + BOUNDARY;
            }

        };
        return request;
    }

    /**
     * One part of a multipart body: a type flag plus either a text value or a file path in boby.
     */
    public static class MultiRequestBody implements Serializable{
        // 0表示普通文本参数,1表示文件
        private int type;
        private String boby;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getBoby() {
            return boby;
        }

        public void setBoby(String boby) {
            this.boby = boby;
        }
    }

}

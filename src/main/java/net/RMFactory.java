/*
 * Chooses a request manager by type: 1 gives a MultipartRequestManager, while 0 and any unknown
 * value give a RequestManager, each bound to the given context and handler.
 */
package net;

import android.content.Context;

public class RMFactory {

    public static final int TEXT_QEQUEST = 0;
    public static final int MULTIPART_QEQUEST = 1;

    public static IRequestManager produceRequest(int requestType, Context context, NetHandler handler) {
        IRequestManager requestManager = null;
        switch (requestType) {
            case TEXT_QEQUEST:
                requestManager = new RequestManager(context, handler);
                break;
            case MULTIPART_QEQUEST:
                requestManager = new MultipartRequestManager(context, handler);
                break;
            default:
                requestManager = new RequestManager(context, handler);
                break;
        }
        return requestManager;
    }
}

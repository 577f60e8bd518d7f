package tool;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS 双向通信: a WebViewClient that joins the page's script and Java handlers.
 * <p>
 * Messages are JSON objects. A call names its handler and may carry data and a callback id:
 * {"handlerName":"X","data":...,"callbackId":"..."}; a message without handlerName goes to the
 * handler given to the constructor. The answer to a call is {"responseId":"...","responseData":...}.
 * The page posts its messages to the Java object {@link #INTERFACE}; Java sends its messages to
 * the page's WebViewJavascriptBridge._handleMessageFromJava, which the script {@link #BRIDGE_JS},
 * put into every page when it finishes loading, defines (with registerHandler, callHandler and
 * send for the page, and a "WebViewJavascriptBridgeReady" event). Messages Java sends before the
 * first page has finished are kept and sent then.
 */
public class WVJBWebViewClient extends WebViewClient {

	/** Name under which the page finds the Java side (window.WVJBInterface.send(message)). */
	public static final String INTERFACE = "WVJBInterface";

	/**
	 * Defines the page side only once. The early return keeps a second run on the same page from
	 * wiping registered handlers and waiting callbacks.
	 */
	static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var handlers={},callbacks={},uid=0;"
			+ "function post(m,cb){if(cb){var id='js_cb_'+(++uid);callbacks[id]=cb;m.callbackId=id;}"
			+ "window." + INTERFACE + ".send(JSON.stringify(m));}"
			+ "window.WebViewJavascriptBridge={"
			+ "registerHandler:function(n,h){handlers[n]=h;},"
			+ "callHandler:function(n,d,cb){post({handlerName:n,data:d},cb);},"
			+ "send:function(d,cb){post({data:d},cb);},"
			+ "_handleMessageFromJava:function(m){"
			+ "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c)c(m.responseData);return;}"
			+ "var r=m.callbackId?function(d){window." + INTERFACE + ".send(JSON.stringify({responseId:m.callbackId,responseData:d}));}:function(){};"
			+ "var h=handlers[m.handlerName];if(h)h(m.data,r);}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
			+ "document.dispatchEvent(e);})();";

	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback responseCallback);
	}

	private final WebView webView;
	private final WVJBHandler messageHandler;
	private final Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();
	private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();
	/** Messages to the page before it is ready; null once it is. */
	private List<JSONObject> startupMessageQueue = new ArrayList<JSONObject>();
	/**
	 * Counter for "java_cb_N" ids. The page's own ids start with "js_cb_", so the two kinds
	 * differ.
	 */
	private long uniqueId = 0;
	private boolean logging = false;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
		this.webView = webView;
		this.messageHandler = messageHandler;
		// The bridge needs script. The interface is seen by pages loaded after this call, where
		// BRIDGE_JS looks for window.WVJBInterface.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavascriptBridge(), INTERFACE);
	}

	public void enableLogging() {
		logging = true;
	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		messageHandlers.put(handlerName, handler);
	}

	/** Calls the page's handler handlerName with data; responseCallback gets its answer. */
	public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
		JSONObject message = new JSONObject();
		try {
			message.put("handlerName", handlerName);
			if (data != null) {
				message.put("data", data);
			}
			if (responseCallback != null) {
				// The callback waits under this id until the page answers. It is removed on the
				// first answer, so a second answer with the same id is dropped.
				String callbackId = "java_cb_" + (++uniqueId);
				responseCallbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		queueMessage(message);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Put in after every load, since each new page starts without the bridge.
		view.evaluateJavascript(BRIDGE_JS, null);
		if (startupMessageQueue != null) {
			// Cleared before dispatching, so messages sent from here on go straight to the page
			// rather than into the list being walked.
			List<JSONObject> queue = startupMessageQueue;
			startupMessageQueue = null;
			for (JSONObject message : queue) {
				dispatchMessage(message);
			}
		}
	}

	private void queueMessage(JSONObject message) {
		if (startupMessageQueue != null) {
			startupMessageQueue.add(message);
		} else {
			dispatchMessage(message);
		}
	}

	private void dispatchMessage(JSONObject message) {
		log("SEND", message);
		// The message goes into the script as JSON text, which is also a JavaScript object
		// literal.
		webView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + message + ");", null);
	}

	/** One message from the page, on the main thread. */
	private void handleMessage(String text) {
		JSONObject message;
		try {
			message = new JSONObject(text);
		} catch (JSONException e) {
			log("BAD MESSAGE", text);
			return;
		}
		log("RECEIVE", message);
		// A responseId marks the page's answer to an earlier callHandler. An unknown or already
		// used id is ignored.
		String responseId = message.optString("responseId", null);
		if (responseId != null) {
			WVJBResponseCallback callback = responseCallbacks.remove(responseId);
			if (callback != null) {
				callback.callback(message.opt("responseData"));
			}
			return;
		}
		final String callbackId = message.optString("callbackId", null);
		WVJBResponseCallback responseCallback = new WVJBResponseCallback() {
			@Override
			public void callback(Object data) {
				// Without a callbackId the page wants no answer. Handlers may still call this, and
				// nothing is sent.
				if (callbackId == null) {
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("responseId", callbackId);
					response.put("responseData", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				queueMessage(response);
			}
		};
		String handlerName = message.optString("handlerName", null);
		// A message without handlerName goes to the constructor's handler. A name with nothing
		// registered is logged and dropped, and the page's callback never fires.
		WVJBHandler handler = handlerName == null ? messageHandler : messageHandlers.get(handlerName);
		if (handler == null) {
			log("NO HANDLER", handlerName);
			return;
		}
		handler.request(message.opt("data"), responseCallback);
	}

	private void log(String action, Object what) {
		if (logging) {
			MLog.d("WVJB " + action + ": " + what);
		}
	}

	/** The page calls this on the WebView's own thread; handlers run on the main thread. */
	private class JavascriptBridge {
		@JavascriptInterface
		public void send(final String message) {
			// Handlers and both maps are used only on the main thread, so they need no locking.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handleMessage(message);
				}
			});
		}
	}
}

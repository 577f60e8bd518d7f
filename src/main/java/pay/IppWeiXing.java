/*
 * Wraps the FenteNix payment SDK for an Activity. Either pay overload builds a request string and
 * passes it to startPay: one builds signed order JSON, the other sends an existing transaction id.
 * The SDK reports back through the shared mIPayResultCallback, which verifies the signature on
 * code 0, forwards the outcome to the caller's IippCallback and shows a toast.
 */
package pay;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.FenteNixOrderUtils;

public class IppWeiXing {
	private Activity mContext;
	private static final int waresid_with_times = 1;// 商品ID
	private static final int waresid_open_price = 6;// 商品ID
	private String appuserid = "";
	private String cpprivateinfo = "cpprivateinfo123456";
	private String cporderid = "many";// CP订单号
	private int payType = 403;// 403是微信
	/**
	 * Must be non-null by the time a result arrives, because onPayResult calls it directly for
	 * every result code.
	 */
	private IppWeiXing.IippCallback miippCallback;

	public interface IippCallback {
		public void callback(int resultCode, String signvalue, String resultInfo, boolean paySuccess);
		public void ErrCallback(int resultCode, String signvalue, String resultInfo);
	}
	public IppWeiXing(Activity context, IippCallback iippCallback) {
		this.mContext = context;
		this.miippCallback = iippCallback;
		// The SDK is initialised once per instance, in the constructor, so it is ready before any
		// pay call reaches startPay.
		FenteNix.init(mContext, 1, "YOUR_APP_ID");
		
	}

	public void pay(String appid, String appuserid, String cpprivateinfo, int waresid, 
			float price, String waresname, String cporderid, String notifyurl, int payType) 
	{
		// The order fields are first packed and signed into transaction JSON, which then goes to
		// the SDK together with the pay type.
		String transdataJson = getTransdata(appid, appuserid, cpprivateinfo
				, waresid, price, waresname, cporderid, notifyurl);
		startPay(mContext, transdataJson, payType);
	}

	public void pay(String transid, String appid, int payType)
	{
		// Example: transid "T1" and appid "A1" give "transid=T1&appid=A1".
		String reqUrl = "transid=" + transid + "&appid=" + appid;
		startPay(mContext, reqUrl, payType);
	}

	public void startPay(Activity activity, String trandata, int paytype) {
		FenteNix.startPay(activity, trandata, mIPayResultCallback, paytype);
	}

	/**
	 * Every startPay call on this instance shares this listener. Result code 0 means the SDK
	 * reports the payment as done, and any other code is handled as a failure.
	 */
	IPayResultCallback mIPayResultCallback = new IPayResultCallback() {
		@Override
		public void onPayResult(int resultCode, String signvalue, String resultInfo) {
			switch (resultCode) {
			case 0:
				String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCroofx++f6dIrN9r4eRQnZziXqSlN5vwFi0SkGb+1T2ba2DCLpwrXMSqMmowEbQlqElTk/MN/MisJbZJUvpd3nyW3DpckisC5QsIgczbG84g/QdV7fs9IhI29s0yDN3UoLbAyS6QTmVImeoWp1qkC0LULV6QopWinhUVJvEg5OtwIDAQAB";
				// Success is confirmed only if signvalue verifies against the embedded public key.
				// If it does not, the caller still receives code 0 but with paySuccess set to
				// false.
				boolean isPaySuccess = FenteNixOrderUtils.checkPayResult(signvalue, pubKey);
				miippCallback.callback(resultCode, signvalue, resultInfo, isPaySuccess);
				if (isPaySuccess) {
					Toast.makeText(mContext, "支付" + "成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "支付"  + "成功但验证签失败", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				miippCallback.ErrCallback(resultCode, signvalue, resultInfo);
				// When resultInfo is null or empty, the toast falls back to a fixed error text.
				Toast.makeText(mContext,  "pay" + "fail" + ":[resultCode:" + resultCode + "," + (TextUtils.isEmpty(resultInfo) ? "unkown error" : resultInfo) + "]", Toast.LENGTH_LONG).show();
				break;
			}

			// Every result is logged, after the caller's callback and the toast.
			Log.d("GoodsActivity", "requestCode:" + resultCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
		}
	};

	// 检测网络状态
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		// A null context returns false rather than throwing, and so does having no active network
		// or one that is not connected.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				result = true;
			}
		}
		return result;
	}

	// 获取交易数据
	private String getTransdata(String appid, String appuserid, String cpprivateinfo, int waresid, 
			float price, String waresname, String cporderid, String notifyurl) 
	{
		FenteNixOrderUtils fenteNixOrderUtils = new FenteNixOrderUtils();
		fenteNixOrderUtils.setAppid(appid);
		fenteNixOrderUtils.setWaresid(waresid);
		fenteNixOrderUtils.setCporderid(cporderid);
		fenteNixOrderUtils.setAppuserid(appuserid);
		fenteNixOrderUtils.setPrice(price);
		fenteNixOrderUtils.setWaresname(waresname);
		fenteNixOrderUtils.setCpprivateinfo(cpprivateinfo);
		fenteNixOrderUtils.setNotifyurl(notifyurl);
		// 使用爱贝提供的快速方法来得到交易数据json格式字符串，但是商户签名这个步骤，
		// 必须在您们自己的服务器上执行，绝对不能把商户私钥暴露在客户端
		String privateKey = "YOUR_PRIVATE_KEY";
		// The SDK helper serialises the order fields set above and signs them with privateKey.
		return fenteNixOrderUtils.getTransdata(privateKey);
	}
}

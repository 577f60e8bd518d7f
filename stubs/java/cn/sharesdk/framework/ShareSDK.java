// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (third-party sign-in and sharing SDK, not
// served by any registry). Holds one Platform per name; no real client app or web sign-in is reached,
// so sign-in finds no user unless a test puts one with setTestUser.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
	static final Map<String, PlatformDb> testUsers = new HashMap<String, PlatformDb>();
	private static Context context;

	public static synchronized void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static synchronized void stopSDK(Context ctx) {
		context = null;
	}

	public static Platform getPlatform(Context ctx, String name) {
		return getPlatform(name);
	}

	/** The same Platform (and its signed-in user) for a name each time; null for an unknown name. */
	public static synchronized Platform getPlatform(String name) {
		Platform plat = platforms.get(name);
		if (plat == null) {
			if (QQ.NAME.equals(name)) {
				plat = new QQ();
			} else if (Wechat.NAME.equals(name)) {
				plat = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				plat = new WechatMoments();
			} else if (SinaWeibo.NAME.equals(name)) {
				plat = new SinaWeibo();
			} else {
				return null;
			}
			platforms.put(name, plat);
		}
		return plat;
	}

	/**
	 * Test hook: the user the next sign-ins on this platform find (userId null removes it). Without one,
	 * showUser answers the listener's onError.
	 */
	public static synchronized void setTestUser(String platformName, String userId, String userName,
			String userIcon, String token, String gender) {
		if (userId == null) {
			testUsers.remove(platformName);
		} else {
			testUsers.put(platformName, new PlatformDb(userId, userName, userIcon, token, gender));
		}
	}
}

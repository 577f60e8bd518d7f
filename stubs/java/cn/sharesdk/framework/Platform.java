// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (one sign-in/share target such as QQ or
// Wechat). Outcomes are posted to the main looper, as the real SDK hands them back off the caller's
// call. Sign-in finds only a user put with ShareSDK.setTestUser; a share completes when it has text.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	private boolean ssoDisabled;
	private PlatformDb db = new PlatformDb(null, null, null, null, null);

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The flag is only stored in this stub; ShareSDK uses it to pick web sign-in over the client
	 * app's single sign-on.
	 */
	public void SSOSetting(boolean disabled) {
		this.ssoDisabled = disabled;
	}

	/** Signed in: a user with a token is held. */
	public boolean isValid() {
		return !TextUtils.isEmpty(db.getToken());
	}

	public void removeAccount() {
		db = new PlatformDb(null, null, null, null, null);
	}

	/** account null: the signing-in user's own profile. */
	public void showUser(String account) {
		final PlatformDb user;
		synchronized (ShareSDK.class) {
			user = ShareSDK.testUsers.get(name);
		}
		if (user == null) {
			post(ACTION_USER_INFOR, null, new IllegalStateException(name + ": no user signed in"));
			return;
		}
		db = user;
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", user.getUserId());
		res.put("nickname", user.getUserName());
		res.put("icon", user.getUserIcon());
		res.put("gender", user.getUserGender());
		post(ACTION_USER_INFOR, res, null);
	}

	public void share(ShareParams sp) {
		if (TextUtils.isEmpty(sp.text)) {
			post(ACTION_SHARE, null, new IllegalArgumentException(name + ": nothing to share"));
			return;
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("text", sp.text);
		post(ACTION_SHARE, res, null);
	}

	private void post(final int action, final HashMap<String, Object> res, final Throwable error) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					l.onError(Platform.this, action, error);
				} else {
					l.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		public String title;
		public String text;
		public String imageUrl;
		public Bitmap imageData;
		public String url;
		public String titleUrl;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}

// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in user of a platform.
package cn.sharesdk.framework;

/**
 * Keeps its five values in memory only, whereas ShareSDK's PlatformDb persists sign-in data on the
 * device.
 */
public class PlatformDb {

	private final String userId;
	private final String userName;
	private final String userIcon;
	private final String token;
	private final String gender;

	PlatformDb(String userId, String userName, String userIcon, String token, String gender) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.token = token;
		this.gender = gender;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getToken() {
		return token;
	}

	public String getUserGender() {
		return gender;
	}
}

// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (the Wechat friends platform; see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatHelper;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}

	public static class ShareParams extends WechatHelper.ShareParams {
	}
}

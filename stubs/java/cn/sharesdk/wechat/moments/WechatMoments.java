// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments (the Wechat moments platform; see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatHelper;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}

	public static class ShareParams extends WechatHelper.ShareParams {
	}
}

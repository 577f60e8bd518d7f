// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHelper: what Wechat and WechatMoments share.
package cn.sharesdk.wechat.utils;

import cn.sharesdk.framework.Platform;

public class WechatHelper {

	public static class ShareParams extends Platform.ShareParams {
	}
}

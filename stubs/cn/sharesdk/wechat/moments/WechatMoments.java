// Stand-in for ShareSDK's WechatMoments platform (WeChat moments).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    @Override
    protected String getClient() { return "wechat"; }
}

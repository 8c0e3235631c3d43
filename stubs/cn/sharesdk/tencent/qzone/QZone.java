// Stand-in for ShareSDK's QZone platform (QQ's Qzone).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    @Override
    protected String getClient() { return "qq"; }
}

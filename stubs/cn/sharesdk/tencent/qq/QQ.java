// Stand-in for ShareSDK's QQ platform (QQ friends).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    protected String getClient() { return "qq"; }
}

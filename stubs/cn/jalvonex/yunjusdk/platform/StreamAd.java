// Stand-in for the ad networks behind the yunju ad SDK: the stream (feed) ad.
package cn.jalvonex.yunjusdk.platform;

import android.content.Context;
import android.graphics.Color;

public class StreamAd extends NativeAd {

    public StreamAd(Context context, Object host) {
        super(context, host, "信息流广告", Color.rgb(0x00, 0x79, 0x6B));
    }

    /** 0-3 title layouts, 10/11 picture left/right, 20 three pictures. */
    public void setShowType(int showType) {
        setStyle("#" + showType);
    }
}

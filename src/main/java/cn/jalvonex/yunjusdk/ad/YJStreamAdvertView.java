/*
 * Wraps an SDK stream advert view, adds a placeholder image and sets the advert's layout style.
 * setShowType sends the style's int value to the SDK view by reflection. While
 * SdkManager.getState() is not 1, it only stores the style, and commonInit adds the placeholder
 * and then replays that stored style.
 */
package cn.jalvonex.yunjusdk.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StyleRes;

import cn.jalvonex.yunjusdk.core.SdkManager;

import java.lang.reflect.Method;

public final class YJStreamAdvertView extends YJBasicAdvertView {

    private ImageView placeholderImageView;
    /**
     * Holds a style only while the SDK state is not 1. Null means no style is waiting.
     */
    private YJStreamShowType mShowType;

    public YJStreamAdvertView(@NonNull Context context) {
        super(context);
    }

    public YJStreamAdvertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YJStreamAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public YJStreamAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void commonInit() {
        // Creates and adds the placeholder only once, even if commonInit runs again, and before
        // the base setup runs.
        if(placeholderImageView == null){
            placeholderImageView = new ImageView(getContext());
            this.addView(placeholderImageView);
        }
        super.commonInit();
        if(mShowType != null){
            setShowType(mShowType);
        }
    }

    @Override
    protected Class getAdvertViewClass(){
        return SdkManager.getStreamAdvertClass();
    }

    /**
     * 设置占位图
     * @param bitmap 占位图
     */
    public void setPlaceholderImage(Bitmap bitmap){
        // Does nothing until commonInit has created the image view.
        if(placeholderImageView != null){
            placeholderImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 方法说明：设置 信息流广告的展现
     */
    public void setShowType(YJStreamShowType showType){
        if(SdkManager.getState() != 1) {
            mShowType = showType;
            return;
        }
        try{
            // Reflective call to setShowType(int) on the SDK view. A missing method, a throw or a
            // null showType all end in the empty catch.
            Method method = advertView.getClass().getMethod("setShowType",int.class);
            method.invoke(advertView,showType.getValue());
        }catch (Exception e){
        }
    }

    /**
     * 信息流广告渲染方式的枚举类．
     */
    public enum YJStreamShowType {
        /**
         * These values are the ints sent to the SDK and are not contiguous: IT_IMG_LEFT sends 10
         * and IT_IMG_THREE sends 20.
         */
        IT_TITLE_TOP(0), // 标题(上)  信息流样式
        IT_TITLE_BOTTOM(1), // 标题(下)  信息流样式
        IT_TITLE_FLOW_TOP(2), // 流式标题(上)
        IT_TITLE_FLOW_BOTTOM(3), // 流式标题(下)
        IT_IMG_LEFT(10), // 图片左侧  信息流样式
        IT_IMG_RIGHT(11), // 图片右侧  信息流样式
        IT_IMG_THREE(20); // 多图  信息流样式

        private int mValue;

        YJStreamShowType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

}

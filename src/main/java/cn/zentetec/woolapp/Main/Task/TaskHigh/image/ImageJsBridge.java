/*
 * Lets page JavaScript pass image data to the app. The page first sends every image address
 * through getImgUrls, and a later tap calls openImage. openImage builds the list to display and
 * passes it, with the tapped address, to the listener. The stored address array is the only state
 * shared between the two calls.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh.image;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageJsBridge {
    private String[] imageUrls;
    private ImageOpenListener listener;

    public ImageJsBridge(ImageOpenListener _listener){
        setListener(_listener);
    }

    public void setListener(ImageOpenListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void getImgUrls(String[] imgUrls){
        this.imageUrls = imgUrls;
    }

    @JavascriptInterface
    public void openImage(String img) {
        if(TextUtils.isEmpty(img)){
            return;
        }
        ArrayList srcList = new ArrayList<>();

        // With no stored addresses, the list holds only the tapped image, so the listener still
        // gets one entry.
        if(imageUrls != null && imageUrls.length >= 1){
            srcList.addAll(Arrays.asList(imageUrls));
        }else{
            srcList.add(img);
        }

        if(listener != null) {
            listener.onImageOpen(srcList, img);
        }
    }

    public interface ImageOpenListener{
        /**
         * 打开图片
         */
        void onImageOpen(ArrayList<String> imgList, String img);
    }

}

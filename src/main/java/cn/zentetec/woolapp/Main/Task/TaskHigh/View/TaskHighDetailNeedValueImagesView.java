/*
 * A titled row of image slots, holding at most five, for attaching pictures to a task. The last
 * slot is normally an add slot (state 0); clicking it calls ImagesViewListener.onAddClicked, and
 * the host then returns the picked image's Uri through addImage. addImage turns that slot into an
 * image slot (state 1), appends a fresh add slot and starts an upload. A successful upload stores
 * the server URL on the slot's data, and a failed one removes the slot. getImgUrls reports only
 * slots whose upload produced a URL, and items is kept in step with the children of
 * itemsContainer.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.net.Codec;
import cn.zentetec.woolapp.ui.BitmapUtils;
import cn.zentetec.woolapp.ui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TaskHighDetailNeedValueImagesView extends RelativeLayout implements TaskHighDetailNeedValueImgItem.ImgItemListener {

    TextView titleView;
    LinearLayout itemsContainer;
    List<TaskHighDetailNeedValueImgItem> items;

    private ImagesViewListener picListener;

    public TaskHighDetailNeedValueImagesView(Context context) {
        this(context, null);
    }

    public TaskHighDetailNeedValueImagesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint({"RestrictedApi"})
    public TaskHighDetailNeedValueImagesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_taskhigh_detail_needvalue_images, this);
        initItems();
    }

    /**
     * Appends an add slot unless one is already last or the row already holds five slots. For
     * example, with four image slots, count is 4 and the last slot is state 1, so a fifth slot,
     * the add slot, is appended. After a fifth image is added, count is 5 and no add slot appears.
     */
    private void addAddButton() {
        int count = items.size();
        if (count > 0 && count < 5) {
            TaskHighDetailNeedValueImgItem lastItem = items.get(count - 1);
            if (lastItem.getState() == 0) {
                return;
            }
        }
        if (count > 4){
            return;
        }
        TaskHighDetailNeedValueImgItem item = new TaskHighDetailNeedValueImgItem(getContext());
        item.setState(0);
        item.setListener(this);
        itemsContainer.addView(item);
        items.add(item);
    }

    private void initItems() {
        items = new ArrayList<>();
        initViews();
    }

    private void removeItem(TaskHighDetailNeedValueImgItem item) {
        itemsContainer.removeView(item);
        items.remove(item);
        // Checks the add slot again, so deleting from a full row of five images brings the add
        // slot back.
        addAddButton();
    }

    private void uploadItem(final TaskHighDetailNeedValueImgItem itemView) {
        // Decodes the picture within 1080x1920, re-encodes it as JPEG and sends its MD5 as the
        // check value together with the task id. The loading indicator stays visible until one of
        // the callbacks runs.
        Bitmap bitmap = BitmapUtils.loadBitmap(getContext(), itemView.getItem().getUri(), 1080, 1920);
        final byte[] bytes = BitmapUtils.toJpegBytes(bitmap);
        final String check = Codec.md5(bytes);
        itemView.showLoading();
        ApiClient.getInstance2().uploadImage(
                ApiRequest.htaskUploadPic(new HashMap() {{
                    put("tid", String.valueOf(itemView.getItem().getTaskId()));
                    put("check", check);
                }}), bytes, new ApiResponseHandler.Callback2() {
                    @Override
                    public void onSuccess(JSONObject j) {
                        if (j != null) {
                            try {
                                // optString gives an empty string when "url" is absent, and
                                // getImgUrls then skips the slot.
                                itemView.getItem().setUrl(j.optString("url"));
                            } catch (Exception ex) {
                                removeItem(itemView);
                                ToastUtils.showTextToast(getContext(), "图片上传失败，请稍后重试~");
                                LogUtil.logError(ex.toString());
                            }
                        } else {
                            removeItem(itemView);
                            ToastUtils.showTextToast(getContext(), "图片上传失败，请稍后重试~");
                        }
                        itemView.hideLoading();
                    }

                    @Override
                    public void onFailure(JSONObject j, int code, String msg, Exception e) {
                        removeItem(itemView);
                        ToastUtils.showTextToast(getContext(), "图片上传失败，请稍后重试~");
                        itemView.hideLoading();
                    }
                });
    }

    protected void initViews() {
        titleView = findViewById(R.id.vv_thd_nv_text);
        itemsContainer = findViewById(R.id.vv_thd_nv_items);
        addAddButton();
    }

    /**
     * Expects the last slot to be the add slot, as it is after onAddClicked. That slot is filled
     * in place, so the image keeps its position and the new add slot lands after it.
     */
    public void addImage(Uri uri, long taskid) {

        TaskHighDetailNeedValueImgItem.ImgItemData addPic = new TaskHighDetailNeedValueImgItem.ImgItemData();
        addPic.setUri(uri);
        addPic.setTaskId(taskid);

        TaskHighDetailNeedValueImgItem itemView = items.get(items.size() - 1);
        itemView.update(1, addPic);
        addAddButton();
        uploadItem(itemView);
    }

    @Override
    public void onItemClicked(TaskHighDetailNeedValueImgItem v) {
        if (picListener != null) {
            // An image slot passes its URL, which is still null while its upload is running.
            if (1 == v.getState()) {
                picListener.onPicClicked(v.getItem().getUrl(), v.getImageView());
            } else if (v.getState() == 0) {
                picListener.onAddClicked();
            }
        }
    }

    @Override
    public void onDeleteClicked(TaskHighDetailNeedValueImgItem v) {
        removeItem(v);
    }

    public List<String> getImgUrls() {
        List<String> ls = new ArrayList<>();
        for (TaskHighDetailNeedValueImgItem item : items) {
            // Add slots have null data and slots still uploading have no URL yet, so both are
            // skipped.
            if (item.getItem() != null && !TextUtils.isEmpty(item.getItem().getUrl())) {
                ls.add(item.getItem().getUrl());
            }
        }
        return ls;
    }

    public void setPicListener(ImagesViewListener l) {
        this.picListener = l;
    }

    public void setTitleText(String string) {
        string += "：";
        titleView.setText(string);
    }

    public interface ImagesViewListener {
        /**
         * 点击则添加
         */
        void onAddClicked();

        /**
         * @param url     图片地址
         * @param imgView 图片控件
         */
        void onPicClicked(String url, ImageView imgView);
    }
}

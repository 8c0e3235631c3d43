/*
 * One square slot in the image row. It shows either as an add button (state 0) or as a picked
 * image with a close button (state 1), and a loading indicator can be shown over either. Clicks on
 * the image and on the close button go to one ImgItemListener, which reads getState to decide what
 * to do. ImgItemData carries the picked Uri, the server URL once uploaded, and the task id.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.ui.BitmapUtils;
import cn.zentetec.woolapp.ui.DensityUtils;

import pl.droidsonroids.gif.GifImageView;

public class TaskHighDetailNeedValueImgItem extends RelativeLayout {

    ImageView closeButton;
    ImageView imageView;
    GifImageView loadingView;

    ImgItemListener listener;
    /**
     * 0 means the add slot and 1 means an image slot; updateVisibility changes nothing for any
     * other value.
     */
    int state;
    ImgItemData data;

    public TaskHighDetailNeedValueImgItem(Context context) {
        this(context, null);
    }

    public TaskHighDetailNeedValueImgItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint({"RestrictedApi"})
    public TaskHighDetailNeedValueImgItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_taskhigh_detail_needvalue_img, this);
        initView();
    }

    private void initView() {
        initViews();
        bindClicks();
    }

    private void bindClicks() {
        imageView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClicked(TaskHighDetailNeedValueImgItem.this);
            }
        });
        closeButton.setOnClickListener(view -> {
            if (listener != null) listener.onDeleteClicked(TaskHighDetailNeedValueImgItem.this);
        });
    }

    private void updateVisibility() {
        if (state == 0) {
            setVisibility(VISIBLE);
            // Only the add slot sets its picture here; an image slot gets its picture from
            // setItem.
            imageView.setImageResource(R.mipmap.task_high_img_add);
            closeButton.setVisibility(GONE);
        } else if (1 == state) {
            setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
        }
    }

    protected void initViews() {
        closeButton = findViewById(R.id.vv_thd_nv_img_close);
        imageView = findViewById(R.id.vv_thd_nv_img);
        loadingView = findViewById(R.id.vv_thd_nv_loading);
    }

    public void update(int state, ImgItemData data) {
        // The state must be set before the data, because setState clears data for every state
        // except 1.
        setState(state);
        setItem(data);
    }

    public void showLoading(){
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading(){
        loadingView.setVisibility(GONE);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImgItemData getItem() {
        return data;
    }

    public int getState() {
        return state;
    }

    public void setItem(ImgItemData data) {
        // A null argument leaves the current data and picture unchanged.
        if (data == null) return;
        if (this.data != null) {
            this.data = null;
        }
        this.data = data;
        // The thumbnail is decoded at 100dp on each side, converted to pixels for this screen's
        // density.
        int img_size = DensityUtils.dpToPx(getContext(), 100.0F);
        imageView.setImageBitmap(BitmapUtils.loadBitmap(getContext(), this.data.uri, img_size, img_size));
    }

    public void setListener(ImgItemListener l) {
        this.listener = l;
    }

    public void setState(int state) {
        this.state = state;
        // Leaving state 1 drops the image data, so an add slot returns null from getItem.
        if (1 != this.state) {
            data = null;
        }
        updateVisibility();
    }

    public interface ImgItemListener {
        /**
         * 点击图片
         */
        void onItemClicked(TaskHighDetailNeedValueImgItem v);

        /**
         * 删除图片
         */
        void onDeleteClicked(TaskHighDetailNeedValueImgItem v);
    }

    public static class ImgItemData {
        Uri uri;
        String url;
        long taskId;

        public Uri getUri() {
            return uri;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public long getTaskId() {
            return taskId;
        }

    }
}

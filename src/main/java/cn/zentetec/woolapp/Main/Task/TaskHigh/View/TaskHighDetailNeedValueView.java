/*
 * A form section that asks for the values a task needs: a name, a telephone number, a custom text
 * field and a set of images. Each part is shown only when the task's need info flags it.
 * setTaskHighNeedItem must run first, because getCompleteInfo and setupImageUri read the stored
 * task info. Pressing Enter moves focus from name to telephone to custom, and on custom it hides
 * the keyboard. getCompleteInfo gathers the filled values into a map for the caller.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.Main.Task.TaskHigh.Model.MTaskHighInfo;
import cn.zentetec.woolapp.R;

import java.util.HashMap;
import java.util.Map;

public class TaskHighDetailNeedValueView extends LinearLayout {

    TaskHighDetailNeedValueEditView nameView;
    TaskHighDetailNeedValueEditView telView;
    TaskHighDetailNeedValueEditView customView;
    TaskHighDetailNeedValueImagesView imagesView;

    MTaskHighInfo taskInfo;

    public TaskHighDetailNeedValueView(Context context) {
        this(context, null);
    }

    public TaskHighDetailNeedValueView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint({"RestrictedApi"})
    public TaskHighDetailNeedValueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_taskhigh_detail_needvalue, this);
        init();
    }

    private void init() {
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        // Chains Enter presses down the form, in the same order the fields are checked in
        // getCompleteInfo.
        nameView.setTaskHighDetailEditViewListener(() -> {
            telView.focusAndSelectEnd();
        });
        telView.setTaskHighDetailEditViewListener(() -> {
            customView.focusAndSelectEnd();
        });
        customView.setTaskHighDetailEditViewListener(() -> {
            customView.hideKeyboard();
        });
    }

    protected void findViews() {
        nameView = findViewById(R.id.vv_thd_sv_item1);
        telView = findViewById(R.id.vv_thd_sv_item2);
        customView = findViewById(R.id.vv_thd_sv_item3);
        imagesView = findViewById(R.id.vv_thd_sv_item4);
    }

    /**
     * 填写完整则返回map集合，错误则返回至error项为code
     */
    public Map getCompleteInfo(){
        // Example: name and images are both required but empty, and telephone is filled. The
        // result is {tel, error="4"}, because each later empty field overwrites error, and filled
        // entries are kept next to it.
        Map ret = new HashMap();

        MTaskHighInfo.MTaskHighNeedItem needInfo = taskInfo.getNeedValue();

        if (needInfo.isNameFlag()){
            if (!TextUtils.isEmpty(nameView.getEditText())){
                ret.put("name", nameView.getEditText());
            }else{
                ret.put("error", "1");
            }
        }

        if (needInfo.isTelFlag()){
            if (!TextUtils.isEmpty(telView.getEditText())){
                ret.put("tel", telView.getEditText());
            }else{
                ret.put("error", "2");
            }
        }

        if (needInfo.isCustomFlag()){
            if (!TextUtils.isEmpty(customView.getEditText())){
                ret.put("custom", customView.getEditText());
            }else{
                ret.put("error", "3");
            }
        }

        if (needInfo.isPicListFlag()){
            // getImgUrls builds a new list on each call, so the list stored under piclist is
            // separate from the one tested here.
            if (imagesView.getImgUrls().size() > 0){
                ret.put("piclist", imagesView.getImgUrls());
            }else{
                ret.put("error", "4");
            }
        }
        return ret;
    }

    public void setPicListListener(TaskHighDetailNeedValueImagesView.ImagesViewListener l) {
        imagesView.setPicListener(l);
    }

    public void setTaskHighNeedItem(MTaskHighInfo info) {
        taskInfo = info;
        // A hidden section returns before the child rows are configured, so they keep whatever
        // setup they had before.
        if (taskInfo.getNeedValue().isHidden()){
            setVisibility(GONE);
            return;
        }else{
            setVisibility(VISIBLE);
        }

        MTaskHighInfo.MTaskHighNeedItem needInfo = taskInfo.getNeedValue();
        if (needInfo.isNameFlag()) {
            nameView.setVisibility(VISIBLE);
            nameView.setTitleText(needInfo.getName());
            nameView.setEditPlaceholder(needInfo.getNameHint());
        } else {
            nameView.setVisibility(GONE);
        }

        if (needInfo.isTelFlag()) {
            telView.setVisibility(VISIBLE);
            telView.setTitleText(needInfo.getTel());
            telView.setEditPlaceholder(needInfo.getTelHint());
            // The telephone field uses the phone keypad.
            telView.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            telView.setVisibility(GONE);
        }

        if (needInfo.isCustomFlag()) {
            customView.setVisibility(VISIBLE);
            customView.setTitleText(needInfo.getCustom());
            customView.setEditPlaceholder(needInfo.getCustomHint());
        } else {
            customView.setVisibility(GONE);
        }

        if (needInfo.isPicListFlag()) {
            imagesView.setVisibility(VISIBLE);
            imagesView.setTitleText(needInfo.getPicList());
        } else {
            imagesView.setVisibility(GONE);
        }
    }

    public void setupImageUri(Uri uri){
        // The image is tied to the current task id, which the upload sends as tid.
        imagesView.addImage(uri, taskInfo.getTid());
    }
}

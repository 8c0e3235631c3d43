/*
 * Title bar with a title, two left buttons and one right button, whose height grows by the
 * status-bar height. The constructor inflates the layout, binds the views, sizes the root, wires
 * the clicks and hides the left button inside MainActivity. It then applies the XML attributes,
 * which can show that button again. Left and left2 clicks ask ToolbarListener first and finish the
 * host Activity unless it returns true; the right click only reaches the listener. Setters that
 * give a button text or an image also make it visible.
 */
package cn.zentetec.woolapp.Main.Common.CustomView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.util.ColorUtil;
import cn.zentetec.woolapp.util.TextUtil;

public class CMToolbar extends RelativeLayout {

    /**
     * When null, left clicks simply finish the Activity and right clicks do nothing.
     */
    private ToolbarListener toolbarListener;
    private RelativeLayout rootLayout;
    private ImageView lineImg;
    private LinearLayout leftItem;
    private LinearLayout left2Item;
    private LinearLayout rightItem;
    private TextView titleView;
    private ImageView leftImg;
    private TextView leftText;
    private ImageView left2Img;
    private TextView left2Text;
    private ImageView rightImg;
    private TextView rightText;
    /**
     * Host context, cast to Activity when a left button finishes the screen.
     */
    private Context context;

    public CMToolbar(Context context) {
        this(context, null);
    }

    public CMToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public CMToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout must be inflated before readAttributes, which looks up its children by id.
        inflate(context, R.layout.cm_toolbar, this);
        readAttributes(context, attrs);
    }

    /**
     * Views are bound before attributes are read so the setters can reach them. The MainActivity
     * check runs before the loop so that an attribute can override it.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        bindViews();
        bindClicks();
        setLeftButtonHidden(this.context instanceof MainActivity);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CMToolbar);
        // Only attributes actually set in XML are visited; getIndex returns each one's position in
        // R.styleable.CMToolbar, which applyAttribute matches.
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attribute = typedArray.getIndex(i);
            applyAttribute(attribute, typedArray);
        }
        // recycle returns the array to the framework, so it must not be read after this.
        typedArray.recycle();
    }

    /**
     * Dispatches on the attribute's position in the R.styleable.CMToolbar array, so these numbers
     * have to follow that array's order. Drawable attributes try getDrawable first and fall back
     * to the resource id. Dimension attributes arrive in pixels and are converted to sp, because
     * TextView.setTextSize(float) takes sp.
     */
    private void applyAttribute(int attribute, TypedArray typedArray) {
        if (attribute == 0) {//一般背景颜色
            Drawable bg = typedArray.getDrawable(attribute);
            if (bg == null) {
                int resId = typedArray.getResourceId(attribute, 0);
                setToolbarBackground(resId);
            } else {
                setToolbarBackground(bg);
            }
        } else if (attribute == 15) {//一般标题文字
            CharSequence text = typedArray.getText(attribute);
            setTitleText(text);
        } else if (attribute == 16) {//一般标题字体大小
            // Example: on a 3x density screen with sp equal to dp, a 54 px value becomes 18.
            float fontSize = typedArray.getDimension(attribute, 18);
            this.setTitleSize(DensityUtils.pxToSp(context, fontSize));
        } else if (attribute == 14) {//顶部控件的颜色
            // Read as a color resource id and resolved in setTextThinColor.
            int color = typedArray.getResourceId(attribute, 0);
            setTextThinColor(color);
        } else if (attribute == 9) {//左侧按钮专用文字
            CharSequence text = typedArray.getText(attribute);
            setLeftText(text);
        } else if (attribute == 7) {//左侧按钮专用图标
            Drawable icon = typedArray.getDrawable(attribute);
            if (icon == null) {
                int resId = typedArray.getResourceId(attribute, 0);
                setLeftImg(resId);
            } else {
                setLeftImg(icon);
            }
        } else if (attribute == 8) {// 左侧文字大小
            float fontSize = typedArray.getDimension(attribute, 16);
            this.setLeftTextSize(DensityUtils.pxToSp(context, fontSize));
        } else if (attribute == 6) {
            // An explicit value here overrides the MainActivity default set before the loop.
            boolean hide = typedArray.getBoolean(attribute, false);
            setLeftButtonHidden(hide);

        } else if (attribute == 5) {
            CharSequence text = typedArray.getText(attribute);
            setLeft2Text(text);
        } else if (attribute == 3) {
            Drawable icon = typedArray.getDrawable(attribute);
            if (icon == null) {
                int resId = typedArray.getResourceId(attribute, 0);
                setLeft2Img(resId);
            } else {
                setLeft2Img(icon);
            }
        } else if (attribute == 4) {
            float fontSize = typedArray.getDimension(attribute, 16);
            this.setLeft2TextSize(DensityUtils.pxToSp(context, fontSize));
        } else if (attribute == 2) {
            boolean hide = typedArray.getBoolean(attribute, true);
            setLeft2ButtonHidden(hide);

        } else if (attribute == 13) {//右侧按钮专用文字
            CharSequence text = typedArray.getText(attribute);
            setRightText(text);
        }else if (attribute == 11) {//右侧按钮专用图标
            Drawable icon = typedArray.getDrawable(attribute);
            if (icon == null) {
                int resId = typedArray.getResourceId(attribute, 0);
                setRightImg(resId);
            } else {
                setRightImg(icon);
            }
        } else if (attribute == 12) {//右侧文字大小
            float fontSize = typedArray.getDimension(attribute, 16);
            this.setRightTextSize(DensityUtils.pxToSp(context, fontSize));
        } else if (attribute == 10) {
            boolean hide = typedArray.getBoolean(attribute, true);
            setRightButtonHidden(hide);

        } else if (attribute == 1) {//下方横线是否隐藏
            // true makes the bottom line invisible.
            boolean show = typedArray.getBoolean(attribute, true);
            setBottomLineHidden(show);
        }
    }

    private void bindViews() {
        this.rootLayout = findView(R.id.cm_tb_root);
        this.titleView = findView(R.id.cm_tb_title);
        this.leftItem = findView(R.id.cm_tb_left_item);
        this.left2Item = findView(R.id.cm_tb_left2_item);
        this.rightItem = findView(R.id.cm_tb_right_item);
        this.leftImg = findView(R.id.cm_tb_left_img);
        this.leftText = findView(R.id.cm_tb_left_text);
        this.left2Img = findView(R.id.cm_tb_left2_img);
        this.left2Text = findView(R.id.cm_tb_left2_text);
        this.rightImg = findView(R.id.cm_tb_right_img);
        this.rightText = findView(R.id.cm_tb_right_text);
        this.lineImg = findView(R.id.cm_tb_line);
        // Needs rootLayout, so it runs after the lookups above.
        adjustRootHeight();
    }

    /**
     * 适配状态栏高度
     */
    private void adjustRootHeight() {
        // Root height is the content height plus the status-bar height, both converted from pixels
        // to dp before adding, and the dp sum goes to DensityUtils.setHeight. Example: a 44 dp
        // content row under a 24 dp status bar gives 68.
        RelativeLayout contentLayout = findView(R.id.cm_tb_content);
        int heightPx = ((LayoutParams) contentLayout.getLayoutParams()).height;
        int height = DensityUtils.pxToDp(context, heightPx);
        int statusHeight = DensityUtils.getStatusBarHeight(context);
        statusHeight = DensityUtils.pxToDp(context, statusHeight);
        DensityUtils.setHeight(rootLayout, statusHeight + height);
    }

    /**
     * Unchecked cast: a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    protected <VT extends View> VT findView(@IdRes int id) {
        return (VT) findViewById(id);
    }

    /**
     * Left and left2 differ only in the callback they ask. A true return means the listener
     * handled the click and the screen stays open; otherwise the host is cast to Activity and
     * finished, and a context that is not an Activity is only logged.
     */
    private void bindClicks() {
        leftItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener == null) {
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        Log.e("CMToolbar", "left item action finish activity fail");
                    }
                } else {
                    if (toolbarListener.onLeftItemClick()) {
                        return;
                    }
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        Log.e("CMToolbar", "left item action finish activity fail");
                    }
                }
            }
        });

        left2Item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener == null) {
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        Log.e("CMToolbar", "left2 item action finish activity fail");
                    }
                } else {
                    if (toolbarListener.onLeft2ItemClick()) {
                        return;
                    }
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        Log.e("CMToolbar", "left2 item action finish activity fail");
                    }
                }
            }
        });

        // No default action: without a listener the right button does nothing.
        rightItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onRightItemClick();
                }
            }
        });
    }

    /**
     * INVISIBLE rather than GONE, so the button keeps its space in the layout.
     */
    public void setLeftButtonHidden(boolean hidden) {
        leftItem.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    /**
     * Text that TextUtil.isNotEmpty rejects is ignored and leaves the button's visibility
     * unchanged; any other text also reveals the button.
     */
    public void setRightText(CharSequence text) {
        if (!TextUtil.isNotEmpty(text)) {
            return;
        }
        rightText.setText(text);
        setRightButtonHidden(false);
    }

    public void setLeftText(CharSequence text) {
        if (!TextUtil.isNotEmpty(text)) {
            return;
        }
        leftText.setText(text);
        setLeftButtonHidden(false);
    }

    public void setLeft2Text(CharSequence text) {
        if (!TextUtil.isNotEmpty(text)) {
            return;
        }
        left2Text.setText(text);
        setLeft2ButtonHidden(false);
    }

    /**
     * A null drawable is ignored; otherwise the icon is set and the left button revealed.
     */
    public void setLeftImg(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        leftImg.setImageDrawable(drawable);
        setLeftButtonHidden(false);
    }

    public void setLeft2Img(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        left2Img.setImageDrawable(drawable);
        setLeft2ButtonHidden(false);
    }

    /**
     * Resource ids of 0 or below are ignored, so the 0 that applyAttribute passes for an
     * unresolved id leaves both the icon and the visibility alone.
     */
    public void setRightImg(int imgRes) {
        if (imgRes <= 0) {
            return;
        }
        rightImg.setImageResource(imgRes);
        setRightButtonHidden(false);
    }

    public void setLeftImg(int imgRes) {
        if (imgRes <= 0) {
            return;
        }
        leftImg.setImageResource(imgRes);
        setLeftButtonHidden(false);
    }

    public void setLeft2Img(int imgRes) {
        if (imgRes <= 0) {
            return;
        }
        left2Img.setImageResource(imgRes);
        setLeft2ButtonHidden(false);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Takes a drawable or color resource id; setBackgroundResource with 0 removes the background.
     */
    public void setToolbarBackground(int res) {
        rootLayout.setBackgroundResource(res);
    }

    public void setRightImg(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        rightImg.setImageDrawable(drawable);
        setRightButtonHidden(false);
    }

    public void setToolbarBackground(Drawable drawable) {
        rootLayout.setBackground(drawable);
    }

    /**
     * color is a color resource id, not a color value. It is resolved once and applied to the
     * title and all three button labels, while the icons keep their own colors.
     */
    public void setTextThinColor(int color) {
        int tmpColor = ColorUtil.getColor2(getContext(), color);
        titleView.setTextColor(tmpColor);
        leftText.setTextColor(tmpColor);
        left2Text.setTextColor(tmpColor);
        rightText.setTextColor(tmpColor);
    }

    /**
     * true hides the line while keeping its space.
     */
    public void setBottomLineHidden(boolean show) {
        lineImg.setVisibility(show ? INVISIBLE : VISIBLE);
    }

    public void setRightButtonHidden(boolean hidden) {
        rightItem.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    public void setLeft2ButtonHidden(boolean hidden) {
        left2Item.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    /**
     * Sizes here and in the setters below are in sp, as TextView.setTextSize(float) expects.
     */
    public void setLeft2TextSize(float size) {
        left2Text.setTextSize(size);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setLeftTextSize(float size) {
        leftText.setTextSize(size);
    }

    public void setRightTextSize(float size) {
        rightText.setTextSize(size);
    }

    public void setToolbarListener(ToolbarListener toolbarListener1) {
        this.toolbarListener = toolbarListener1;
    }

    /**
     * The left callbacks return true to keep the Activity open, or false to let the toolbar finish
     * it; the right callback has no default action to suppress.
     */
    public interface ToolbarListener {
        boolean onLeftItemClick();

        boolean onLeft2ItemClick();

        void onRightItemClick();
    }
}

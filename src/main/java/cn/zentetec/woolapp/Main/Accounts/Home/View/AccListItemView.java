/*
 * Shows a single ledger row: an icon on an income or expense circle, a category title, optional
 * notes and a signed amount. The view inflates its own layout into itself and caches the child
 * views. setupModel then fills them from one day item, using the shared category registry to
 * resolve the title and icon. Failures during setup are logged rather than thrown, so one bad item
 * does not stop the list from binding.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccHomeMonthData;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.category.CategoryItem;
import cn.zentetec.woolapp.category.CategoryManager;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

/**
 * 账簿-列表项view
 * 账簿明细--列表项
 */
public class AccListItemView extends ConstraintLayout {
    //组件
    ImageView iconView;
    TextView titleView;
    TextView notesView;
    TextView valueView;
    ImageView lineView;
    //参数
    AccHomeMonthData.AccHomeDayItem dayItem;

    public AccListItemView(Context context) {
        this(context,null);
    }

    public AccListItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    @SuppressLint("RestrictedApi")
    public AccListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the layout's children to it, so bindViews
        // must run afterwards or every findViewById returns null.
        View.inflate(context, R.layout.view_acc_hm_item,this);
        bindViews();
    }

    private void bindViews(){
        iconView = findViewById(R.id.vv_ac_hm_item_img);
        titleView = findViewById(R.id.vv_ac_hm_item_title);
        notesView = findViewById(R.id.vv_ac_hm_item_notes);
        valueView = findViewById(R.id.vv_ac_hm_item_value);
        lineView = findViewById(R.id.vv_ac_hm_item_line);
    }
    public void setLineHidden(boolean isHidden){
        lineView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }
    /**
     * A null item is stored and returns early, leaving whatever the row showed before unchanged.
     */
    public void setupModel(AccHomeMonthData.AccHomeDayItem dayItem){
        this.dayItem = dayItem;
        if(this.dayItem == null){
            return;
        }
        try{
            // Change type 1 is drawn as income and 2 as expense; other values set no background.
            // The same split later decides the sign of the amount.
            if(this.dayItem.getChangeType() == 1){
                iconView.setBackground(getResources().getDrawable(R.drawable.shape_background_acc_circle_income, null));
            }else if (this.dayItem.getChangeType() == 2){
                iconView.setBackground(getResources().getDrawable(R.drawable.shape_background_acc_circle_expend, null));
            }
            //分类相关数据
            CategoryItem categoryItem = CategoryManager.getInstance().findById(this.dayItem.getCateId());
            if(categoryItem != null){
                String title;
                // A positive parent id marks a subcategory, which is shown as link then title,
                // e.g. link A and title B give "A | B".
                if(categoryItem.getSuperCateId() > 0){
                    title = categoryItem.getLink() + " | " + categoryItem.getTitle();
                }else{
                    title = categoryItem.getTitle();
                }
                titleView.setText(title);
                String resName = "acc_category_icon_" + categoryItem.getIconId();
                // The icon is looked up by name at run time, so iconId 7 resolves the mipmap
                // acc_category_icon_7; getIdentifier yields 0 when no such resource exists.
                int res = getResources().getIdentifier(resName,"mipmap",getContext().getPackageName());
                iconView.setImageResource(res);
            }else{
                // Clearing both keeps a reused row from showing the previous item's category when
                // the category id is unknown.
                titleView.setText("");
                iconView.setImageDrawable(null);
            }
            //备注信息
            if(TextUtils.isEmpty(this.dayItem.getNotes())){
                notesView.setVisibility(GONE);
            }else{
                notesView.setVisibility(VISIBLE);
                notesView.setText(this.dayItem.getNotes());
            }
            //数值
            if(this.dayItem.getChangeType() == 1){
                valueView.setText("+" + TextUtil.formatMoney(this.dayItem.getCoin(), false));
            }else if (this.dayItem.getChangeType() == 2){
                valueView.setText("-" + TextUtil.formatMoney(this.dayItem.getCoin(), false));
            }


        }catch (Exception e){
            LogUtil.logError("AccListItemView-error");
        }
    }
}

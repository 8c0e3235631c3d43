/*
 * Rolling message strip used in the purchase home header; it passes a 3000 ms delay to the base
 * roll view and builds each entry from the roll item layout.
 */
package cn.zentetec.woolapp.Main.Purchase.Home.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.Main.Common.CustomView.CMRollView;
import cn.zentetec.woolapp.R;

// 交易首页滚动消息
public class PurchaseRecordHomeRollView extends CMRollView {

    public PurchaseRecordHomeRollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setDelayTime(3000);
    }

    @Override
    protected void setupFactory() {
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Inflated with no parent so the switcher can add it as its own child.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_purchase_home_roll, null);
                return view;
            }
        });
    }
}

/*
 * Lets the user pick one of thirteen fixed avatar URLs in a grid and save it as the user's icon.
 * setupGrid builds the list, preselects the entry that equals the current icon URL, and then keeps
 * selectedIndex in step with the adapter's highlighted position on each tap. submitOnClick sends
 * the URL at selectedIndex as "iconurl" through UserInfoManager, and the screen closes only when
 * that update succeeds. initViews must run before setupGrid, since setupGrid uses gridView.
 */
package cn.zentetec.woolapp.Main.User.EditInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.Main.User.EditInfo.adapter.GridAdapter;
import cn.zentetec.woolapp.Main.User.EditInfo.model.EditInfoItem;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserHeadSelectActivity extends AppCompatActivity {
    private GridAdapter adapter;
    private GridView gridView;
    /**
     * Index into heads of the avatar that will be submitted. It starts at 0, is overwritten by a
     * matching current icon, and is overwritten again by each grid tap.
     */
    private int selectedIndex;
    private ArrayList<EditInfoItem> heads;

    /**
     * Any exception in this setup is logged, and the remaining steps, such as attaching the
     * adapter, are skipped.
     */
    private void setupGrid(){
        try {
            selectedIndex = 0;
            heads = new ArrayList<>();
            heads.add(new EditInfoItem(1,"http://cdn.avatars.example/img/userhead/D2_head_01.png"));
            heads.add(new EditInfoItem(2,"http://cdn.avatars.example/img/userhead/D2_head_02.png"));
            heads.add(new EditInfoItem(3,"http://cdn.avatars.example/img/userhead/D2_head_03.png"));
            heads.add(new EditInfoItem(4,"http://cdn.avatars.example/img/userhead/D2_head_04.png"));
            heads.add(new EditInfoItem(5,"http://cdn.avatars.example/img/userhead/D2_head_05.png"));
            heads.add(new EditInfoItem(6,"http://cdn.avatars.example/img/userhead/D2_head_06.png"));
            heads.add(new EditInfoItem(7,"http://cdn.avatars.example/img/userhead/D2_head_07.png"));
            heads.add(new EditInfoItem(8,"http://cdn.avatars.example/img/userhead/D2_head_08.png"));
            heads.add(new EditInfoItem(9,"http://cdn.avatars.example/img/userhead/D2_head_09.png"));
            heads.add(new EditInfoItem(10,"http://cdn.avatars.example/img/userhead/D2_head_10.png"));
            heads.add(new EditInfoItem(11,"http://cdn.avatars.example/img/userhead/D2_head_11.png"));
            heads.add(new EditInfoItem(12,"http://cdn.avatars.example/img/userhead/D2_head_12.png"));
            heads.add(new EditInfoItem(13,"http://cdn.avatars.example/img/userhead/D2_head_13.png"));

            // Preselect the head the user currently has
            String currentIcon = UserInfoManager.getInstance().getIconUrl();
            // With no match, for example a custom icon or a null URL, selectedIndex stays 0 and
            // the first head is preselected. If the current icon is the seventh URL, i is 6 and
            // that cell is highlighted.
            for (int i = 0; i < heads.size(); i++){
                // getIconUrl may return null, so equals is called on the list URL instead.
                // The URLs are distinct, so at most one index
                // matches.
                if (heads.get(i).getName().equals(currentIcon))
                    selectedIndex = i;
            }

            // convert only loads each cell's image. The selected state comes from the adapter's
            // selected position.
            adapter = new GridAdapter<EditInfoItem>(heads, R.layout.list_item_userhead) {
                @Override
                public void convert(GridViewHolder holder, EditInfoItem item) {
                    holder.loadImage(item.getName());
                }
            };
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The highlight and selectedIndex are updated together, so the entry shown as
                    // selected is the one submitOnClick sends.
                    adapter.setSelectedPosition(i);
                    selectedIndex = i;
                }
            });
            // Highlights the preselected entry, which is index 0 when nothing matched.
            adapter.setSelectedPosition(selectedIndex);
        }catch (Exception ex){
            LogUtil.logError(ex.getMessage());
        }
    }

    /**
     * On success the screen finishes, and UserEditInfoActivity's onResume then redraws the avatar.
     * On failure a toast appears and the screen stays open for another choice.
     */
    private void updateAvatar(String userHeadUrl){
        final Activity activity = this;
        Map<String,String> params = new HashMap<>();
        params.put("iconurl",userHeadUrl);
        UserInfoManager.getInstance().updateUserInfo(params, new UserInfoManager.UserInfoCallback() {
            @Override
            public void onSuccess() {
                activity.finish();
            }

            @Override
            public void onFailure(String obj) {
                ToastUtils.showTextToast(activity,"更新头像失败");
            }
        });
    }

    private void initViews() {
        gridView = findViewById(R.id.grid_photo);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userheadselect);
        initViews();
        setupGrid();
    }

    public void submitOnClick(View view){
        // With thirteen entries, any index from 0 to 12 passes this check. An exception from
        // updateAvatar is logged rather than thrown.
        if (selectedIndex < heads.size()){
            try {
                updateAvatar(heads.get(selectedIndex).getName());
            }catch (Exception ex){
                LogUtil.logError(ex.getMessage());
            }
        }
    }
}

/*
 * Shows the settings screen: a vertical list of fixed entries and a logout button. Tapping an
 * entry starts the activity named by the entry's class-name string, and tapping logout clears the
 * user session, shows a toast and closes the screen.
 */
package cn.zentetec.woolapp.Main.User.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.User.Setting.adapter.SettingAdapter;
import cn.zentetec.woolapp.Main.User.Setting.model.SettingItem;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.ToastUtils;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, SettingAdapter.OnItemClickListener {

    RecyclerView recyclerView;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.aa_st_recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        SettingAdapter adapter = new SettingAdapter();
        this.recyclerView.setAdapter(adapter);
        // The activity itself receives row taps through onItemClick.
        adapter.setListener(this);

        Button btnLogout = (Button) findViewById(R.id.aa_st_logout);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onItemClick(SettingItem setting) {
        try {
            // Resolves the activity by reflection from the stored fully qualified name; an unknown
            // name throws and is only logged, so the tap does nothing.
            Class activityClazz = Class.forName(setting.getClassName());
            Intent intent = new Intent(this, activityClazz);
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the logout button registers this listener, so every click here logs out.
        UserInfoManager.getInstance().logout();
        ToastUtils.showTextToast(SettingActivity.this, "退出登录成功");
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must follow setContentView, since initViews looks up views in that layout.
        initViews();
    }
}

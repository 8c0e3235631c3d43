/*
 * Shows the about screen, made of a RecyclerView list built by AboutAdapter and a copy button.
 * onCreate sets the layout and then initViews wires the list and the button, with this activity as
 * the adapter's click listener. Tapping a row opens WebActivity with that row's title and URL. The
 * button copies text to the clipboard and then launches the app whose package is named in
 * copyAndOpenWeChat.
 */
package cn.zentetec.woolapp.Main.User.About;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.User.About.adapter.AboutAdapter;
import cn.zentetec.woolapp.Main.User.About.model.AboutItem;
import cn.zentetec.woolapp.Main.Web.WebActivity;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.AppLauncher;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.system.PermissionUtils;

public class AboutActivity extends AppCompatActivity implements AboutAdapter.OnItemClickListener {

    RecyclerView recyclerView;
    Button btn_copy;

    /**
     * Empty; the list content is built in AboutAdapter's constructor instead.
     */
    private void initData() {
    }

    private void initViews() {
        recyclerView = findViewById(R.id.aa_ab_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AboutAdapter adapter = new AboutAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        btn_copy = findViewById(R.id.about_btn_copy);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAndOpenWeChat();
            }
        });
    }

    /**
     * The copy runs before the launch. An exception in either step skips whatever remains and is
     * only logged.
     */
    public void copyAndOpenWeChat() {
        try {
            PermissionUtils.copyToClipboard(this, "");
            AppLauncher.openApp(this, "com.tencent.mm");
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    @Override
    public void onItemClick(AboutItem item) {
        try {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", item.getTitle());
            intent.putExtra("url", item.getUrl());
            startActivity(intent);
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // initViews must run after setContentView, because its findViewById calls need the
        // inflated layout.
        initViews();

        initData();
    }
}

/*
 * Shows the current user's nickname and avatar from UserInfoManager and lets both be changed.
 * Tapping the avatar row opens UserHeadSelectActivity. Tapping the name row opens NicknameDialog,
 * whose submission returns through onSubmit into updateNickname. The displayed info is reloaded on
 * every onResume and again after a nickname update succeeds.
 */
package cn.zentetec.woolapp.Main.User.EditInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.Main.Dialog.NicknameDialog;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.image.transform.CircleCropTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class UserEditInfoActivity extends AppCompatActivity implements NicknameDialog.NicknameSubmitListener {
    private FrameLayout headRow;
    private FrameLayout nameRow;
    private ImageView headImage;
    private TextView nameText;

    /**
     * Reads the nickname and icon URL from the shared UserInfoManager and loads the icon through
     * Glide with a circular crop into headImage. Any exception is only logged, so an earlier step
     * such as the name may already have been applied.
     */
    private void refreshUserInfo(){
        try {
            UserInfoManager manager = UserInfoManager.getInstance();
            nameText.setText(manager.getNickname());
            ((RequestBuilder) Glide.with(this).load(manager.getIconUrl()).transform(new CircleCropTransformation())).into(headImage);
        }catch (Exception ex){
            LogUtil.logError(ex.getMessage());
        }
    }

    /**
     * Only the nickname key is sent. On success the screen reads the name back from
     * UserInfoManager rather than using the submitted string, so it shows whatever the manager
     * holds after the update.
     */
    private void updateNickname(String nickname){
        Map<String,String> params = new HashMap<>();
        params.put("nickname",nickname);
        // Inside the anonymous callback, this would mean the callback, so the activity is kept in
        // a final local for the toasts.
        final Activity activity = this;

        UserInfoManager.getInstance().updateUserInfo(params, new UserInfoManager.UserInfoCallback() {
            @Override
            public void onSuccess() {
                refreshUserInfo();
                ToastUtils.showTextToast(activity,"更新昵称成功");
            }

            @Override
            public void onFailure(String obj) {
                ToastUtils.showTextToast(activity,"更新昵称失败");
            }
        });
    }

    private void initViews(){
        headRow = (FrameLayout)findViewById(R.id.userheadrow);
        headRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHeadSelect();
            }
        });
        nameRow = (FrameLayout)findViewById(R.id.usernamerow);
        nameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNicknameDialog();
            }
        });
        headImage = (ImageView)findViewById(R.id.userhead_img);
        nameText = (TextView)findViewById(R.id.username_text);
    }

    private void openHeadSelect(){
        Intent intent = new Intent(this, UserHeadSelectActivity.class);
        startActivity(intent);
    }

    private void showNicknameDialog(){
        // The name currently on screen is passed to prefill the dialog.
        String currentName = nameText.getText().toString();
        // The activity is the listener, so a dialog recreated after rotation still finds it.
        NicknameDialog.showDialog(getSupportFragmentManager(), currentName, this);
    }

    @Override
    public void onSubmit(String name) {
        updateNickname(name);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usereditinfo);
        initViews();
    }

    @Override
    public void onResume(){
        super.onResume();
        refreshUserInfo();
    }
}

/*
 * Shows the user's invite card and a QR code for sharing. It masks the nickname and highlights it
 * in the title, shows the coin total formatted from cents, and shows the invite code. It then
 * builds the share URL with an encrypted "userId_seconds" token and renders that URL as a QR
 * bitmap. Any error is logged; if encryption fails, a toast is shown and no QR image is set.
 */
package cn.zentetec.woolapp.Main.QRCode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.BitmapUtils;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;

import crypto.core.aes.codec.util.CryptoUtil;

import java.util.ArrayList;
import java.util.Date;

public class QRCodeActivity extends AppCompatActivity {
    TextView titleView;
    TextView coinView;
    ImageView qrImage;
    TextView inviteCodeView;

    /**
     * Each step writes straight into the views found by initViews, which onCreate runs first. An
     * exception part way leaves the later views unfilled.
     */
    private void showInviteQrCode(){
        try {
            String nickName = UserInfoManager.getInstance().getNickname();
            String asteriskReplace = TextUtil.repeat("*", 3);

            // A nickname keeps its first and last characters around the mask; for example, "Alice"
            // becomes "A", the mask, then "e". A one-character name gets only the first character
            // plus the mask. An empty or null nickname throws here and is caught by the outer
            // handler.
            String targetNickName = nickName.substring(0, 1) + asteriskReplace;
            if(nickName.length() > 1){
                targetNickName = nickName.substring(0, 1) + asteriskReplace + nickName.substring(nickName.length()-1, nickName.length());
            }

            ArrayList<String> highlightStrings = new ArrayList<>();
            // The masked name is passed as the only span to highlight in the title.
            highlightStrings.add(targetNickName);

            String titleString = "您的好友“"+ targetNickName + "”邀请您领钱";
            int highlightColor = getResources().getColor(R.color.colorQRCodeYellow);
            CharSequence spannableString = TextUtil.buildClickableText(titleString, highlightStrings, highlightColor);
            titleView.setText(spannableString);

            long coinAll = UserInfoManager.getInstance().getYmCoinAll();
            String coinAllString = TextUtil.formatCentToYuan(coinAll);
            coinView.setText(coinAllString);

            String inviteCode = UserInfoManager.getInstance().getInviteCode();
            String inviteCodeContent = "邀请码：" + inviteCode;
            inviteCodeView.setText(inviteCodeContent);

            String scanUrl = AppConstants.shareUrl;
            // The token is the user id, an underscore, and the current Unix time in seconds, for
            // example "42_1234567890". Because it is built at display time, each opening of the
            // screen yields a different QR payload.
            String toDecode = UserInfoManager.getInstance().getUserId() + "_" + (new Date().getTime() / 1000);
            String toEncode = "";
            try {
                toEncode = CryptoUtil.encrypt(toDecode, AppConstants.signKey);
            }
            catch (Exception e) {
                ToastUtils.showTextToast(this, "分享失败");
                // Returns before the QR is drawn, so the title, coin and invite code stay visible
                // but the QR image stays empty.
                return;
            }
            scanUrl = scanUrl + "?uid_code=" + toEncode;

            Bitmap qrBitmap = BitmapUtils.createQrCode(scanUrl);
            qrImage.setImageBitmap(qrBitmap);
        }
        catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.aa_qr_text_title);
        coinView = findViewById(R.id.aa_qr_text_get_value);
        qrImage = findViewById(R.id.aa_qr_code);
        inviteCodeView = findViewById(R.id.aa_qr_text_invite_code);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        initViews();
        showInviteQrCode();
    }
}

/*
 * Handles the server's reply to a red-packet claim started by HomeFragment. A non-null reply is
 * parsed into the fragment's reward data. GetWoolDialog then opens with the coin amount and a
 * DoubleDialogCallback that carries the coins and the doubling ID. A null reply or a thrown
 * exception ends the claim at once by clearing the fragment's requesting flag.
 */
package cn.zentetec.woolapp.dialog;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ToastUtils;

import org.json.JSONObject;

class ClaimCallback implements ApiResponseHandler.Callback2 {
    final HomeFragment fragment;
    final AppCompatActivity activity;

    ClaimCallback(HomeFragment fragment, AppCompatActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        try {
            if (json != null) {
                // Runs before the coin fields are read, so the countdown, tips and counters redraw
                // from this same reply.
                this.fragment.loadRewardJson(json);
                long coin = json.optLong("rewardcoin");
                String doubleID = json.optString("doubleid");
                // optString gives an empty string when doubleid is absent, so doubling is offered
                // only when the server sends an ID.
                boolean canDouble = TextUtils.isEmpty(doubleID) == false;
                // A fresh flag for each claim, kept by DoubleDialogCallback as claimed and reset
                // by VideoAdCallback. It blocks repeated video requests from one dialog.
                boolean[] isRequesting = {false};
                // requesting stays true on this path; DoubleDialogCallback clears it when the user
                // cancels or asks for a video.
                GetWoolDialog.showDialog(this.activity.getSupportFragmentManager(), String.valueOf(coin), canDouble, new DoubleDialogCallback(this, isRequesting, doubleID, coin));
            } else {
                ToastUtils.showTextToast(this.activity, "羊毛领取成功");
                // With no payload there is nothing to double, so the claim ends here and taps on
                // the claim view are accepted again.
                this.fragment.requesting = false;
            }
        } catch (Exception error) {
            LogUtil.logError(error.toString());
            this.fragment.requesting = false;
        }
    }

    @Override
    public void onFailure(JSONObject json, int code, String error, Exception ex) {
        ToastUtils.showTextToast(this.fragment.getContext(), "羊毛领取失败");
        this.fragment.requesting = false;
    }
}

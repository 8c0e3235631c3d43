/*
 * Shows a full-screen share sheet with five targets and sends a web-page share through ShareSDK.
 * showDialog commits the fragment under one tag and then sets the data and listener; each onStart
 * binds the clicks. A platform click builds the share parameters, starts the share, then reports
 * the chosen index and dismisses. The platform's completion, error or cancel callback later shows
 * a success, failure or cancel toast, and only completion also calls onShareComplete. Data and
 * listener live only in fields, so a recreated dialog has neither.
 */
package cn.zentetec.woolapp.Main.Dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareDialog extends DeferredDialogFragment {

    public interface ShareListener {
        void onTypeSelected(int index);
        void onShareComplete();
    }

    /**
     * Copied into the share parameters: title also serves as the site name, and titleUrl as title
     * link, site link and page link.
     */
    public static class ShareData {
        public String title;
        public String titleUrl;
        public String text;
        public String imageUrl;
    }

    private ShareListener listener;
    ShareData shareData;

    private static ShareDialog showPending()
    {
        ShareDialog diag = new ShareDialog();
        Bundle bundle = new Bundle();
        diag.setArguments(bundle);
        return diag;
    }

    /**
     * Returns null and shows nothing when a dialog with this tag is already attached.
     */
    public static ShareDialog showDialog(final FragmentManager fm, ShareData shareData, ShareListener listener) {
        if (fm.findFragmentByTag("dialog_share") != null) {
            return null;
        }

        ShareDialog diag = showPending();
        diag.show(fm, "dialog_share");
        diag.shareData = shareData;
        diag.listener = listener;
        return diag;
    }

    /**
     * A null shareData, as after recreation, throws on the first field read and is only logged
     * here, so the click still goes on to onTypeSelected and closes the dialog.
     */
    private void shareTo(Platform platform) {
        try {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(shareData.title);
            sp.setImageUrl(shareData.imageUrl);
            sp.setTitleUrl(shareData.titleUrl);
            sp.setText(shareData.text);
            sp.setSite(shareData.title);
            sp.setSiteUrl(shareData.titleUrl);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(shareData.titleUrl);

            doShare(platform, sp);

        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    private void doShare(Platform platform, Platform.ShareParams sp) {
        try {
            // Captured now because onTypeSelected dismisses the dialog right after this call, and
            // the platform callbacks can come after the fragment is detached, when getActivity
            // would return null.
            final Activity activity = getActivity();
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // The listener field is read when the share finishes, not when it started;
                    // error and cancel only toast and never notify the listener.
                    if (listener != null) {
                        listener.onShareComplete();
                    }
                    ToastUtils.showTextToast(activity, "分享成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ToastUtils.showTextToast(activity, "分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastUtils.showTextToast(activity, "取消分享");
                }
            });
            platform.share(sp);
        }
        catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    private void bindClicks() {
        getView().findViewById(R.id.ff_sh_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Indexes are 1 WeChat chat, 2 WeChat Moments, 4 QQ, 5 QZone; each starts the share first
        // and then reports the index, so the listener hears of the choice before any share result.
        getView().findViewById(R.id.ff_sh_type1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(ShareSDK.getPlatform(Wechat.NAME));

                onTypeSelected(1);

            }
        });

        getView().findViewById(R.id.ff_sh_type2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(ShareSDK.getPlatform(WechatMoments.NAME));
                onTypeSelected(2);
            }
        });


        getView().findViewById(R.id.ff_sh_type3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 starts no share; it only reports the choice and closes, leaving the
                // action to the listener.
                onTypeSelected(3);
            }
        });

        getView().findViewById(R.id.ff_sh_type4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(ShareSDK.getPlatform(QQ.NAME));

                onTypeSelected(4);
            }
        });


        getView().findViewById(R.id.ff_sh_type5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(ShareSDK.getPlatform(QZone.NAME));

                onTypeSelected(5);
            }
        });


        // The top view closes the dialog the same way cancel does.
        getView().findViewById(R.id.ff_sh_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    /**
     * Reports the index before dismissing; with no listener the dialog just closes.
     */
    private void onTypeSelected(int index) {
        if (listener != null) {
            listener.onTypeSelected(index);
        }
        getDialog().dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_dialog_share, container, false);


        // Must precede the dialog getting its content, which DialogFragment adds after
        // onCreateView, so the title bar is removed here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();


        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window spans the display's full pixel width and height; setAttributes then reapplies
        // that size, held in the same lp, with the animation.
        window.setLayout(dm.widthPixels, dm.heightPixels);
        lp.windowAnimations = R.style.Dialog_Animation_Push;   //设置窗口弹出动画

        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());//取消默认的dialog背景


        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, setting fresh listeners on the same views each time.
        bindClicks();
    }
}

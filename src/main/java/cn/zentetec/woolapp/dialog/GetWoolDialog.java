/*
 * Full-screen dialog that shows an awarded coin amount with a count-up animation, two stream
 * adverts and a get button that can turn into a video button. showDialog replaces any dialog
 * already under the same tag, sets amount and videoEnabled on the new instance and shows it.
 * onCreateView builds the view once: initViews finds the views, then bindListeners wires the
 * handlers, and only then do both countdowns start. Each onResume picks a random illustration and
 * reloads both adverts. The listener gets onCancel when the user closes or collects, and
 * onVideoRequested when the video button or flag is tapped after the swap.
 */
package cn.zentetec.woolapp.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.jalvonex.yunjusdk.ad.YJStreamAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Common.CustomView.CMCloseButton;
import cn.zentetec.woolapp.Main.Dialog.DeferredDialogFragment;
import cn.zentetec.woolapp.Main.Home.View.HomeDialogGetButton;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.util.TextUtil;

import com.yiwent.viewlib.ShiftyTextview;

import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

public class GetWoolDialog extends DeferredDialogFragment {
    private YJStreamAdvertView adView;
    private YJStreamAdvertView secondAdView;
    private ShiftyTextview coinText;
    private ImageView getterImage;
    private CMCloseButton closeButton;
    private GetWoolDialogListener listener;
    /**
     * amount and videoEnabled live only in fields, not in the argument bundle. An instance the
     * system recreates therefore starts with a null amount, which is shown as "0", and with video
     * off.
     */
    private String amount;

    /**
     * Cached so that onCreateView inflates and wires the layout only once per instance.
     */
    View rootView;
    private ImageView videoFlag;

    private boolean videoEnabled;

    public interface GetWoolDialogListener {
        void onCancel();
        void onVideoRequested(GetWoolDialog dialog);
    }

    public static GetWoolDialog showDialog(FragmentManager fm, String amount,boolean videoEnabled, GetWoolDialogListener listener) {
        // At most one dialog stays under the tag: any existing one is dismissed before the new one
        // is shown.
        GetWoolDialog gd = (GetWoolDialog) fm.findFragmentByTag("dialog_get_wool");
        if (gd != null) {
            gd.dismiss();
        }
        gd = GetWoolDialog.newInstance();
        gd.amount = amount;
        gd.videoEnabled = videoEnabled;
        gd.show(fm, "dialog_get_wool");
        // The handlers read listener at click time, so setting it after show is enough.
        gd.listener = listener;
        return gd;
    }

    public static GetWoolDialog newInstance() {
        GetWoolDialog dialog = new GetWoolDialog();

        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    HomeDialogGetButton getButton;
    GifImageView videoButton;

    private void initViews() {
        // Outside touches are ignored here and the back key is swallowed in bindListeners, so only
        // the buttons end the dialog.
        getDialog().setCanceledOnTouchOutside(false);

        closeButton = (CMCloseButton) rootView.findViewById(R.id.ff_hm_get_close);
        coinText = (ShiftyTextview) rootView.findViewById(R.id.ff_hm_get_content_top_coin);
        coinText.setUseCommaFormat(false);
        getterImage = (ImageView) rootView.findViewById(R.id.ff_hm_get_content_getters);
        adView = (YJStreamAdvertView) rootView.findViewById(R.id.ff_hm_get_content_ad);
        adView.setShowType(YJStreamAdvertView.YJStreamShowType.IT_TITLE_FLOW_BOTTOM);
        secondAdView = (YJStreamAdvertView) rootView.findViewById(R.id.ff_hm_get_content_ad2);
        secondAdView.setShowType(YJStreamAdvertView.YJStreamShowType.IT_TITLE_FLOW_BOTTOM);
        this.getButton = (HomeDialogGetButton) rootView.findViewById(R.id.ff_hm_get_content_btn);
        this.getButton.setVideoHidden(true);
        this.getButton.setDuration(5000L);
        videoFlag = rootView.findViewById(R.id.ff_hm_get_video_flag);
        videoButton = (GifImageView) rootView.findViewById(R.id.ff_hm_get_content_btn_video);

        // INVISIBLE rather than GONE keeps the flag's space in the layout when video is off.
        videoFlag.setVisibility(videoEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCancel();
            }

            getDialog().dismiss();
        });
        // Returns true after swapping the get button for the video button when video is enabled,
        // and false otherwise; what the return value changes is up to HomeDialogGetButton.
        getButton.setOnClickHomeDialogGetButton(() -> {
            if (videoEnabled) {
                getButton.setVisibility(View.INVISIBLE);
                videoButton.setVisibility(View.VISIBLE);
                return true;
            } else {
                return false;
            }
        });
        // A plain click reports onCancel and closes the dialog, the same as the close button.
        getButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCancel();
            }
            getDialog().dismiss();
        });
        // Does not dismiss; the listener receives the dialog itself and is left to close it.
        videoButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onVideoRequested(GetWoolDialog.this);
            }
        });
        videoFlag.setOnClickListener(view -> {
            // The flag only requests a video once the get button has swapped to the video button.
            if (listener != null && videoButton.getVisibility() == View.VISIBLE) {
                listener.onVideoRequested(GetWoolDialog.this);
            }
        });
        // Returns true for the back key, which consumes both its down and up events so back never
        // closes the dialog; other keys pass through.
        getDialog().setOnKeyListener((dialogInterface, i, keyEvent) -> i == KeyEvent.KEYCODE_BACK);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dialog_home_getwool, container, false);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getDialog().getWindow();

            if (window != null) {
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams wlp = window.getAttributes();
                DisplayMetrics dm = new DisplayMetrics();
                Activity activity = getActivity();

                if (activity != null) {
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                }

                // The window is sized to the full display in pixels, with zero decor padding, a
                // scale animation and a ColorDrawable background replacing the default frame.
                window.setLayout(dm.widthPixels, dm.heightPixels);
                wlp.windowAnimations = R.style.Dialog_Animation_Scale;
                window.setAttributes(wlp);
                window.setBackgroundDrawable(new ColorDrawable());
            }

            initViews();
            bindListeners();
            closeButton.startCountdown();
            getButton.startCountdown();
            // A null or empty amount is shown as "0".
            if (!TextUtil.isNotEmpty(amount)) {
                amount = "0";
            }

            // The text width is set from the amount's measured pixel width converted with pxToDp,
            // plus 5. A zero measurement or a fragment with no context leaves the layout width
            // unchanged.
            float len = coinText.getPaint().measureText(amount);

            if (len > 0) {
                if (getContext() != null) {
                    DensityUtils.setWidth(coinText, DensityUtils.pxToDp(getContext(), len) + 5);
                }
            }

            coinText.setDuration(2500L);
            coinText.setRunWhenChange(true);
            // The number string drives the 2.5 s animation, and setText also puts the final amount
            // in place as plain text.
            coinText.setNumberString(amount);
            coinText.setText(amount);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // nextInt(5) gives 0 to 4. Values 1 to 4 pick getters1 to getters4 and 0 picks getters5,
        // so each of the five images has a one-in-five chance on every resume.
        int randNumber = new Random().nextInt(5);

        if (1 == randNumber) {
            getterImage.setImageResource(R.mipmap.dialog_home_receive_getters1);
        } else if (2 == randNumber) {
            getterImage.setImageResource(R.mipmap.dialog_home_receive_getters2);
        } else if (3 == randNumber) {
            getterImage.setImageResource(R.mipmap.dialog_home_receive_getters3);
        } else if (4 == randNumber) {
            getterImage.setImageResource(R.mipmap.dialog_home_receive_getters4);
        } else {
            getterImage.setImageResource(R.mipmap.dialog_home_receive_getters5);
        }

        // Both adverts reload on every resume, not only the first time the dialog is shown.
        adView.loadAdvertSource(AppConstants.getWoolAdId);
        secondAdView.loadAdvertSource(AppConstants.getWoolSecondAdId);
    }
}

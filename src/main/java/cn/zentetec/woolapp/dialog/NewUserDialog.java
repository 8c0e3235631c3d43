/*
 * Full-screen first-run dialog with an agreement line holding two clickable titles, one stream
 * advert and a confirm button with a countdown. showDialog creates and shows a dialog only when
 * none is registered under the tag. onCreateView sizes the window, and onViewCreated then finds
 * the views, builds the clickable text, binds the handlers and starts the countdown. Each onResume
 * reloads the advert. The listener hears about confirm taps and about which agreement span was
 * tapped.
 */
package cn.zentetec.woolapp.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.jalvonex.yunjusdk.ad.YJStreamAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Dialog.DeferredDialogFragment;
import cn.zentetec.woolapp.Main.Home.View.HomeDialogGetButton;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.ColorUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class NewUserDialog extends DeferredDialogFragment {
    private YJStreamAdvertView adView;
    private TextView agreementText;
    private HomeDialogGetButton confirmButton;
    private NewUserDialogListener listener;

    public interface NewUserDialogListener {
        void onConfirm();
        void onAgreementClick(int span);
    }

    public static NewUserDialog newInstance() {
        NewUserDialog dialog = new NewUserDialog();

        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }
    /**
     * Returns null, not the existing dialog, when one is already registered under the tag, so
     * callers must check the result for null.
     */
    public static NewUserDialog showDialog(FragmentManager fm, NewUserDialogListener listener) {
        NewUserDialog dialog;
        if (fm.findFragmentByTag("dialog_new") != null) {
            dialog = null;
        } else {
            dialog = newInstance();
            dialog.show(fm, "dialog_new");
            // The handlers read listener at click time, so setting it after show is enough.
            dialog.listener = listener;
        }
        return dialog;
    }


    /**
     * Relies on getView(), so it must run from onViewCreated or later, once the content view
     * exists.
     */
    private void initAgreementText() {
        getDialog().setCanceledOnTouchOutside(false);

        final View content = getView();
        agreementText = (TextView) content.findViewById(R.id.ff_dl_agree);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Makes any hint text from the layout invisible while leaving it set.
        agreementText.setHintTextColor(android.graphics.Color.TRANSPARENT);

        adView = (YJStreamAdvertView) content.findViewById(R.id.ff_dl_ad);
        adView.setShowType(YJStreamAdvertView.YJStreamShowType.IT_TITLE_FLOW_BOTTOM);

        confirmButton = content.findViewById(R.id.ff_dl_button);

        try {
            String privacyTitle = getString(R.string.agreement_agr1);
            String serviceTitle = getString(R.string.agreement_agr2);
            // The sentence is a fixed prefix followed by the two titles back to back, and both
            // titles are also the clickable keys.
            String agreementContent = "登录即表示您同意" + privacyTitle + serviceTitle;
            List<String> keys = new ArrayList<>();

            // Key order matters: the privacy title goes first and the service title second, and
            // the index TextUtil reports for a tapped span is forwarded to onAgreementClick
            // unchanged.
            keys.add(privacyTitle);
            keys.add(serviceTitle);

            SpannableStringBuilder ssb = TextUtil.buildClickableText(agreementContent, keys,
                    ColorUtil.getColor2(getContext(), R.color.colorHomeNewAgreeText), new TextUtil.SpanClickListener() {
                        @Override
                        public void onSpanClick(int idx) {
                            if (listener != null) {
                                listener.onAgreementClick(idx);
                            }
                        }
                    });
            agreementText.setText(ssb);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    private void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens only when a listener is set. Since back is consumed and
                // outside touches are off, a copy the system recreates closes in onCreate.
                if (listener != null) {
                    listener.onConfirm();

                    getDialog().dismiss();
                }
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Consuming back means back cannot dismiss the dialog; with outside touches off,
                // the confirm button is the only exit this class wires.
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_home_new, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();

        // Zero decor padding plus a layout of the display's full pixel size makes the dialog fill
        // the screen; the scale animation and a plain ColorDrawable background replace the default
        // frame.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        window.setLayout(dm.widthPixels, dm.heightPixels);
        wlp.windowAnimations = R.style.Dialog_Animation_Scale;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views and text are set up before listeners are bound, and the countdown
        // starts only once the confirm handler is in place.
        initAgreementText();
        initListeners();
        confirmButton.startCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The advert reloads on every resume.
        adView.loadAdvertSource(AppConstants.newUserAdId);
    }
}

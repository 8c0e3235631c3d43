/*
 * Shows a full-screen confirmation whose message contains an amount, with that amount highlighted,
 * and reports the answer through ExitActionListener. showExit adds the fragment under the tag
 * "dialog_exit" and then stores the amount and listener on the instance. onCreateView sizes the
 * window, and onStart looks up the views, wires the buttons and then builds the styled message, in
 * that order. Touching outside and the back key do not close the dialog.
 */
package cn.zentetec.woolapp.Main.Dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.ColorUtil;
import cn.zentetec.woolapp.util.TextUtil;

public class ExitDialogFragment extends DeferredDialogFragment {


    private TextView messageView;
    private Button submitButton;
    private Button cancelButton;

    /**
     * Passed to TextUtil.formatCentToYuan when the message is built; onStart reads it after
     * showExit has set it.
     */
    private long amount;

    private ExitActionListener listener;

    public static ExitDialogFragment showPending() {
        ExitDialogFragment dialog = new ExitDialogFragment();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public static ExitDialogFragment showExit(FragmentManager fm,
                                          long amount,
                                          ExitActionListener listener) {


        // Restrict only one instance of the dialog to be shown
        if (fm.findFragmentByTag("dialog_exit") != null) {
            return null;
        }

        ExitDialogFragment dialog = showPending();
        // show() only schedules the transaction, so the amount and listener are set before onStart
        // runs.
        dialog.show(fm, "dialog_exit");

        dialog.amount = amount;

        dialog.listener = listener;

        return dialog;
    }

    /**
     * Styles only the formatted amount with its suffix: the span range starts where lastIndexOf
     * finds that substring and runs for its length. For example, a five-character part such as
     * 1.50 plus the suffix starts after the two-character prefix, which gives spans from 2 to 7.
     */
    private void bindText() {
        String yuan = TextUtil.formatCentToYuan(amount) + "元";
        String text = "价值" + yuan + "的羊毛，是否去提现？";
        SpannableStringBuilder ssb;
        int firstIndex;
        int lastIndex;

        firstIndex = text.lastIndexOf(yuan);
        lastIndex = firstIndex + yuan.length();

        ssb = new SpannableStringBuilder(text);
        // EXCLUSIVE_EXCLUSIVE keeps the color, size and bold spans from growing onto text inserted
        // at either edge.
        ssb.setSpan(
                new ForegroundColorSpan(ColorUtil.getColor2(getContext(), R.color.colorOrangeText)),
                firstIndex,
                lastIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With true, the size 23 is in density-independent pixels, so the amount scales with
        // screen density.
        ssb.setSpan(
                new AbsoluteSizeSpan(23, true),
                firstIndex,
                lastIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(
                new StyleSpan(Typeface.BOLD),
                firstIndex,
                lastIndex,
                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // messageView must already have been found by bindViews, which is why onStart calls
        // bindText last.
        messageView.setText(ssb);


    }

    private void bindViews() {

        getDialog().setCanceledOnTouchOutside(false);

        View v;

        // Stops early when the fragment has no view yet, which leaves the view fields unset.
        if ((v = getView()) == null) {
            return;
        }

        try {
            messageView = v.findViewById(R.id.ff_ex_text_text);
            submitButton = v.findViewById(R.id.ff_ex_btn_submit);
            cancelButton = v.findViewById(R.id.ff_ex_btn_cancel);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    private void setListeners() {

        // Confirm and cancel both notify the listener first, if there is one, and then dismiss the
        // dialog.
        submitButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }

            getDialog().dismiss();
        });

        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }

            getDialog().dismiss();
        });

        // Consumes the back key so the dialog stays open; other keys are left to default handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果返回键按下
                return true;                  // 消费掉
            }
            return false;
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_exit, container, false);

        Window window;

        // Remove Default Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        window = getDialog().getWindow();

        // The window setup is skipped when the dialog has no window.
        if (window != null) {
            // Remove default padding
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams wlp = window.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();

            Activity activity;
            // Without an activity, the metrics keep their initial zero values, and those then
            // become the window size.
            if ((activity = getActivity()) != null) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            }

            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            window.setLayout(screenWidth, screenHeight);
            wlp.windowAnimations = R.style.Dialog_Animation_Push;
            window.setAttributes(wlp);
            window.setBackgroundDrawable(new ColorDrawable());
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        bindViews();
        setListeners();
        // Order matters: bindText writes to messageView, which bindViews finds, and the listeners
        // need the buttons from bindViews.
        bindText();
    }


    /**
     * onConfirm follows the submit button and onCancel follows the cancel button.
     */
    public interface ExitActionListener {
        void onConfirm();

        void onCancel();
    }


}

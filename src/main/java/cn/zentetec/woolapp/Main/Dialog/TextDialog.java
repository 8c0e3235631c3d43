/*
 * Shows a full-screen text editor in a dialog, opens the soft keyboard on it and hands the
 * submitted text to a callback. showDialog commits the fragment under one tag, then sets the
 * starting text and callback. onCreateView sizes the window and marks whether to fill the field;
 * each onStart fills it when marked, requests the keyboard and binds the buttons and back-key
 * handling. Submit passes the text on, hides the keyboard and dismisses; onDestroy drops the
 * callback.
 */
package cn.zentetec.woolapp.Main.Dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TextDialog extends DeferredDialogFragment {

    public interface TextSubmitListener {
        void onSubmit(String text);
    }

    private EditText editText;
    private String text;
    private TextSubmitListener callback;
    private boolean fillText;

    private static TextDialog showPending()
    {
        TextDialog diag = new TextDialog();
        Bundle bundle = new Bundle();
        diag.setArguments(bundle);
        return diag;
    }

    /**
     * Returns null when a dialog with this tag is already attached. Text and callback are not in
     * the arguments, so after recreation submit reaches no callback.
     */
    public static TextDialog showDialog(final FragmentManager fm, String text, TextSubmitListener _callback) {
        if (fm.findFragmentByTag("dialog_text") != null) {
            return null;
        }

        TextDialog diag = showPending();
        diag.show(fm, "dialog_text");
        diag.text = text;
        diag.callback = _callback;
        return diag;
    }

    private void initEditText()
    {
        getDialog().setCanceledOnTouchOutside(false);
        try {
            View view = getView();
            if (view != null) {
                editText = view.findViewById(R.id.ff_tx_text);
                // Filled only on the first start after a fresh view, so typed or restored text is kept.
                if (fillText) {
                    fillText = false;
                    editText.setText(text);
                }
                // Runs on every start, so the keyboard is requested again each time the dialog
                // starts.
                showKeyboard(editText);
            }
        }
        catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }


    private void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }

        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when an editor is connected and a focused view has a window token;
        // HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED in place.
        if (imm.isActive()) {
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null ) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void bindActions() {
        if (getView() == null) {
            return;
        }


        getView().findViewById(R.id.ff_tx_cancel).setOnClickListener(view -> getDialog().dismiss());

        // The callback runs first, then hideKeyboard while the field still holds focus and a
        // window token, then dismiss; cancel only dismisses.
        getView().findViewById(R.id.ff_tx_submit).setOnClickListener(view -> {
            if(callback != null) {
                callback.onSubmit( editText.getText().toString() );
            }
            hideKeyboard();
            getDialog().dismiss();
        });

        // Consuming the back key keeps the dialog open on back; with touch-outside cancel off,
        // only the two buttons close it.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }


    public void showKeyboard(final EditText field) {
        if (getActivity() == null) {
            return;
        }

        //软键盘弹出
        field.requestFocus();
        //延迟200毫秒后弹出软键盘
        Timer timer = new Timer();
        // The task cancels its own Timer, so the Timer thread ends after this single run 200 ms
        // later.
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                // Checked again at run time because the fragment may be detached during the 200 ms
                // wait.
                Activity current = getActivity();
                if (current == null) {
                    return;
                }
                InputMethodManager inputManager = (InputMethodManager) current.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
            }

        }, 200);
    }

    @Override
    protected boolean keepsTypedText() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_dialog_text, container, false);
        fillText = savedInstanceState == null;


        // Must precede the dialog getting its content, which DialogFragment adds after
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        // With no window or no activity the view is returned without the full-screen size,
        // animation or transparent background.
        if (window == null) {
            return inflate;
        }

        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        Activity activity = getActivity();
        if (activity == null) {
            return inflate;
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full display size in pixels, e.g. 1080 by 2340; the same lp object carries it back in
        // with the push animation.
        window.setLayout(dm.widthPixels, dm.heightPixels);
        lp.windowAnimations = R.style.Dialog_Animation_Push;   //设置窗口弹出动画

        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());//取消默认的dialog背景


        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            callback = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initEditText();
        bindActions();
    }

}

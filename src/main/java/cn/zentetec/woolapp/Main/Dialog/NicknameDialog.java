/*
 * Shows a full-screen nickname editor in a dialog and hands the submitted text to a listener.
 * showDialog creates the fragment, commits it under one tag and then sets the starting name and
 * callback. onCreateView sizes the window and decides whether the field should be filled, and each
 * onStart fills the field when needed and binds the buttons and back-key handling. Submit reports
 * the field's text to the callback, or to the hosting activity if it implements the listener, then
 * dismisses; onDestroy drops the callback.
 */
package cn.zentetec.woolapp.Main.Dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;

public class NicknameDialog extends DeferredDialogFragment {

    public interface NicknameSubmitListener {
        void onSubmit(String text);
    }

    private EditText nameEdit;
    private String nickName;
    private NicknameSubmitListener callback;
    /**
     * True only between an onCreateView with no saved state and the next initEditText, which
     * clears it, so nickName is written into the field at most once per fresh view.
     */
    private boolean fillText;

    private static NicknameDialog showPending()
    {
        NicknameDialog diag = new NicknameDialog();
        Bundle bundle = new Bundle();
        diag.setArguments(bundle);
        return diag;
    }

    public static NicknameDialog showDialog(final FragmentManager fm, String name, NicknameSubmitListener _callback) {
        // When a dialog is already attached under this tag, the call returns null and shows
        // nothing, so a double tap opens one dialog; callers must allow for the null.
        if (fm.findFragmentByTag("dialog_nikeName") != null) {
            return null;
        }

        NicknameDialog diag = showPending();
        diag.show(fm, "dialog_nikeName");
        // show() commits asynchronously, so these fields are set before onStart reads them. They
        // are not kept in the arguments, so a recreated dialog has a null nickName and callback;
        // it keeps the field's saved text and takes its activity as the listener.
        diag.nickName = name;
        diag.callback = _callback;
        return diag;
    }

    private void initEditText()
    {
        // Runs on every onStart; the field is filled with nickName only on the first start after a
        // fresh view, so typed or restored text is kept.
        getDialog().setCanceledOnTouchOutside(false);
        nameEdit = getView().findViewById(R.id.ff_st_nike_name);
        try {
            if (fillText) {
                fillText = false;
                nameEdit.setText(nickName);
            }
        }
        catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    private void bindActions() {
        getView().findViewById(R.id.ff_st_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        getView().findViewById(R.id.ff_st_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NicknameSubmitListener listener = callback;
                // With no callback, as after recreation, the hosting activity is used if it
                // implements the listener; otherwise the text is dropped but the dialog still
                // closes.
                if (listener == null && getActivity() instanceof NicknameSubmitListener) {
                    listener = (NicknameSubmitListener) getActivity();
                }
                if(listener != null) {
                    listener.onSubmit( nameEdit.getText().toString() );
                }
                getDialog().dismiss();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes its down and up events, so back never
                // closes the dialog; with touch-outside cancel off, only the two buttons close it.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    protected boolean keepsTypedText() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_dialog_setting_nikename, container, false);
        fillText = savedInstanceState == null;


        // This has to happen before the dialog gets its content view, which DialogFragment sets
        // after onCreateView returns, so it cannot move to onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();


        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window takes the display's full pixel size, e.g. 1080 by 2340; lp is the window's
        // own attributes object, so setAttributes below reapplies that size along with the push
        // animation.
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

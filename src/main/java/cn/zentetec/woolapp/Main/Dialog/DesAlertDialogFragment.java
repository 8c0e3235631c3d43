/*
 * Shows a full-screen alert with an icon, a title, a message, a description line and two buttons,
 * and reports the choice through DesAlertActionListener. showDesAlert adds the fragment under the
 * tag "dialog_desalert" and then stores the data on the instance. onCreateView sizes the window,
 * and onStart binds the data before it attaches the listeners. Touching outside, cancel and the
 * back key are all blocked, so only the buttons close the dialog.
 */
package cn.zentetec.woolapp.Main.Dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.util.TextUtil;

public class DesAlertDialogFragment extends DeferredDialogFragment {


    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView descView;
    private Button cancelButton;
    private Button submitButton;

    // Data
    private int iconRes;
    private String titleText;
    private String messageText;
    private String descText;
    private String cancelText;
    private String submitText;

    /**
     * Cleared in onDestroy and checked for null in both button handlers.
     */
    private DesAlertActionListener listener;

    // MARK: - Static
    private static DesAlertDialogFragment showPending() {
        // Bare instance with empty arguments; showDesAlert fills it in after show().
        DesAlertDialogFragment dialog = new DesAlertDialogFragment();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /**
     * Returns null and shows nothing when a fragment tagged dialog_desalert already exists, so
     * only one is visible at a time.
     */
    public static DesAlertDialogFragment showDesAlert(FragmentManager fm,
                                                int iconRes,
                                                String title,
                                                String message,
                                                String desc,
                                                String cancelText,
                                                String submitText,
                                                DesAlertActionListener listener) {

        // Restrict only one instance of the dialog to be shown
        if (fm.findFragmentByTag("dialog_desalert") != null) {
            return null;
        }

        DesAlertDialogFragment dialog = showPending();
        // The fields below are set after show() because the fragment transaction runs later,
        // before onStart reads them.
        dialog.show(fm, "dialog_desalert");
        dialog.iconRes = iconRes;
        dialog.titleText = title;
        dialog.messageText = message;
        dialog.descText = desc;
        dialog.cancelText = cancelText;
        dialog.submitText = submitText;
        dialog.listener = listener;

        return dialog;
    }

    // MARK: - Private
    private void bindViews() {
        // An exception while finding or binding views is printed, and the remaining bindings are
        // skipped.
        try {
            // Not cancelable on touch outside or by cancel
            getDialog().setCanceledOnTouchOutside(false);
            // Both cancel paths are turned off; the back key is handled separately in
            // setListeners.
            getDialog().setCancelable(false);

            View v = getView();
            iconView = v.findViewById(R.id.ff_al_image);
            titleView = v.findViewById(R.id.ff_al_text_title);
            messageView = v.findViewById(R.id.ff_al_text_msg);
            // Clickable spans in the message respond to taps through LinkMovementMethod, and the
            // transparent hint color hides any hint text.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setHintTextColor(Color.TRANSPARENT);

            descView = v.findViewById(R.id.ff_al_text_des);

            cancelButton = v.findViewById(R.id.ff_al_btn_cancel);
            submitButton = v.findViewById(R.id.ff_al_btn_submit);

            // Zero is the unset value of iconRes, so only a positive resource id replaces the
            // layout's image; zero or a negative value keeps the layout's own image.
            if (iconRes > 0) {
                iconView.setImageResource(iconRes);
            }

            // Each text is applied only when TextUtil.isNotEmpty accepts it; otherwise the
            // layout's text stays in place.
            if (TextUtil.isNotEmpty(titleText)) {
                titleView.setText(titleText);
            }

            if (TextUtil.isNotEmpty(messageText)) {
                messageView.setText(messageText);
            }

            if (TextUtil.isNotEmpty(descText)) {
                descView.setText(descText);
            }


            if (TextUtil.isNotEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }

            if (TextUtil.isNotEmpty(submitText)) {
                submitButton.setText(submitText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on cancelButton and submitButton from bindViews, which is why onStart calls it
     * second.
     */
    private void setListeners() {

        // Dialog response
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener call comes before dismissal; with a null listener the button still
                // closes the dialog.
                if (listener != null) {
                    listener.onCancel();
                }

                // Dismiss the dialog
                getDialog().dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onSubmit();
                }

                // Dismiss the dialog
                getDialog().dismiss();
            }
        });

        // Dialog block back press
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog stays open; any other key
                // returns false for normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果返回键按下
                    return true;                  // 消费掉
                }
                return false;
            }
        });


    }

    // MARK: - Life cycle
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is removed here because it must be requested before the dialog content
        // is set.
        View v = inflater.inflate(R.layout.fragment_dialog_des_alert, container, false);

        // Remove Default Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams wlp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;


        // The window takes the full display size in pixels, with a push animation and a
        // transparent ColorDrawable behind the layout.
        window.setLayout(width, height);
        wlp.windowAnimations = R.style.Dialog_Animation_Push;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable());

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Drops the listener so the destroyed fragment no longer refers to the caller.
            this.listener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        bindViews();
        setListeners();

    }

    /**
     * onCancel and onSubmit map to the two buttons and fire before the dialog closes.
     */
    public interface DesAlertActionListener {
        void onCancel();

        void onSubmit();
    }
}

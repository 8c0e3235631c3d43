/*
 * Shows a full-screen alert with a title, a plain or styled message and two buttons, and reports
 * the user's choice through AlertActionListener. A static showAlert call adds the fragment under
 * the tag "dialog_alert" and then stores the texts and listener on the instance. onCreateView
 * inflates the layout and sizes the window, and onStart binds the stored texts before it wires the
 * buttons. Touching outside, cancel and the back key are all blocked, so one of the two buttons is
 * the only way to close the dialog.
 */
package cn.zentetec.woolapp.Main.Dialog;

import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.util.TextUtil;

public class AlertDialogFragment extends DeferredDialogFragment {


    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private Button submitButton;

    // Data
    private String titleText;
    /**
     * Only one of messageText and messageSpannable is set per instance, depending on which
     * showAlert overload created it.
     */
    private String messageText;
    private SpannableStringBuilder messageSpannable;
    private String cancelText;
    private String submitText;

    /**
     * Held until onDestroy clears it; both button handlers check it for null before calling it.
     */
    private AlertActionListener listener;

    // MARK: - Static
    private static AlertDialogFragment showPending() {
        // Creates a bare instance with an empty arguments bundle; showAlert fills in the data
        // fields afterwards.
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /**
     * Overload for a styled message; it returns null and shows nothing when a fragment tagged
     * dialog_alert is already in the manager, so callers must handle a null result.
     */
    public static AlertDialogFragment showAlert(FragmentManager fm,
                                                String title,
                                                SpannableStringBuilder message,
                                                String cancelText,
                                                String submitText,
                                                AlertActionListener listener) {

        // Restrict only one instance of the dialog to be shown
        if (fm.findFragmentByTag("dialog_alert") != null) {
            return null;
        }

        AlertDialogFragment dialog = showPending();
        // show() commits the transaction without running it at once, so the fields assigned below
        // are in place before onStart reads them in bindViews.
        dialog.show(fm, "dialog_alert");
        dialog.titleText = title;
        dialog.messageSpannable = message;
        dialog.cancelText = cancelText;
        dialog.submitText = submitText;
        dialog.listener = listener;

        return dialog;
    }

    /**
     * Same flow as the styled overload, but the message is stored as plain text in messageText.
     */
    public static AlertDialogFragment showAlert(FragmentManager fm,
                                                String title,
                                                String message,
                                                String cancelText,
                                                String submitText,
                                                AlertActionListener listener) {

        // Restrict only one instance of the dialog to be shown
        if (fm.findFragmentByTag("dialog_alert") != null) {
            return null;
        }

        AlertDialogFragment dialog = showPending();
        dialog.show(fm, "dialog_alert");
        dialog.titleText = title;
        dialog.messageText = message;
        dialog.cancelText = cancelText;
        dialog.submitText = submitText;
        dialog.listener = listener;

        return dialog;
    }

    // MARK: - Private
    private void bindViews() {

        // Not cancelable on touch outside or by cancel
        getDialog().setCanceledOnTouchOutside(false);
        // Together with setCanceledOnTouchOutside(false), this turns off the system cancel paths;
        // the back key is consumed separately in setListeners.
        getDialog().setCancelable(false);

        // bindViews runs from onStart, after onCreateView has built this view.
        View v = getView();
        titleView = v.findViewById(R.id.ff_al_text_title);
        messageView = v.findViewById(R.id.ff_al_text_msg);
        // LinkMovementMethod lets clickable spans inside a styled message react to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent hint color hides any hint text the layout gives the message view.
        messageView.setHintTextColor(Color.TRANSPARENT);


        cancelButton = v.findViewById(R.id.ff_al_btn_cancel);
        submitButton = v.findViewById(R.id.ff_al_btn_submit);

        // Branches are tried in order: title with plain message, then title with styled message,
        // then title alone, so a plain message wins if both message fields were set.
        if (TextUtil.isNotEmpty(titleText) && TextUtil.isNotEmpty(messageText)) {
            titleView.setText(titleText);
            messageView.setText(messageText);
        } else if (TextUtil.isNotEmpty(titleText) && messageSpannable != null) {
            titleView.setText(titleText);
            messageView.setText(messageSpannable);
        } else if (TextUtil.isNotEmpty(titleText)) {
            titleView.setText(titleText);
        } else if (TextUtil.isNotEmpty(messageText)) {
            titleView.setText(messageText);
        }

        // Button labels are replaced only when TextUtil.isNotEmpty accepts the given text;
        // otherwise the layout's own labels stay.
        if (TextUtil.isNotEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        if (TextUtil.isNotEmpty(submitText)) {
            submitButton.setText(submitText);
        }


    }

    /**
     * Must run after bindViews, because it uses the button fields that bindViews looks up.
     */
    private void setListeners() {

        // Dialog response
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener is called before dismissal; with a null listener the button only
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
                // Returning true consumes the back key, so back does not close the dialog; other
                // keys return false for default handling.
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
        // attachToRoot is false because the dialog places the returned view itself.
        View v = inflater.inflate(R.layout.fragment_dialog_alert, container, false);

        // Remove Default Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        // Clearing the decor padding, together with the full-screen layout below, lets the content
        // reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams wlp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();

        // The default display's metrics give the screen size in pixels, which becomes the window
        // size.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;


        window.setLayout(width, height);
        wlp.windowAnimations = R.style.Dialog_Animation_Push;
        window.setAttributes(wlp);
        // A ColorDrawable with no color is transparent, so only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable());

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Dropping the listener stops the destroyed fragment from referring to the caller.
            this.listener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are bound and listeners attached on each start, using the fields set by showAlert.
        bindViews();
        setListeners();

    }

    /**
     * onCancel maps to the cancel button and onSubmit to the submit button; each fires once per
     * click, before the dialog is dismissed.
     */
    public interface AlertActionListener {
        void onCancel();

        void onSubmit();
    }
}

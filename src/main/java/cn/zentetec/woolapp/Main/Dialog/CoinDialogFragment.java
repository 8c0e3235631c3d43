/*
 * Shows a full-screen reward dialog with an icon, an optional title, an amount, a unit label, an
 * agree button and an optional close button, and reports taps through CoinActionListener. showCoin
 * adds the fragment under the tag "dialog_coin" and then stores the display data on the instance.
 * onCreateView sizes the window to the screen, and onStart fills the views and then wires the
 * buttons, in that order. Touching outside and the back key do not close it, so only the two
 * buttons dismiss it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

public class CoinDialogFragment extends DeferredDialogFragment {

    public interface CoinActionListener {

        void onAgree();

        void onClose();

    }

    // Subviews
    private ImageView iconView;
    private TextView titleView;
    private TextView coinView;
    private TextView unitView;
    private Button agreeButton;
    private Button closeButton;

    // Data
    private int iconRes;
    /**
     * The text fields start as empty strings until showCoin overwrites them with its arguments.
     */
    private String titleText = "";
    private String coinText = "";
    private String unitText = "";
    private String agreeText = "";
    /**
     * When false, the close button is made invisible but still keeps its place in the layout.
     */
    private boolean showClose;

    // Listener
    private CoinActionListener listener;

    // MARK: - Static
    // Creates a new instance with empty arguments
    public static CoinDialogFragment showPending() {
        // Only creates the instance with an empty arguments bundle; showCoin is the call that
        // shows it.
        CoinDialogFragment dialog = new CoinDialogFragment();
        dialog.setArguments(new Bundle());

        return dialog;
    }

    // Shows the coin dialog with the close button visible
    public static CoinDialogFragment showCoin(FragmentManager fm,
                                              int iconRes,
                                              String title,
                                              String coinText,
                                              String unitText,
                                              String agreeText,
                                              CoinActionListener listener) {

        // Convenience overload that always shows the close button by passing true for showClose.
        return showCoin(fm, iconRes, title, coinText, unitText, agreeText, true, listener);
    }

    /**
     * Returns null and shows nothing if a fragment tagged dialog_coin is already present;
     * otherwise it returns the instance being shown.
     */
    public static CoinDialogFragment showCoin(FragmentManager fm,
                                              int iconRes,
                                              String title,
                                              String coinText,
                                              String unitText,
                                              String agreeText,
                                              boolean showClose,
                                              CoinActionListener listener) {

        // Restrict only one instance of the dialog to be shown
        if (fm.findFragmentByTag("dialog_coin") != null) {
            return null;
        }


        CoinDialogFragment dialog = showPending();
        // The show transaction runs later, so the fields assigned below are set before onStart
        // binds them.
        dialog.show(fm, "dialog_coin");

        dialog.iconRes = iconRes;
        dialog.titleText = title;
        dialog.coinText = coinText;
        dialog.unitText = unitText;
        dialog.agreeText = agreeText;
        dialog.showClose = showClose;

        dialog.listener = listener;

        return dialog;
    }

    // MARK: - Private
    private void bindViews() {

        // Not cancelable on touch outside
        getDialog().setCanceledOnTouchOutside(false);

        // Unlike the alert dialogs, setCancelable is left unchanged here; the back key is consumed
        // by the key listener in setListeners instead.
        View v = getView();

        // Any exception during lookup or binding is logged through LogUtil, and the rest of the
        // binding is skipped.
        try {

            // Find subviews
            iconView = v.findViewById(R.id.ff_dl_img);
            titleView = v.findViewById(R.id.ff_dl_title);
            coinView = v.findViewById(R.id.ff_dl_coin);
            unitView = v.findViewById(R.id.ff_dl_unit);
            agreeButton = v.findViewById(R.id.ff_dl_agree);
            closeButton = v.findViewById(R.id.ff_dl_close);
            // INVISIBLE rather than GONE keeps the close button's space, so the layout does not
            // shift when the button is hidden.
            closeButton.setVisibility(showClose ? View.VISIBLE : View.INVISIBLE);

            // Specific data
            iconView.setImageResource(iconRes);

            // An empty title is removed from the layout with GONE, while the close button only
            // becomes invisible.
            if (TextUtil.isNotEmpty(titleText)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(titleText);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // An empty amount shows "0" and an empty unit shows a fixed default label, so these
            // two views never stay blank.
            coinView.setText(TextUtil.isNotEmpty(coinText) ? coinText : "0");
            unitView.setText(TextUtil.isNotEmpty(unitText) ? unitText : "羊毛");


           // The agree label is replaced only when TextUtil.isNotEmpty accepts the given text.
           if (TextUtil.isNotEmpty(agreeText)) {
                agreeButton.setText(agreeText);
            }

        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }


    }

    /**
     * Must run after bindViews, because it uses agreeButton and closeButton found there.
     */
    private void setListeners() {

        // Agree
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is called first and the dialog is dismissed afterwards; a null
                // listener just closes the dialog.
                if (listener != null) {
                    listener.onAgree();
                }

                // Dismiss the dialog
                getDialog().dismiss();

            }
        });

        // Close
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
                // Dismiss the dialog
                getDialog().dismiss();
            }
        });

        // Dialog block back press
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key keeps the dialog open, because bindViews does not turn
                // off cancel here.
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
        // Inflates the coin layout without attaching it; the dialog installs the returned view.
        View v = inflater.inflate(R.layout.fragment_dialog_icon_coin, container, false);

        // Remove Default Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window setup matches the alert dialogs: zero decor padding, full-screen size from
        // the display metrics, push animation and a transparent background.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams wlp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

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
            // Releases the caller's listener once the fragment is destroyed.
            this.listener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Binding must come before wiring, because setListeners dereferences the buttons that
        // bindViews assigns.
        bindViews();
        setListeners();
    }


}

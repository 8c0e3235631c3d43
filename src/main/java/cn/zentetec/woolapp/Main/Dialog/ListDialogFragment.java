/*
 * Shows a titled list of one to four tappable rows and reports the chosen row index through
 * ItemClickListener. showList checks the input, stores the title, items and listener, and only
 * then adds the fragment under the tag "dialog_list". onStart makes the needed rows visible and
 * wires each one. Unlike the other dialogs here, it can be cancelled by touching outside or by
 * pressing back.
 */
package cn.zentetec.woolapp.Main.Dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.R;

import java.util.ArrayList;

public class ListDialogFragment extends DeferredDialogFragment {


    // Subviews
    private TextView titleView;

    // Data
    private String title;
    /**
     * Holds one to four entries, one per row; showList rejects any other size.
     */
    private ArrayList<String> items;

    // Listener
    private ItemClickListener listener;

    // MARK: - Static
    // Creates a new instance with empty arguments
    private static ListDialogFragment showPending() {
        ListDialogFragment dialog = new ListDialogFragment();
        dialog.setArguments(new Bundle());

        return dialog;
    }


    // Shows the list dialog with a title and one to four items
    public static ListDialogFragment showList(FragmentManager fm,
                                              String title,
                                              ArrayList<String> items,
                                              ItemClickListener listener) {

        // Restrict only one instance of the dialog to be shown
        if (fm.findFragmentByTag("dialog_list") != null) {
            // Returns null when a list dialog is already present.
            return null;
        }

        // Validate item count
        if (title == null || items == null || items.size() == 0 || items.size() > 4) {
            return null;
        }

        ListDialogFragment dialog = showPending();
        // Here the data is stored before show(), so it is in place however the transaction is run.
        dialog.items = items;
        dialog.title = title;
        dialog.listener = listener;
        dialog.show(fm, "dialog_list");


        return dialog;
    }

    // MARK: - Private
    private void bindViews() {

        try {

            // Cancel on touch outside
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);

            View v = getView();

            // Find subviews
            titleView = v.findViewById(R.id.fdl_title);
            titleView.setText(this.title);

            // Row views are found by building the R.id field name from the 1-based position and
            // reading that field through reflection; for three items this visits fdl_row1,
            // fdl_row2 and fdl_row3 and their _text views.
            int i = 0;
            for (i = 0; i < items.size(); i++) {

                // Find row layout by its resource name
                FrameLayout rowLayout = v.findViewById(
                        R.id.class.getField("fdl_row" + (i + 1)).getInt(null));
                rowLayout.setVisibility(View.VISIBLE);

                // Create listener for each row
                final int position = i;
                rowLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The listener receives the index, and then the dialog closes.
                            listener.onItemClick(position);
                        }

                        // Dismiss the dialog
                        getDialog().dismiss();
                    }
                });

                // Info
                TextView rowText = v.findViewById(
                        R.id.class.getField("fdl_row" + (i + 1) + "_text").getInt(null));
                rowText.setText(items.get(i));
            }

        } catch (Exception e) {
            // A missing field name or any other failure is printed, and the rows after it are left
            // unbound.
            e.printStackTrace();
        }

    }

    // MARK: - Life cycle
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_list, container, false);

        // Remove Default Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // There is no full-screen sizing here: only the title is removed, the push animation set
        // and the background made transparent.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Animation
        wlp.windowAnimations = R.style.Dialog_Animation_Push;
        window.setAttributes(wlp);

        // Set transparent background
        window.setBackgroundDrawable(new ColorDrawable());

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the listener after the fragment is destroyed.
            this.listener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // There is no separate listener step, because the row handlers are set inside bindViews.
        bindViews();
    }

    public interface ItemClickListener {
        void onItemClick(int idx);
    }


}

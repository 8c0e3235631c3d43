package cn.zentetec.woolapp.Main.Dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.APP.WoolApplication;
import cn.zentetec.woolapp.system.AppActivityTracker;

/**
 * 延迟弹出的dialogFragment
 */
public class DeferredDialogFragment extends DialogFragment {

    FragmentManager manager;
    String tag;
    AppActivityTracker.ActivityStateListener pendingLifecycle;

    private void showPending() {
        AppActivityTracker.removeListener(pendingLifecycle);
        super.show(manager, tag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialogs keep what their caller set in fields, so a copy the system recreates (after a
        // rotation) has lost it and closes, unless it keeps the user's typed text.
        if (savedInstanceState != null && !keepsTypedText()) {
            dismiss();
        }
    }

    /** True for a dialog that keeps the user's typed text over a recreation, so its copy stays open. */
    protected boolean keepsTypedText() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending listener that never fired is dropped here.
        AppActivityTracker.removeListener(pendingLifecycle);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            if (WoolApplication.isForeground()) {
                super.show(manager, tag); // app is in the foreground
            } else { // app is in the background: show the dialog once it returns to the foreground
                // Saved for showPending, which runs later when the app returns to the foreground.
                this.manager = manager;
                this.tag = tag;
                AppActivityTracker.addListener(pendingLifecycle = new AppActivityTracker.ActivityStateListener() {
                    @Override
                    public void onForeground(Activity activity) {
                        DeferredDialogFragment.this.showPending();
                    }

                    @Override
                    public void onBackground(Activity activity) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

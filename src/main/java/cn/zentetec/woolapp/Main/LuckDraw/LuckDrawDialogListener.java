/*
 * Adapts a Runnable to the coin dialog's listener: confirming runs it, and closing passes this
 * listener to DialogUtil.attachListener.
 */
package cn.zentetec.woolapp.Main.LuckDraw;

import cn.zentetec.woolapp.Main.Dialog.CoinDialogFragment;
import cn.zentetec.woolapp.Main.Dialog.DialogUtil;

public final class LuckDrawDialogListener implements CoinDialogFragment.CoinActionListener{

    private final Runnable listener;

    public LuckDrawDialogListener(Runnable listener) {
        this.listener = listener;
    }

    @Override
    public final void onAgree() {
        listener.run();
    }

    @Override
    public void onClose() {
        DialogUtil.attachListener(this);
    }
}

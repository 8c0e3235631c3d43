/*
 * Utility class with one static method taking a coin dialog listener.
 */
package cn.zentetec.woolapp.Main.Dialog;

public final class DialogUtil {

    public static void attachListener(CoinDialogFragment.CoinActionListener listener) {

    }

}

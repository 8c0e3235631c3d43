/*
 * Lets a view holder react when a drag or swipe starts and when it ends.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Adapter.touch;

public interface ItemStateCallback {

    void onSelectedState();

    void onClearState();
}

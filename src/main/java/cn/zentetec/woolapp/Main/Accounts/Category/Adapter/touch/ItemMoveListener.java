/*
 * Receives drag moves as a pair of adapter positions, and swipes by position.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Adapter.touch;

public interface ItemMoveListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSwiped(int position);
}

// Stand-in for RollingText's CharOrderStrategy: which characters a column rolls through on its way
// from the old character to the new one.
package com.yy.mobile.rollingtextview.strategy;

import java.util.List;

public interface CharOrderStrategy {
    /** The characters shown in turn, from {@code from} to {@code to}, both included. */
    List<Character> charPath(char from, char to, List<CharSequence> charOrders);
}

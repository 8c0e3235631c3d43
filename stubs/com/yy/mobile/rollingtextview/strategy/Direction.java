// Stand-in for RollingText's Direction: which way characters roll.
package com.yy.mobile.rollingtextview.strategy;

public enum Direction {
    /** The next character comes in from above and the old one leaves downwards. */
    SCROLL_DOWN
}

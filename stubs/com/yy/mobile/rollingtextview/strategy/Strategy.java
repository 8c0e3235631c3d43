// Stand-in for RollingText's Strategy: factory of the roll strategies.
package com.yy.mobile.rollingtextview.strategy;

import java.util.ArrayList;
import java.util.List;

public final class Strategy {
    private Strategy() {
    }

    /**
     * Every column rolls the same way through the first char order that holds both characters,
     * wrapping past its end: rolling down from 8 to 1 in "0123456789" shows 8, 9, 0, 1. Characters
     * in no order switch straight over.
     */
    public static CharOrderStrategy SameDirectionAnimation(Direction direction) {
        return (from, to, orders) -> {
            List<Character> path = new ArrayList<>();
            path.add(from);
            if (from == to) return path;
            for (CharSequence order : orders) {
                String s = order.toString();
                int i = s.indexOf(from), j = s.indexOf(to);
                if (i < 0 || j < 0) continue;
                for (int k = (i + 1) % s.length(); k != j; k = (k + 1) % s.length()) path.add(s.charAt(k));
                break;
            }
            path.add(to);
            return path;
        };
    }
}

/*
 * Upgrades a stored pair of integer lists from an old version to a new one by running one step per
 * intermediate version and rewriting the lists in place. The same pair object is returned.
 */
package com.jalnelix.sword.common.util.badge;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class KeyboardLayoutAdjuster implements IconConfiguration.RangeAdjuster {

    @Override
    public Pair<List<Integer>, List<Integer>> migrate(Pair<List<Integer>, List<Integer>> layout, long oldVersion, long newVersion) {
        // Step i moves data from version i to i+1. A call from 5 to 8 runs the steps for 6 and
        // then 7, and a call starting at 7 skips the step for 6.
        for (long i = oldVersion; i < newVersion; i++) {
            if (i == 6L) {
                List<Integer> ff = layout.first;
                List<Integer> ss = layout.second;
                if (ff == null || ss == null) {
                    continue;
                }
                List<Integer> f = new ArrayList<>();
                List<Integer> s = new ArrayList<>();
                f.add(2);
                f.add(7);
                f.add(8);
                f.add(9);
                f.add(10);
                f.add(11);
                f.add(12);
                f.add(-1);
                f.add(-2);
                f.add(-3);
                f.add(-4);
                f.add(-5);
                f.add(-6);

                s.add(3);
                s.add(4);
                s.add(5);
                s.add(6);

                ff.clear();
                ff.addAll(f);

                ss.clear();
                ss.addAll(s);
            }
            if (i == 7L) {
                List<Integer> ff = layout.first;
                if (ff == null) {
                    continue;
                }
                // Both lists must be modifiable. Inserting at 6 and then 7 turns the list built
                // for step 6 into 2,7,8,9,10,11,13,14,12,-1,…. A first list with fewer than 6
                // entries throws IndexOutOfBoundsException.
                ff.add(6, 13);
                ff.add(7, 14);
            }
        }
        return layout;
    }

}

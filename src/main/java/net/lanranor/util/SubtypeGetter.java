package net.lanranor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a mask of sub-types into its bits: 5 gives [1, 4].
 */
public class SubtypeGetter {

    public static List<Integer> getAll(int mask) {
        List<Integer> subtypes = new ArrayList<>();
        for (int bit = 1; bit != 0 && bit <= mask; bit <<= 1) {
            if ((mask & bit) != 0) {
                subtypes.add(bit);
            }
        }
        return subtypes;
    }
}

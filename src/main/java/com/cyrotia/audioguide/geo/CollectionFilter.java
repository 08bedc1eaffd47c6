/*
 * Predicate2-based helpers: a backward search for a matching index and a filtered copy of a
 * collection.
 */
package com.cyrotia.audioguide.geo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionFilter {
    public static <T> int findLastIndex (List<T> input, Predicate2<T> pred, int startIdx) {
        // Checks indices from startIdx down to 0 and returns -1 if none match; e.g. with three
        // items where only the first matches, startIdx 2 returns 0.
        while (startIdx != -1) {
            if (pred.test(input.get(startIdx))) {
                return startIdx;
            }
            --startIdx;
        }
        return -1;
    }

    public static <T> List<T> filter (Collection<T> input, Predicate2<T> pred) {
        List<T> result = new ArrayList<>();

        for (T x : input) {
            if (pred.test(x)) {
                result.add(x);
            }
        }
        return result;
    }
}

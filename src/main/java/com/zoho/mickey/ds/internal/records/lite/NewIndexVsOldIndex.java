/*
 * Pairs a column's current position with its original position and finds the original position for
 * a given current one by scanning a list. Lombok generates the constructor and the equality over
 * both fields.
 */
package com.zoho.mickey.ds.internal.records.lite;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@AllArgsConstructor
@ToString
@EqualsAndHashCode
class NewIndexVsOldIndex {
    public final int currentIndex;
    public final int originalIndex;

    /**
     * Linear scan that returns the original index of the first entry whose current index matches;
     * -1 when nothing matches, including for an empty list.
     */
    public static int originalIndex(List<NewIndexVsOldIndex> indexes, int currentIndex) {

        for (NewIndexVsOldIndex index : indexes) {
            if (index.currentIndex == currentIndex) {
                return index.originalIndex;
            }
        }

        return -1;
    }
}

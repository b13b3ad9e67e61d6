// Stand-in for the persistence framework's SequenceGenerator (com.adventnet, not available): hands out the next
// unique value of a column.
package com.adventnet.db.persistence;

public interface SequenceGenerator {
    Object nextValue();
}

package com.zoho.mickey.ds;

import lombok.NonNull;
import lombok.Value;
import lombok.experimental.Accessors;

import org.jetbrains.annotations.ApiStatus;

/**
 * Represents the difference of a record between <i>this</i> and <i>that</i> ordered streams,
 * see {@link Records#diffOnOrdered(java.util.stream.Stream, java.util.stream.Stream, RecordComparator)}.
 */
@ApiStatus.NonExtendable
public interface RecordDiff {

    /**
     * This record is same in both streams
     */
    @Value
    @Accessors(fluent = true)
    public static class Unchanged implements RecordDiff {
        @NonNull Record thisRecord;
    }

    /**
     * This record is in <i>this</i> stream only
     */
    @Value
    @Accessors(fluent = true)
    public static class Deleted implements RecordDiff {
        @NonNull Record thisRecord;
    }

    /**
     * This record is in <i>that</i> stream only
     */
    @Value
    @Accessors(fluent = true)
    public static class Added implements RecordDiff {
        @NonNull Record thatRecord;
    }

    /**
     * This record compares equal in both streams but has some changes from <i>this</i> to <i>that</i>
     */
    @Value
    @Accessors(fluent = true)
    public static class Changed implements RecordDiff {
        @NonNull Record thisRecord;
        @NonNull Record thatRecord;
    }
}

/*
 * Adds range filters for one index tier over values of type T, on top of the null, equals and in
 * lookups inherited from SimpleEqualsIndex. canUseIndex accepts sixteen more filter types
 * (between, not-between, greater and less, each in index and name form) and leaves the rest to the
 * parent. findFirst, findLast and findAll each take the bounds out of a range filter and call the
 * matching abstract method. Anything unmatched goes to the parent's dispatch, which handles the
 * equality filters or throws. As in the parent, the find methods never check the column, so
 * canUseIndex should be consulted first.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.filters.BetweenIncIndex;
import com.zoho.mickey.ds.internal.filters.BetweenIncName;
import com.zoho.mickey.ds.internal.filters.BetweenIndex;
import com.zoho.mickey.ds.internal.filters.BetweenName;
import com.zoho.mickey.ds.internal.filters.GreatEqualIndex;
import com.zoho.mickey.ds.internal.filters.GreatEqualName;
import com.zoho.mickey.ds.internal.filters.GreatIndex;
import com.zoho.mickey.ds.internal.filters.GreatName;
import com.zoho.mickey.ds.internal.filters.LessEqualIndex;
import com.zoho.mickey.ds.internal.filters.LessEqualName;
import com.zoho.mickey.ds.internal.filters.LessIndex;
import com.zoho.mickey.ds.internal.filters.LessName;
import com.zoho.mickey.ds.internal.filters.NotBetweenIncIndex;
import com.zoho.mickey.ds.internal.filters.NotBetweenIncName;
import com.zoho.mickey.ds.internal.filters.NotBetweenIndex;
import com.zoho.mickey.ds.internal.filters.NotBetweenName;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Single Tier of ClusteredIndex providing all indexed range filters
 */
public interface SimpleRangedIndex<T> extends SimpleEqualsIndex<T> {
    
    /**
     * Range filters are tested first. A filter type known here or in the parent gets its column
     * check, and any other type reaches the parent's final false.
     */
    @Override
    default boolean canUseIndex(Filter filter) {
        // Between filters that carry inclusivity flags; the flags play no part in indexability,
        // only the column does.
        if (filter instanceof BetweenIncIndex) return isColumnIndexIndexed(((BetweenIncIndex<?>) filter).columnIndex());
        if (filter instanceof BetweenIncName) return isColumnNameIndexed(((BetweenIncName<?>) filter).columnName());
        if (filter instanceof BetweenIndex) return isColumnIndexIndexed(((BetweenIndex<?>) filter).columnIndex());
        if (filter instanceof BetweenName) return isColumnNameIndexed(((BetweenName<?>) filter).columnName());
        // Not-between filters are judged by column alone, exactly like the between filters.
        if (filter instanceof NotBetweenIncIndex) return isColumnIndexIndexed(((NotBetweenIncIndex<?>) filter).columnIndex());
        if (filter instanceof NotBetweenIncName) return isColumnNameIndexed(((NotBetweenIncName<?>) filter).columnName());
        if (filter instanceof NotBetweenIndex) return isColumnIndexIndexed(((NotBetweenIndex<?>) filter).columnIndex());
        if (filter instanceof NotBetweenName) return isColumnNameIndexed(((NotBetweenName<?>) filter).columnName());
        // Greater and less filters carry one bound each, and here only their column decides.
        if (filter instanceof GreatEqualIndex) return isColumnIndexIndexed(((GreatEqualIndex<?>) filter).columnIndex());
        if (filter instanceof GreatEqualName) return isColumnNameIndexed(((GreatEqualName<?>) filter).columnName());
        if (filter instanceof GreatIndex) return isColumnIndexIndexed(((GreatIndex<?>) filter).columnIndex());
        if (filter instanceof GreatName) return isColumnNameIndexed(((GreatName<?>) filter).columnName());
        if (filter instanceof LessEqualIndex) return isColumnIndexIndexed(((LessEqualIndex<?>) filter).columnIndex());
        if (filter instanceof LessEqualName) return isColumnNameIndexed(((LessEqualName<?>) filter).columnName());
        if (filter instanceof LessIndex) return isColumnIndexIndexed(((LessIndex<?>) filter).columnIndex());
        if (filter instanceof LessName) return isColumnNameIndexed(((LessName<?>) filter).columnName());
        // The parent covers null, equal and in filters and returns false for everything else.
        return SimpleEqualsIndex.super.canUseIndex(filter);
    }
    
    /**
     * Raw filter types are used, so min() and max() come back as their erased type and are cast to
     * T without a runtime check. The Index and Name forms carry the same bounds and reach the same
     * lookup, with the column dropped.
     */
    @SuppressWarnings("unchecked")
    @Override
    default Optional<Record> findFirst(Filter filter) {
        if (filter instanceof BetweenIncIndex<?>) {
            // The Inc forms pass their own inclusivity flags to the four-argument overload. For
            // example, min 5 exclusive and max 10 inclusive becomes findFirstBetween(5, false, 10,
            // true).
            BetweenIncIndex f = (BetweenIncIndex) filter;
            return findFirstBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIncName<?>) {
            BetweenIncName f = (BetweenIncName) filter;
            return findFirstBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        // Plain between filters carry no flags, so they go to the two-argument overload, and bound
        // inclusivity is left to the implementation.
        if (filter instanceof BetweenIndex<?>) {
            BetweenIndex f = (BetweenIndex) filter;
            return findFirstBetween((T) f.min(), (T) f.max());
        }
        if (filter instanceof BetweenName<?>) {
            BetweenName f = (BetweenName) filter;
            return findFirstBetween((T) f.min(), (T) f.max());
        }
        
        
        // Not-between filters follow the same split: forms with flags go to the four-argument
        // overload, plain forms to the two-argument one.
        if (filter instanceof NotBetweenIncIndex<?>) {
            NotBetweenIncIndex f = (NotBetweenIncIndex) filter;
            return findFirstNotBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIncName<?>) {
            NotBetweenIncName f = (NotBetweenIncName) filter;
            return findFirstNotBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIndex<?>) {
            NotBetweenIndex f = (NotBetweenIndex) filter;
            return findFirstNotBetween((T) f.min(), (T) f.max());
        }
        if (filter instanceof NotBetweenName<?>) {
            NotBetweenName f = (NotBetweenName) filter;
            return findFirstNotBetween((T) f.min(), (T) f.max());
        }
        
        // Greater filters supply only a lower bound, read from min(); for example, a GreatIndex
        // with min 7 becomes findFirstGreaterThan(7).
        if (filter instanceof GreatEqualIndex<?>) {
            GreatEqualIndex f = (GreatEqualIndex) filter;
            return findFirstGreaterThanEqual((T) f.min());
        }
        if (filter instanceof GreatEqualName<?>) {
            GreatEqualName f = (GreatEqualName) filter;
            return findFirstGreaterThanEqual((T) f.min());
        }
        if (filter instanceof GreatIndex<?>) {
            GreatIndex f = (GreatIndex) filter;
            return findFirstGreaterThan((T) f.min());
        }
        if (filter instanceof GreatName<?>) {
            GreatName f = (GreatName) filter;
            return findFirstGreaterThan((T) f.min());
        }
        
        // Less filters supply only an upper bound, read from max().
        if (filter instanceof LessEqualIndex<?>) {
            LessEqualIndex f = (LessEqualIndex) filter;
            return findFirstLessThanEqual((T) f.max());
        }
        if (filter instanceof LessEqualName<?>) {
            LessEqualName f = (LessEqualName) filter;
            return findFirstLessThanEqual((T) f.max());
        }
        if (filter instanceof LessIndex<?>) {
            LessIndex f = (LessIndex) filter;
            return findFirstLessThan((T) f.max());
        }
        if (filter instanceof LessName<?>) {
            LessName f = (LessName) filter;
            return findFirstLessThan((T) f.max());
        }
        // Unmatched filters fall through to the parent, so null, equal and in filters still work
        // and any other type ends in the parent's unsupported-index exception.
        return SimpleEqualsIndex.super.findFirst(filter);
    }
    
    /**
     * Takes bounds with explicit inclusivity; in this interface its callers are the Inc filter
     * types.
     */
    Optional<Record> findFirstBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    /**
     * Called for plain between filters, so no inclusivity flags reach it.
     */
    Optional<Record> findFirstBetween(T min, T max);
    
    /**
     * Not-between counterpart that takes flags; plain not-between filters use the next overload.
     */
    Optional<Record> findFirstNotBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    Optional<Record> findFirstNotBetween(T min, T max);
    
    /**
     * Single-bound lookups: the two greater methods receive the filter's min(), the two less
     * methods its max().
     */
    Optional<Record> findFirstGreaterThanEqual(T min);
    
    Optional<Record> findFirstGreaterThan(T min);
    
    Optional<Record> findFirstLessThanEqual(T max);
    
    Optional<Record> findFirstLessThan(T max);
    
    
    /**
     * Mirrors findFirst case by case with identical bound unpacking, but calls the Last lookups. A
     * filter type added to canUseIndex must be added here too, or it passes canUseIndex and then
     * throws in the parent.
     */
    @SuppressWarnings("unchecked")
    @Override
    default Optional<Record> findLast(Filter filter) {
        if (filter instanceof BetweenIncIndex<?>) {
            BetweenIncIndex f = (BetweenIncIndex) filter;
            return findLastBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIncName<?>) {
            BetweenIncName f = (BetweenIncName) filter;
            return findLastBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIndex<?>) {
            BetweenIndex f = (BetweenIndex) filter;
            return findLastBetween((T) f.min(), (T) f.max());
        }
        if (filter instanceof BetweenName<?>) {
            BetweenName f = (BetweenName) filter;
            return findLastBetween((T) f.min(), (T) f.max());
        }
        
        
        if (filter instanceof NotBetweenIncIndex<?>) {
            NotBetweenIncIndex f = (NotBetweenIncIndex) filter;
            return findLastNotBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIncName<?>) {
            NotBetweenIncName f = (NotBetweenIncName) filter;
            return findLastNotBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIndex<?>) {
            NotBetweenIndex f = (NotBetweenIndex) filter;
            return findLastNotBetween((T) f.min(), (T) f.max());
        }
        if (filter instanceof NotBetweenName<?>) {
            NotBetweenName f = (NotBetweenName) filter;
            return findLastNotBetween((T) f.min(), (T) f.max());
        }
        
        if (filter instanceof GreatEqualIndex<?>) {
            GreatEqualIndex f = (GreatEqualIndex) filter;
            return findLastGreaterThanEqual((T) f.min());
        }
        if (filter instanceof GreatEqualName<?>) {
            GreatEqualName f = (GreatEqualName) filter;
            return findLastGreaterThanEqual((T) f.min());
        }
        if (filter instanceof GreatIndex<?>) {
            GreatIndex f = (GreatIndex) filter;
            return findLastGreaterThan((T) f.min());
        }
        if (filter instanceof GreatName<?>) {
            GreatName f = (GreatName) filter;
            return findLastGreaterThan((T) f.min());
        }
        
        if (filter instanceof LessEqualIndex<?>) {
            LessEqualIndex f = (LessEqualIndex) filter;
            return findLastLessThanEqual((T) f.max());
        }
        if (filter instanceof LessEqualName<?>) {
            LessEqualName f = (LessEqualName) filter;
            return findLastLessThanEqual((T) f.max());
        }
        if (filter instanceof LessIndex<?>) {
            LessIndex f = (LessIndex) filter;
            return findLastLessThan((T) f.max());
        }
        if (filter instanceof LessName<?>) {
            LessName f = (LessName) filter;
            return findLastLessThan((T) f.max());
        }
        // Falls back to the parent's findLast, which gives the same null, equal, in and exception
        // handling.
        return SimpleEqualsIndex.super.findLast(filter);
    }
    
    Optional<Record> findLastBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    /**
     * Called for plain between filters, matching the two-argument First form.
     */
    Optional<Record> findLastBetween(T min, T max);
    
    Optional<Record> findLastNotBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    Optional<Record> findLastNotBetween(T min, T max);
    
    /**
     * Receives min() from GreatEqualIndex and GreatEqualName filters.
     */
    Optional<Record> findLastGreaterThanEqual(T min);
    
    Optional<Record> findLastGreaterThan(T min);
    
    Optional<Record> findLastLessThanEqual(T max);
    
    Optional<Record> findLastLessThan(T max);

    /**
     * Third copy of the dispatch, returning a Stream of all matches. The instanceof order and
     * bound unpacking are the same as in findFirst and findLast.
     */
    @SuppressWarnings("unchecked")
    @Override
    default Stream<Record> findAll(Filter filter) {
        if (filter instanceof BetweenIncIndex<?>) {
            BetweenIncIndex f = (BetweenIncIndex) filter;
            return findAllBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIncName<?>) {
            BetweenIncName f = (BetweenIncName) filter;
            return findAllBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIndex<?>) {
            BetweenIndex f = (BetweenIndex) filter;
            return findAllBetween((T) f.min(), (T) f.max());
        }
        if (filter instanceof BetweenName<?>) {
            BetweenName f = (BetweenName) filter;
            return findAllBetween((T) f.min(), (T) f.max());
        }
        
        
        if (filter instanceof NotBetweenIncIndex<?>) {
            NotBetweenIncIndex f = (NotBetweenIncIndex) filter;
            return findAllNotBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIncName<?>) {
            NotBetweenIncName f = (NotBetweenIncName) filter;
            return findAllNotBetween((T) f.min(), f.minInclusive(), (T) f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIndex<?>) {
            NotBetweenIndex f = (NotBetweenIndex) filter;
            return findAllNotBetween((T) f.min(), (T) f.max());
        }
        if (filter instanceof NotBetweenName<?>) {
            NotBetweenName f = (NotBetweenName) filter;
            return findAllNotBetween((T) f.min(), (T) f.max());
        }
        
        if (filter instanceof GreatEqualIndex<?>) {
            GreatEqualIndex f = (GreatEqualIndex) filter;
            return findAllGreaterThanEqual((T) f.min());
        }
        if (filter instanceof GreatEqualName<?>) {
            GreatEqualName f = (GreatEqualName) filter;
            return findAllGreaterThanEqual((T) f.min());
        }
        if (filter instanceof GreatIndex<?>) {
            GreatIndex f = (GreatIndex) filter;
            return findAllGreaterThan((T) f.min());
        }
        if (filter instanceof GreatName<?>) {
            GreatName f = (GreatName) filter;
            return findAllGreaterThan((T) f.min());
        }
        
        if (filter instanceof LessEqualIndex<?>) {
            LessEqualIndex f = (LessEqualIndex) filter;
            return findAllLessThanEqual((T) f.max());
        }
        if (filter instanceof LessEqualName<?>) {
            LessEqualName f = (LessEqualName) filter;
            return findAllLessThanEqual((T) f.max());
        }
        if (filter instanceof LessIndex<?>) {
            LessIndex f = (LessIndex) filter;
            return findAllLessThan((T) f.max());
        }
        if (filter instanceof LessName<?>) {
            LessName f = (LessName) filter;
            return findAllLessThan((T) f.max());
        }
        // Falls back to the parent's findAll for null, equal and in filters, or to its exception.
        return SimpleEqualsIndex.super.findAll(filter);
    }
    
    /**
     * Stream forms of the range lookups; each receives the same arguments as its First and Last
     * counterparts.
     */
    Stream<Record> findAllBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    Stream<Record> findAllBetween(T min, T max);
    
    Stream<Record> findAllNotBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    Stream<Record> findAllNotBetween(T min, T max);
    
    Stream<Record> findAllGreaterThanEqual(T min);
    
    Stream<Record> findAllGreaterThan(T min);
    
    Stream<Record> findAllLessThanEqual(T max);
    
    /**
     * Reached from LessIndex and LessName filters with their max() bound.
     */
    Stream<Record> findAllLessThan(T max);
}

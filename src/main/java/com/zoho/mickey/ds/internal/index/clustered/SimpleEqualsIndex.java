/*
 * Turns a generic Filter into one of three typed lookups for a single index tier: on null, on one
 * value, or on a collection of values. The matching abstract method does the actual search.
 * canUseIndex decides whether both the filter type and its column are covered. findFirst, findLast
 * and findAll then dispatch the same six filter types to their typed methods. Those find methods
 * never look at the column, so callers should ask canUseIndex before calling them.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.filters.EqualIndex;
import com.zoho.mickey.ds.internal.filters.EqualName;
import com.zoho.mickey.ds.internal.filters.InIndex;
import com.zoho.mickey.ds.internal.filters.InName;
import com.zoho.mickey.ds.internal.filters.NullIndex;
import com.zoho.mickey.ds.internal.filters.NullName;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Single tier of ClusteredIndex providing all indexed reading operations
 */
public interface SimpleEqualsIndex<T> extends ClusteredIndex {
    
    /**
     * Each of the six known filter types is paired with its column check from ClusteredIndex.
     * Index variants are checked by column index and Name variants by column name. Any other
     * filter type returns false rather than throwing.
     */
    @Override
    default boolean canUseIndex(Filter filter){
        if (filter instanceof NullIndex) return isColumnIndexIndexed(((NullIndex) filter).columnIndex());
        if (filter instanceof NullName) return isColumnNameIndexed(((NullName) filter).columnName());
        if (filter instanceof EqualIndex) return isColumnIndexIndexed(((EqualIndex<?>) filter).columnIndex());
        if (filter instanceof EqualName) return isColumnNameIndexed(((EqualName<?>) filter).columnName());
        if (filter instanceof InIndex) return isColumnIndexIndexed(((InIndex<?>) filter).columnIndex());
        if (filter instanceof InName) return isColumnNameIndexed(((InName<?>) filter).columnName());
        return false;
    }
    
    /**
     * The filter's column is dropped and only its value reaches the typed method, so the Index and
     * Name forms of one filter kind end in the same lookup. The cast to T is unchecked because of
     * erasure, so a value of the wrong type fails only inside the implementation.
     */
    @SuppressWarnings("unchecked")
    @Override
    default Optional<Record> findFirst(Filter filter){
        if (filter instanceof NullIndex || filter instanceof NullName) {
            return findFirstNull();
        }
        if (filter instanceof EqualIndex) {
            return findFirstEquals((T) ((EqualIndex<T>) filter).value());
        }
        if (filter instanceof EqualName) {
            return findFirstEquals((T) ((EqualName<T>) filter).value());
        }
        if (filter instanceof InIndex) {
            return findFirstIn((((InIndex<T>) filter).values()));
        }
        if (filter instanceof InName) {
            return findFirstIn((((InName<T>) filter).values()));
        }
        // Reached only for filter types that canUseIndex would also reject; the thrown exception
        // is built from this class and the filter.
        throw Utils.unsupportedIndex(this.getClass(), (Filter) filter);
    }
    
    Optional<Record> findFirstNull();
    
    Optional<Record> findFirstEquals(T value);
    
    Optional<Record> findFirstIn(Collection<T> values);
    
    
    /**
     * Same six-way dispatch as findFirst, routed to the Last lookups instead.
     */
    @SuppressWarnings("unchecked")
    @Override
    default Optional<Record> findLast(Filter filter){
        if (filter instanceof NullIndex || filter instanceof NullName) {
            return findLastNull();
        }
        if (filter instanceof EqualIndex) {
            return findLastEquals((T) ((EqualIndex<T>) filter).value());
        }
        if (filter instanceof EqualName) {
            return findLastEquals((T) ((EqualName<T>) filter).value());
        }
        if (filter instanceof InIndex) {
            return findLastIn((((InIndex<T>) filter).values()));
        }
        if (filter instanceof InName) {
            return findLastIn((((InName<T>) filter).values()));
        }
        throw Utils.unsupportedIndex(this.getClass(), (Filter) filter);
    }
    
    Optional<Record> findLastNull();
    
    Optional<Record> findLastEquals(T value);
    
    Optional<Record> findLastIn(Collection<T> values);

    /**
     * Same dispatch again, but it returns a Stream of every match rather than one Optional; for
     * the In forms the filter's collection is passed as is.
     */
    @SuppressWarnings("unchecked")
    @Override
    default Stream<Record> findAll(Filter filter){
        if (filter instanceof NullIndex || filter instanceof NullName) {
            return findAllNull();
        }
        if (filter instanceof EqualIndex) {
            return findAllEquals((T) ((EqualIndex<T>) filter).value());
        }
        if (filter instanceof EqualName) {
            return findAllEquals((T) ((EqualName<T>) filter).value());
        }
        if (filter instanceof InIndex) {
            return findAllIn((((InIndex<T>) filter).values()));
        }
        if (filter instanceof InName) {
            return findAllIn((((InName<T>) filter).values()));
        }
        throw Utils.unsupportedIndex(this.getClass(), (Filter) filter);
    }
    
    Stream<Record> findAllNull();
    
    Stream<Record> findAllEquals(T value);
    
    Stream<Record> findAllIn(Collection<T> values);
    
}

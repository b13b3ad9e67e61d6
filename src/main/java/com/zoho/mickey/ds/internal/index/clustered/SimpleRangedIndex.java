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
    
    @Override
    default boolean canUseIndex(Filter filter) {
        if (filter instanceof BetweenIncIndex) return isColumnIndexIndexed(((BetweenIncIndex<?>) filter).columnIndex());
        if (filter instanceof BetweenIncName) return isColumnNameIndexed(((BetweenIncName<?>) filter).columnName());
        if (filter instanceof BetweenIndex) return isColumnIndexIndexed(((BetweenIndex<?>) filter).columnIndex());
        if (filter instanceof BetweenName) return isColumnNameIndexed(((BetweenName<?>) filter).columnName());
        if (filter instanceof NotBetweenIncIndex) return isColumnIndexIndexed(((NotBetweenIncIndex<?>) filter).columnIndex());
        if (filter instanceof NotBetweenIncName) return isColumnNameIndexed(((NotBetweenIncName<?>) filter).columnName());
        if (filter instanceof NotBetweenIndex) return isColumnIndexIndexed(((NotBetweenIndex<?>) filter).columnIndex());
        if (filter instanceof NotBetweenName) return isColumnNameIndexed(((NotBetweenName<?>) filter).columnName());
        if (filter instanceof GreatEqualIndex) return isColumnIndexIndexed(((GreatEqualIndex<?>) filter).columnIndex());
        if (filter instanceof GreatEqualName) return isColumnNameIndexed(((GreatEqualName<?>) filter).columnName());
        if (filter instanceof GreatIndex) return isColumnIndexIndexed(((GreatIndex<?>) filter).columnIndex());
        if (filter instanceof GreatName) return isColumnNameIndexed(((GreatName<?>) filter).columnName());
        if (filter instanceof LessEqualIndex) return isColumnIndexIndexed(((LessEqualIndex<?>) filter).columnIndex());
        if (filter instanceof LessEqualName) return isColumnNameIndexed(((LessEqualName<?>) filter).columnName());
        if (filter instanceof LessIndex) return isColumnIndexIndexed(((LessIndex<?>) filter).columnIndex());
        if (filter instanceof LessName) return isColumnNameIndexed(((LessName<?>) filter).columnName());
        return SimpleEqualsIndex.super.canUseIndex(filter);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    default Optional<Record> findFirst(Filter filter) {
        if (filter instanceof BetweenIncIndex<?>) {
            BetweenIncIndex<T> f = (BetweenIncIndex<T>) filter;
            return findFirstBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIncName<?>) {
            BetweenIncName<T> f = (BetweenIncName<T>) filter;
            return findFirstBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIndex<?>) {
            BetweenIndex<T> f = (BetweenIndex<T>) filter;
            return findFirstBetween(f.min(), f.max());
        }
        if (filter instanceof BetweenName<?>) {
            BetweenName<T> f = (BetweenName<T>) filter;
            return findFirstBetween(f.min(), f.max());
        }
        
        
        if (filter instanceof NotBetweenIncIndex<?>) {
            NotBetweenIncIndex<T> f = (NotBetweenIncIndex<T>) filter;
            return findFirstNotBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIncName<?>) {
            NotBetweenIncName<T> f = (NotBetweenIncName<T>) filter;
            return findFirstNotBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIndex<?>) {
            NotBetweenIndex<T> f = (NotBetweenIndex<T>) filter;
            return findFirstNotBetween(f.min(), f.max());
        }
        if (filter instanceof NotBetweenName<?>) {
            NotBetweenName<T> f = (NotBetweenName<T>) filter;
            return findFirstNotBetween(f.min(), f.max());
        }
        
        if (filter instanceof GreatEqualIndex<?>) {
            GreatEqualIndex<T> f = (GreatEqualIndex<T>) filter;
            return findFirstGreaterThanEqual(f.min());
        }
        if (filter instanceof GreatEqualName<?>) {
            GreatEqualName<T> f = (GreatEqualName<T>) filter;
            return findFirstGreaterThanEqual(f.min());
        }
        if (filter instanceof GreatIndex<?>) {
            GreatIndex<T> f = (GreatIndex<T>) filter;
            return findFirstGreaterThan(f.min());
        }
        if (filter instanceof GreatName<?>) {
            GreatName<T> f = (GreatName<T>) filter;
            return findFirstGreaterThan(f.min());
        }
        
        if (filter instanceof LessEqualIndex<?>) {
            LessEqualIndex<T> f = (LessEqualIndex<T>) filter;
            return findFirstLessThanEqual(f.max());
        }
        if (filter instanceof LessEqualName<?>) {
            LessEqualName<T> f = (LessEqualName<T>) filter;
            return findFirstLessThanEqual(f.max());
        }
        if (filter instanceof LessIndex<?>) {
            LessIndex<T> f = (LessIndex<T>) filter;
            return findFirstLessThan(f.max());
        }
        if (filter instanceof LessName<?>) {
            LessName<T> f = (LessName<T>) filter;
            return findFirstLessThan(f.max());
        }
        return SimpleEqualsIndex.super.findFirst(filter);
    }
    
    Optional<Record> findFirstBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    Optional<Record> findFirstBetween(T min, T max);
    
    Optional<Record> findFirstNotBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    Optional<Record> findFirstNotBetween(T min, T max);
    
    Optional<Record> findFirstGreaterThanEqual(T min);
    
    Optional<Record> findFirstGreaterThan(T min);
    
    Optional<Record> findFirstLessThanEqual(T max);
    
    Optional<Record> findFirstLessThan(T max);
    
    
    @SuppressWarnings("unchecked")
    @Override
    default Optional<Record> findLast(Filter filter) {
        if (filter instanceof BetweenIncIndex<?>) {
            BetweenIncIndex<T> f = (BetweenIncIndex<T>) filter;
            return findLastBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIncName<?>) {
            BetweenIncName<T> f = (BetweenIncName<T>) filter;
            return findLastBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIndex<?>) {
            BetweenIndex<T> f = (BetweenIndex<T>) filter;
            return findLastBetween(f.min(), f.max());
        }
        if (filter instanceof BetweenName<?>) {
            BetweenName<T> f = (BetweenName<T>) filter;
            return findLastBetween(f.min(), f.max());
        }
        
        
        if (filter instanceof NotBetweenIncIndex<?>) {
            NotBetweenIncIndex<T> f = (NotBetweenIncIndex<T>) filter;
            return findLastNotBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIncName<?>) {
            NotBetweenIncName<T> f = (NotBetweenIncName<T>) filter;
            return findLastNotBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIndex<?>) {
            NotBetweenIndex<T> f = (NotBetweenIndex<T>) filter;
            return findLastNotBetween(f.min(), f.max());
        }
        if (filter instanceof NotBetweenName<?>) {
            NotBetweenName<T> f = (NotBetweenName<T>) filter;
            return findLastNotBetween(f.min(), f.max());
        }
        
        if (filter instanceof GreatEqualIndex<?>) {
            GreatEqualIndex<T> f = (GreatEqualIndex<T>) filter;
            return findLastGreaterThanEqual(f.min());
        }
        if (filter instanceof GreatEqualName<?>) {
            GreatEqualName<T> f = (GreatEqualName<T>) filter;
            return findLastGreaterThanEqual(f.min());
        }
        if (filter instanceof GreatIndex<?>) {
            GreatIndex<T> f = (GreatIndex<T>) filter;
            return findLastGreaterThan(f.min());
        }
        if (filter instanceof GreatName<?>) {
            GreatName<T> f = (GreatName<T>) filter;
            return findLastGreaterThan(f.min());
        }
        
        if (filter instanceof LessEqualIndex<?>) {
            LessEqualIndex<T> f = (LessEqualIndex<T>) filter;
            return findLastLessThanEqual(f.max());
        }
        if (filter instanceof LessEqualName<?>) {
            LessEqualName<T> f = (LessEqualName<T>) filter;
            return findLastLessThanEqual(f.max());
        }
        if (filter instanceof LessIndex<?>) {
            LessIndex<T> f = (LessIndex<T>) filter;
            return findLastLessThan(f.max());
        }
        if (filter instanceof LessName<?>) {
            LessName<T> f = (LessName<T>) filter;
            return findLastLessThan(f.max());
        }
        return SimpleEqualsIndex.super.findLast(filter);
    }
    
    Optional<Record> findLastBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    Optional<Record> findLastBetween(T min, T max);
    
    Optional<Record> findLastNotBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    Optional<Record> findLastNotBetween(T min, T max);
    
    Optional<Record> findLastGreaterThanEqual(T min);
    
    Optional<Record> findLastGreaterThan(T min);
    
    Optional<Record> findLastLessThanEqual(T max);
    
    Optional<Record> findLastLessThan(T max);

    @SuppressWarnings("unchecked")
    @Override
    default Stream<Record> findAll(Filter filter) {
        if (filter instanceof BetweenIncIndex<?>) {
            BetweenIncIndex<T> f = (BetweenIncIndex<T>) filter;
            return findAllBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIncName<?>) {
            BetweenIncName<T> f = (BetweenIncName<T>) filter;
            return findAllBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof BetweenIndex<?>) {
            BetweenIndex<T> f = (BetweenIndex<T>) filter;
            return findAllBetween(f.min(), f.max());
        }
        if (filter instanceof BetweenName<?>) {
            BetweenName<T> f = (BetweenName<T>) filter;
            return findAllBetween(f.min(), f.max());
        }
        
        
        if (filter instanceof NotBetweenIncIndex<?>) {
            NotBetweenIncIndex<T> f = (NotBetweenIncIndex<T>) filter;
            return findAllNotBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIncName<?>) {
            NotBetweenIncName<T> f = (NotBetweenIncName<T>) filter;
            return findAllNotBetween(f.min(), f.minInclusive(), f.max(), f.maxInclusive());
        }
        if (filter instanceof NotBetweenIndex<?>) {
            NotBetweenIndex<T> f = (NotBetweenIndex<T>) filter;
            return findAllNotBetween(f.min(), f.max());
        }
        if (filter instanceof NotBetweenName<?>) {
            NotBetweenName<T> f = (NotBetweenName<T>) filter;
            return findAllNotBetween(f.min(), f.max());
        }
        
        if (filter instanceof GreatEqualIndex<?>) {
            GreatEqualIndex<T> f = (GreatEqualIndex<T>) filter;
            return findAllGreaterThanEqual(f.min());
        }
        if (filter instanceof GreatEqualName<?>) {
            GreatEqualName<T> f = (GreatEqualName<T>) filter;
            return findAllGreaterThanEqual(f.min());
        }
        if (filter instanceof GreatIndex<?>) {
            GreatIndex<T> f = (GreatIndex<T>) filter;
            return findAllGreaterThan(f.min());
        }
        if (filter instanceof GreatName<?>) {
            GreatName<T> f = (GreatName<T>) filter;
            return findAllGreaterThan(f.min());
        }
        
        if (filter instanceof LessEqualIndex<?>) {
            LessEqualIndex<T> f = (LessEqualIndex<T>) filter;
            return findAllLessThanEqual(f.max());
        }
        if (filter instanceof LessEqualName<?>) {
            LessEqualName<T> f = (LessEqualName<T>) filter;
            return findAllLessThanEqual(f.max());
        }
        if (filter instanceof LessIndex<?>) {
            LessIndex<T> f = (LessIndex<T>) filter;
            return findAllLessThan(f.max());
        }
        if (filter instanceof LessName<?>) {
            LessName<T> f = (LessName<T>) filter;
            return findAllLessThan(f.max());
        }
        return SimpleEqualsIndex.super.findAll(filter);
    }
    
    Stream<Record> findAllBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    Stream<Record> findAllBetween(T min, T max);
    
    Stream<Record> findAllNotBetween(T min, boolean minInclusive, T max, boolean maxInclusive);
    
    Stream<Record> findAllNotBetween(T min, T max);
    
    Stream<Record> findAllGreaterThanEqual(T min);
    
    Stream<Record> findAllGreaterThan(T min);
    
    Stream<Record> findAllLessThanEqual(T max);
    
    Stream<Record> findAllLessThan(T max);
}

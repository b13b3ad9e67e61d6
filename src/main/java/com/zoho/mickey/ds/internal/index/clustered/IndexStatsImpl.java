/*
 * Counts index and cache hits and misses in four AtomicLongs so concurrent increments are not
 * lost, and derives rates from them. Each rate reads the counters separately, so under concurrent
 * updates a hit rate and miss rate need not sum to 1. equals and hashCode use the current counter
 * values, so they change as counting goes on.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.IndexStats;

import java.util.concurrent.atomic.AtomicLong;

public final class IndexStatsImpl implements IndexStats {
	
	private final AtomicLong indexHits = new AtomicLong();
	private final AtomicLong indexMisses = new AtomicLong();
	
	private final AtomicLong cacheHits = new AtomicLong();
	private final AtomicLong cacheMisses = new AtomicLong();
	
	/**
	 * Returns the count after this increment.
	 */
	public long incIndexHit() {
		return indexHits.incrementAndGet();
	}
	
	public long incIndexMiss() {
		return indexMisses.incrementAndGet();
	}
	
	public long incCacheHits() {
		return cacheHits.incrementAndGet();
	}
	
	public long incCacheMiss() {
		return cacheMisses.incrementAndGet();
	}

	@Override
	public long indexHits() {
		return indexHits.get();
	}

	@Override
	public long indexMisses() {
		return indexMisses.get();
	}

	@Override
	public long cacheHits() {
		return cacheHits.get();
	}

	@Override
	public long cacheMisses() {
		return cacheMisses.get();
	}

	@Override
	public double indexHitRate() {
		// With 3 hits and 1 miss this gives 3.0/4 = 0.75; with nothing counted it is 0.0/0, which
		// is NaN.
		return (double)indexHits.get()/(indexHits.get() + indexMisses.get());
	}

	@Override
	public double indexMissRate() {
		return (double)indexMisses.get()/(indexHits.get() + indexMisses.get());
	}

	@Override
	public double cacheHitRate() {
		return (double)cacheHits.get()/(cacheHits.get() + cacheMisses.get());
	}

	@Override
	public double cacheMissRate() {
		return (double)cacheMisses.get()/(cacheHits.get() + cacheMisses.get());
	}

	@Override
	public String toString() {
		// Concatenating an AtomicLong uses its toString, which prints its current value.
		return "IndexStats[indexHits=" + indexHits + ", indexMisses=" + indexMisses + ", cacheHits=" + cacheHits
				+ ", cacheMisses=" + cacheMisses + ", indexHitRate=" + indexHitRate() + ", indexMissRate="
				+ indexMissRate() + ", cacheHitRate=" + cacheHitRate() + ", cacheMissRate=" + cacheMissRate() + "]";
	}

	@Override
	public boolean equals(Object o) {
		if(o == this) {
			return true;
		}
		if(!(o instanceof IndexStatsImpl)) {
			return false;
		}
		IndexStatsImpl other = (IndexStatsImpl)o;
		if(indexHits() != other.indexHits()) {
			return false;
		}
		if(indexMisses() != other.indexMisses()) {
			return false;
		}
		if(cacheHits() != other.cacheHits()) {
			return false;
		}
		if(cacheMisses() != other.cacheMisses()) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 59;
		int result = 1;
		long indexHitsValue = indexHits();
		// Folds each long into an int by XORing its high 32 bits into the low ones, the same mix
		// Long.hashCode uses.
		result = result * prime + (int)(indexHitsValue >>> 32 ^ indexHitsValue);
		long indexMissesValue = indexMisses();
		result = result * prime + (int)(indexMissesValue >>> 32 ^ indexMissesValue);
		long cacheHitsValue = cacheHits();
		result = result * prime + (int)(cacheHitsValue >>> 32 ^ cacheHitsValue);
		long cacheMissesValue = cacheMisses();
		result = result * prime + (int)(cacheMissesValue >>> 32 ^ cacheMissesValue);
		return result;
	}

}

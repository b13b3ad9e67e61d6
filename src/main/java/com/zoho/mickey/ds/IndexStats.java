package com.zoho.mickey.ds;

/**
 * Represents statistics for an index, usually provided by a cache or an index implementation.
 * This interface provides methods to retrieve the usage statistics of an index, including the number
 * of hits and misses and the hit and miss rates.
 */
public interface IndexStats {

    /**
     * Returns the number of times the index or provided cache found a value.
     *
     * @return the number of hits
     */
    long indexHits();

    /**
     * Returns the number of times the index or cache did not have a value present.
     *
     * @return the number of misses
     */
    long indexMisses();

    /**
     * Returns the number of times the cache found a value.
     *
     * @return the number of hits
     */
    long cacheHits();

    /**
     * Returns the number of times the cache did not have a value present.
     *
     * @return the number of misses
     */
    long cacheMisses();

    /**
     * Returns the ratio of index hits to total lookups.
     *
     * @return the hit rate
     */
    double indexHitRate();

    /**
     * Returns the ratio of index misses to total lookups.
     *
     * @return the miss rate
     */
    double indexMissRate();

    /**
     * Returns the ratio of cache hits to total lookups.
     *
     * @return the hit rate
     */
    double cacheHitRate();

    /**
     * Returns the ratio of cache misses to total lookups.
     *
     * @return the miss rate
     */
    double cacheMissRate();

}

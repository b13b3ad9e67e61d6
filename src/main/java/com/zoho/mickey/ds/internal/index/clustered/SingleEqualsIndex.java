/*
 * Declares a lookup that returns the Record matching one given value.
 */
package com.zoho.mickey.ds.internal.index.clustered;

import com.zoho.mickey.ds.Record;

interface SingleEqualsIndex<T> {
    
    Record getEquals(T value);
    
}

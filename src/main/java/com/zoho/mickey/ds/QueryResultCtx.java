/*
 * Pairs an executed query with the ResultSetAdapter holding its results.
 */
package com.zoho.mickey.ds;

import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.ds.query.Query;

public interface QueryResultCtx {

    Query query();
    
    ResultSetAdapter resultSetAdapter();
}

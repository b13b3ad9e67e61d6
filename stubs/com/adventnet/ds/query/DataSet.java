// Stand-in for the AdventNet persistence framework's com.adventnet.ds.query.DataSet:
// the result of a query (or of plain SQL, with no query) being read.
package com.adventnet.ds.query;

import com.adventnet.db.adapter.ResultSetAdapter;

public class DataSet {

    private final Query selectQuery;
    private final ResultSetAdapter resultSetAdapter;

    public DataSet(Query selectQuery, ResultSetAdapter resultSetAdapter) {
        this.selectQuery = selectQuery;
        this.resultSetAdapter = resultSetAdapter;
    }

    public Query getSelectQuery() {
        return selectQuery;
    }

    public ResultSetAdapter getResultSetAdapter() {
        return resultSetAdapter;
    }
}

// Stand-in for the AdventNet persistence framework's com.adventnet.ds.query.SelectQuery.
package com.adventnet.ds.query;

public class SelectQuery extends Query {

    public SelectQuery(Table... tables) {
        super(tables);
    }
}

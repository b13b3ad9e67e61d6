// Stand-in for the AdventNet persistence framework's com.adventnet.ds.query.SelectQuery: a query with the criteria
// its rows must meet.
package com.adventnet.ds.query;

public class SelectQuery extends Query {

    private Criteria criteria;

    public SelectQuery(Table... tables) {
        super(tables);
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }
}

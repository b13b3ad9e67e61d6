// Stand-in for the AdventNet persistence framework's com.adventnet.ds.query.QueryConstructionException.
package com.adventnet.ds.query;

public class QueryConstructionException extends Exception {

    public QueryConstructionException(String message) {
        super(message);
    }
}

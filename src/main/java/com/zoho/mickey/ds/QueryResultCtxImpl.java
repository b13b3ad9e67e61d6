/*
 * Holds a query and its ResultSetAdapter in final fields; Lombok generates the constructor (query,
 * then adapter), fluent getters query() and resultSetAdapter(), and toString.
 */
package com.zoho.mickey.ds;

import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.ds.query.Query;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Getter(AccessLevel.PUBLIC)
@Accessors(fluent = true)
@ToString
class QueryResultCtxImpl implements QueryResultCtx {
	
	private final Query query;
	private final ResultSetAdapter resultSetAdapter;
}

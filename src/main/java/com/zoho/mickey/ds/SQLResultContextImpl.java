/*
 * Holds, in final fields, an SQL string, its argument list and its ResultSet, and exposes them
 * through fluent getters for SQLResultCtx.
 */
package com.zoho.mickey.ds;

import java.sql.ResultSet;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@ToString
@AllArgsConstructor
class SQLResultContextImpl implements SQLResultCtx {

	private final String sql;
	private final List<Object> args;
	private final ResultSet resultSet;
	
}

package com.zoho.mickey.ds;

import java.sql.ResultSet;
import java.util.List;

/**
 * Abstraction for Result of {@link ResultSet} with more context of a typical
 * database query.
 */
public interface SQLResultCtx {

	String sql();
	List<Object> args();
	ResultSet resultSet();
}

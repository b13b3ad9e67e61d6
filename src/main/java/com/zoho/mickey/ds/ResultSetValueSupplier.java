package com.zoho.mickey.ds;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Supplies a value for a column of the current row of a {@link ResultSet}.
 *
 * @param <R>
 */
@FunctionalInterface
public interface ResultSetValueSupplier<R> {

	R get(int columnIndex, String columnName, Meta meta, ResultSet resultSet) throws SQLException;

}

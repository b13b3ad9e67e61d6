// Stand-in for the AdventNet persistence framework's reader of a user-defined data type's value from a result set.
package com.adventnet.db.adapter;

import java.sql.SQLException;

@FunctionalInterface
public interface DTResultSetAdapter {

    Object getValue(ResultSetAdapter rs, int columnIndex, String dataType) throws SQLException;
}

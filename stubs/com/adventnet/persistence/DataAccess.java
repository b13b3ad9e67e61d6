// Stand-in for the AdventNet persistence framework's com.adventnet.persistence.DataAccess:
// writes an insert query's rows through the connection of the RelationalAPI the host set.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.InsertQueryImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class DataAccess {

    private DataAccess() {
    }

    public static void add(InsertQueryImpl insertQuery) throws SQLException {
        int count = insertQuery.getColumns().length;
        Object[] values = insertQuery.getRowValues();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = connection.prepareStatement(insertQuery.getSQL())) {
            for (int row = 0; row < insertQuery.getNumberOfRowsAdded(); row++) {
                for (int i = 0; i < count; i++) {
                    ps.setObject(i + 1, values[row * count + i]);
                }
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }
}

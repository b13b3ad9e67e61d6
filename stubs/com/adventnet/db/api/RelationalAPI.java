// Stand-in for the AdventNet persistence framework's com.adventnet.db.api.RelationalAPI: null until a host sets an
// instance (mickey then falls back to plain JDBC); an instance hands out connections of its DataSource and its DBAdapter.
package com.adventnet.db.api;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class RelationalAPI {

    private static volatile RelationalAPI instance;

    public static RelationalAPI getInstance() {
        return instance;
    }

    public static void setInstance(RelationalAPI relationalAPI) {
        instance = relationalAPI;
    }

    private final DataSource dataSource;
    private final DBAdapter dbAdapter;

    public RelationalAPI(DataSource dataSource, DBAdapter dbAdapter) {
        this.dataSource = dataSource;
        this.dbAdapter = dbAdapter;
    }

    public DBAdapter getDBAdapter() {
        return dbAdapter;
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /** Sets the data type and java.sql.Type of each select column that has none, from its column definition */
    public void setDataType(Query query) throws QueryConstructionException {
        for (Column column : query.getSelectColumns()) {
            if (column.getDataType() == null) {
                ColumnDefinition cd = column.getDefinition();
                if (cd == null) {
                    throw new QueryConstructionException("No definition for column [" + column + "]");
                }
                column.setDataType(cd.getDataType());
                column.setType(cd.getSQLType());
            }
        }
    }

    /** No query modifiers are registered here: the query is returned as given */
    public Query getModifiedQuery(Query query) throws QueryConstructionException {
        return query;
    }
}

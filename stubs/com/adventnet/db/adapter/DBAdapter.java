// Stand-in for the AdventNet persistence framework's com.adventnet.db.adapter.DBAdapter:
// creates and runs JDBC statements for one database type; only what mickey calls.
package com.adventnet.db.adapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBAdapter {

    private final String dbType;
    private final SQLGenerator sqlGenerator = new SQLGenerator();

    public DBAdapter(String dbType) {
        this.dbType = dbType;
    }

    public SQLGenerator getSQLGenerator() {
        return sqlGenerator;
    }

    public Statement createStatement(Connection connection) throws SQLException {
        return connection.createStatement();
    }

    public Statement createStatement(Connection connection, Integer fetchSize) throws SQLException {
        Statement stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stmt.setFetchSize(fetchSize);
        return stmt;
    }

    public PreparedStatement createPreparedStatement(Connection connection, String sql, Object[] args) throws SQLException {
        return setArgs(connection.prepareStatement(sql), args);
    }

    public PreparedStatement createPreparedStatement(Connection connection, Integer fetchSize, String sql, Object[] args) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        ps.setFetchSize(fetchSize);
        return setArgs(ps, args);
    }

    public ResultSetAdapter executeQuery(Statement stmt, String sql) throws SQLException {
        return ResultSetAdapter.of(stmt.executeQuery(sql), dbType);
    }

    public ResultSetAdapter executeQuery(PreparedStatement ps) throws SQLException {
        return ResultSetAdapter.of(ps.executeQuery(), dbType);
    }

    private static PreparedStatement setArgs(PreparedStatement ps, Object[] args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }
}

// Stand-in for the AdventNet persistence framework's com.adventnet.db.adapter.ResultSetAdapter
// (a java.sql.ResultSet with typed getters and the database type); only what mickey calls.
package com.adventnet.db.adapter;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public interface ResultSetAdapter extends ResultSet {

    /** Wraps a plain JDBC result set of a database of the given type. */
    static ResultSetAdapter of(ResultSet rs, String dbType) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.getName().equals("getDBType") && method.getParameterCount() == 0) {
                return dbType;
            }
            if (method.isDefault() && method.getDeclaringClass() == ResultSetAdapter.class) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            try {
                return method.invoke(rs, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return (ResultSetAdapter) Proxy.newProxyInstance(ResultSetAdapter.class.getClassLoader(),
                new Class<?>[] { ResultSetAdapter.class }, handler);
    }

    String getDBType();

    default DTResultSetAdapter getDTResultSetAdapter(String dataType) {
        return (rs, columnIndex, type) -> rs.getObject(columnIndex);
    }

    default InputStream getBlobAsInputStream(int columnIndex) throws SQLException {
        return getBinaryStream(columnIndex);
    }

    default InputStream getBlobAsInputStream(String columnName) throws SQLException {
        return getBinaryStream(columnName);
    }

    default LocalTime getLocalTime(int columnIndex) throws SQLException {
        return getObject(columnIndex, LocalTime.class);
    }

    default LocalTime getLocalTime(String columnName) throws SQLException {
        return getObject(columnName, LocalTime.class);
    }

    default LocalDate getLocalDate(int columnIndex) throws SQLException {
        return getObject(columnIndex, LocalDate.class);
    }

    default LocalDate getLocalDate(String columnName) throws SQLException {
        return getObject(columnName, LocalDate.class);
    }

    default LocalDateTime getLocalDateTime(int columnIndex) throws SQLException {
        return getObject(columnIndex, LocalDateTime.class);
    }

    default LocalDateTime getLocalDateTime(String columnName) throws SQLException {
        return getObject(columnName, LocalDateTime.class);
    }

    default String getColumnName(int columnIndex) throws SQLException {
        return getMetaData().getColumnName(columnIndex);
    }
}

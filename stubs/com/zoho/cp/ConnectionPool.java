// Stand-in for Zoho's connection pool (com.zoho.cp), which is not available: hands the pooling on to HikariCP.
// Connections open on demand up to maxSize, are auto-commit at checkout, are waited for at most blockingTimeout
// seconds and closed after idleTimeout idle seconds; a connection is evicted when the ExceptionSorter judges
// an exception fatal. Driver exceptions reach the caller unwrapped.
package com.zoho.cp;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.SQLExceptionOverride;

import java.sql.SQLException;

public class ConnectionPool {

    private static final ThreadLocal<ExceptionSorter> SORTER_OF_NEW_POOL = new ThreadLocal<>();

    final HikariDataSource dataSource;

    public ConnectionPool(int maxSize, ConnectionCreator creator, int blockingTimeout, int idleTimeout,
                          boolean traceConnections, String traceInfoMetaData) {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(creator.url);
        config.setUsername(creator.user);
        config.setPassword(creator.password);
        config.setDriverClassName(creator.driverName);
        config.setMaximumPoolSize(maxSize);
        config.setMinimumIdle(0);
        config.setConnectionTimeout(blockingTimeout * 1000L);
        config.setIdleTimeout(idleTimeout * 1000L);
        config.setMaxLifetime(0);
        config.setAutoCommit(true);
        if (creator.exceptionSorter != null) {
            config.setExceptionOverrideClassName(SorterOverride.class.getName());
        }
        // HikariCP instantiates the override while it builds the pool, on this thread
        SORTER_OF_NEW_POOL.set(creator.exceptionSorter);
        try {
            dataSource = new HikariDataSource(config);
        } finally {
            SORTER_OF_NEW_POOL.remove();
        }
    }

    public static class SorterOverride implements SQLExceptionOverride {

        private final ExceptionSorter sorter = SORTER_OF_NEW_POOL.get();

        public SQLExceptionOverride.Override adjudicate(SQLException e) {
            return sorter.isExceptionFatal(e) ? SQLExceptionOverride.Override.CONTINUE_EVICT
                    : SQLExceptionOverride.Override.DO_NOT_EVICT;
        }
    }
}

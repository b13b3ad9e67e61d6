/*
 * Functional interface supplying a JDBC Connection, allowed to throw SQLException.
 */
package com.zoho.mickey.util.function;

import java.sql.Connection;
import java.sql.SQLException;

@FunctionalInterface
public interface ConnectionSupplier {
    Connection get() throws SQLException;
}

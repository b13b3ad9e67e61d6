/*
 * Wraps a SQLException as the cause of an unchecked runtime exception.
 */
package com.zoho.mickey.exception;

import java.sql.SQLException;

public class UncheckedSQLException extends RuntimeException {
    public UncheckedSQLException(SQLException e) {
        super(e);
    }
}

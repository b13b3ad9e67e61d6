/*
 * Pins down which SQLExceptions the sorter calls fatal: connection-loss states 08006 and 57p01
 * with no vendor code are fatal; a unique violation (23505), a nonzero vendor code or a missing
 * state are not.
 */
package com.zoho.postgres.scanner.exception;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class PostgresExceptionSorterTest {

    @Test
    void onlyConnectionLossWithoutVendorCodeIsFatal() {
        PostgresExceptionSorter sorter = new PostgresExceptionSorter();
        assertTrue(sorter.isExceptionFatal(new SQLException("connection lost", "08006")));
        // The lower-case state must also be recognised.
        assertTrue(sorter.isExceptionFatal(new SQLException("terminated by administrator", "57p01")));
        assertFalse(sorter.isExceptionFatal(new SQLException("duplicate key", "23505")));
        // This is the same state as the first case, but vendor code 17 makes it non-fatal.
        assertFalse(sorter.isExceptionFatal(new SQLException("connection lost", "08006", 17)));
        assertFalse(sorter.isExceptionFatal(new SQLException("no state")));
    }
}

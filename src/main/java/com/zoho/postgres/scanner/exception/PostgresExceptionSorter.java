/*
 * Decides for the connection pool whether an SQLException is fatal by matching its SQLSTATE
 * against a fixed set of connection-failure and shutdown codes.
 */
package com.zoho.postgres.scanner.exception;

import com.zoho.cp.ExceptionSorter;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Locale;

public class PostgresExceptionSorter implements ExceptionSorter {

    private static final HashSet<String> SQL_STATES = new HashSet<>();

    // Connection exception (class 08) and operator intervention (class 57) states treated as fatal
    static {
        SQL_STATES.add("08S01");

        SQL_STATES.add("08000");
        SQL_STATES.add("08001");
        SQL_STATES.add("08002");
        SQL_STATES.add("08003");
        SQL_STATES.add("08004");
        SQL_STATES.add("08006");
        SQL_STATES.add("08007");
        SQL_STATES.add("08900");

        SQL_STATES.add("57P01");
        SQL_STATES.add("57P02");
    }


    @Override
    public boolean isExceptionFatal(SQLException e) {

        int eCode = e.getErrorCode();
        String eState = e.getSQLState();

        // The non-fatal case is computed first and then negated. An exception is fatal only when
        // its vendor error code is 0, its state is present and the upper-cased state is in the
        // set. For example, state 08006 with code 0 is fatal, while the same state with code 1, or
        // state 23505, is not.
        boolean returnValue = (0 != eCode) || (eState == null) || !SQL_STATES.contains(eState.toUpperCase(Locale.US));
        returnValue = !returnValue;

        return returnValue;
    }

    @Override
    public void checkAndSetFatality(SQLException e) {

    }
}

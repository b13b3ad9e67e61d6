/*
 * Reads the current row of a ResultSetAdapter, taking most getters from LiteResultSetRecord and
 * replacing the blob and java.time getters with the adapter's own methods. Each override catches
 * the checked SQLException and rethrows it as UncheckedSQLException, so callers of these Record
 * getters never handle a checked exception.
 */
package com.zoho.mickey.ds.internal.records.lite;

import com.adventnet.db.adapter.ResultSetAdapter;
import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.exception.UncheckedSQLException;

import java.io.InputStream;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

public final class LiteResultSetAdapterRecord extends LiteResultSetRecord {

    /**
     * The same object that is passed to super, kept under its adapter type so that
     * getBlobAsInputStream and the adapter's java.time getters can be called.
     */
    private final ResultSetAdapter rs;

    public LiteResultSetAdapterRecord(List<Meta> metas, List<String> columnNames, ResultSetAdapter rs) {
        // The adapter is handed to the parent as its result set, so the inherited getters and
        // these overrides read the same row.
        super(metas, columnNames, rs);
        this.rs = rs;
    }

    @Override
    public InputStream getBlob(int columnIndex) {
        try {
            // The adapter's blob stream goes through Utils.resetAndGet, and what that returns is
            // what the caller gets.
            return Utils.resetAndGet(rs.getBlobAsInputStream(columnIndex));
        } catch (SQLException e) {
            // The SQLException is passed to the unchecked wrapper's constructor instead of being
            // declared.
            throw new UncheckedSQLException(e);
        }
    }

    @Override
    public InputStream getBlob(String columnName) {
        try {
            // By-name form of the blob read, with the same resetAndGet step and the same wrapping.
            return Utils.resetAndGet(rs.getBlobAsInputStream(columnName));
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    @Override
    public LocalTime getLocalTime(int columnIndex) {
        try {
            // The LocalTime comes directly from the adapter; only the exception type is changed.
            return rs.getLocalTime(columnIndex);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    @Override
    public LocalTime getLocalTime(String columnName) {
        try {
            return rs.getLocalTime(columnName);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    @Override
    public LocalDate getLocalDate(int columnIndex) {
        // The LocalDate comes directly from the adapter.
        try {
            return rs.getLocalDate(columnIndex);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    @Override
    public LocalDate getLocalDate(String columnName) {
        try {
            return rs.getLocalDate(columnName);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    @Override
    public LocalDateTime getLocalDateTime(int columnIndex) {
        try {
            // The LocalDateTime comes directly from the adapter.
            return rs.getLocalDateTime(columnIndex);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    @Override
    public LocalDateTime getLocalDateTime(String columnName) {
        try {
            return rs.getLocalDateTime(columnName);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

}

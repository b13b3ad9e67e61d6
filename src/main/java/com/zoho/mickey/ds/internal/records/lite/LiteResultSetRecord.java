/*
 * Reads each value directly from the row the ResultSet cursor is on, so what the record returns
 * changes as the cursor moves and nothing is copied out. Only the result set and the column
 * metadata passed to the superclass are held.
 */
package com.zoho.mickey.ds.internal.records.lite;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.records.SingleSourceRecord;
import com.zoho.mickey.exception.UncheckedSQLException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * A Record that reads its values from the current row of a {@link ResultSet}, without storing them
 */
public class LiteResultSetRecord extends AbstractLiteRecord implements SingleSourceRecord {

    private final ResultSet rs;

    public LiteResultSetRecord(List<Meta> metas, List<String> columnNames, ResultSet rs) {
        super(metas, columnNames);
        this.rs = rs;
    }

    @Override
    public <T> T getAs(int columnIndex, String columnName, Class<T> clazz) {
        try {
            // Only the index is used to read the column; a failing read's SQLException is rethrown
            // unchecked so callers need no throws clause.
            return Utils.getValueAs(rs.getObject(columnIndex), clazz);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }
}

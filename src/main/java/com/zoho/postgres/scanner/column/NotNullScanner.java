/*
 * Finds rows that break a NOT NULL declaration by selecting the ctid of every row whose column is
 * NULL. Each returned record carries that ctid as its first column. A null result means the column
 * allows NULLs or no row matched. A query failure yields the record list built by
 * getExceptionAsRecordList instead.
 */
package com.zoho.postgres.scanner.column;

import com.zoho.database.model.Column;
import com.zoho.db.scanner.column.ColumnScanner;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordCollectors;
import com.zoho.mickey.ds.Records;

import java.sql.Connection;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NotNullScanner implements ColumnScanner {

    private static final Logger LOGGER = Logger.getLogger(NotNullScanner.class.getName());

    @Override
    public boolean isApplicable(Column column) {
        return !column.isNullable();
    }

    @Override
    public List<Record> scan(Column column, Connection connection) {

        // This repeats the isApplicable test, so a direct call on a nullable column returns null
        // without running any query.
        if (column.isNullable()) {
            return null;
        }

        StringJoiner stringJoiner = new StringJoiner(" ");
        stringJoiner.add("SELECT")
                    .add("ctid")
                    .add("FROM")
                    .add(resolveTableName(column.tableName()))
                    .add("WHERE")
                    .add(resolveColumnName(column.name()))
                    .add("IS NULL");

        // For column c of table t this gives SELECT ctid FROM t WHERE c IS NULL, with both names
        // passed through the inherited resolvers.
        String sql = stringJoiner.toString();

        // try-with-resources closes the record stream once its rows have been copied into the
        // read-only list.
        try (Stream<Record> recordStream = Records.sql(sql).connection(connection).forcePlainExecution(true).stream()) {
            List<Record> records = recordStream.collect(RecordCollectors.toReadOnlyList());
            // An empty result returns null rather than an empty list, so callers must check for
            // null.
            if (records.isEmpty()) {
                return null;
            }
            // The log message gives the qualified column, the row count and every ctid joined by
            // commas. For example, two rows give a count of 2 and ctids such as (0,4),(1,2).
            LOGGER.log(Level.INFO," NULL values found in non-nullable column :: {0} :: Affected row count :: {1} :: Affected row ctids :: [{2}]",
                       new Object[]{column.tableName() + "." + column.name(), records.size(), records.stream().map(record -> record.getString(1)).collect(Collectors.joining(","))});
                       return records;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE,"Exception occurred while checking for NULLs over non-nullable column :: {0} :: with error :: {1}", new Object[]{column.tableName() + "." + column.name(), exception});
            // The failure is turned into records instead of being rethrown, so a failed query is
            // reported through the return value.
            return getExceptionAsRecordList(column.name(),exception,LOGGER,true);
        }

    }

}

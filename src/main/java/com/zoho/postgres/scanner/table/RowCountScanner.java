/*
 * Counts a table's rows in each scan call with SELECT '<name>', COUNT(*) FROM <resolved name> and
 * returns the result as a read-only list. Any failure is logged and turned into an exception
 * record list.
 */
package com.zoho.postgres.scanner.table;

import com.zoho.database.model.Table;
import com.zoho.db.scanner.table.TableScanner;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordCollectors;
import com.zoho.mickey.ds.Records;

import java.sql.Connection;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class RowCountScanner implements TableScanner
{
    private static final Logger LOGGER = Logger.getLogger(RowCountScanner.class.getName());

    @Override
    public List<Record> scan(Table table, Connection connection)
    {
        // SELECT 'tablename',count(*) from tablename
        StringJoiner stringJoiner = new StringJoiner(" ");
        // The name is embedded as a string literal with its single quotes doubled, so a'b becomes
        // 'a''b'. The FROM clause uses resolveTableName instead.
        stringJoiner.add("SELECT").add("'"+table.name().replace("'", "''")+"'").add(",").add("COUNT(*)").add("FROM").add(resolveTableName(table.name()));
        String sql = stringJoiner.toString();
        try(Stream<Record> recordStream = Records.sql(sql).forcePlainExecution(true).connection(connection).stream())
        {
            List<Record> recordList = recordStream.collect(RecordCollectors.toReadOnlyList());
            // COUNT(*) without GROUP BY returns exactly one row. Column 2 of that row holds the
            // count.
            LOGGER.log(Level.INFO, "Row count scan over table :: {0} :: Row count :: [{1}]", new Object[] {table.name(), recordList.get(0).getLong(2)});
            return recordList;
        }
        catch(Exception exception)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while scanning row count over table :: {0} with exception :: {1}", new Object[] {table.name(), exception});
            return getExceptionAsRecordList(table.name(), exception, LOGGER, true);
        }
    }
}
